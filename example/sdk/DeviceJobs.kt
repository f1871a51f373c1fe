package example.sdk

import com.google.gson.Gson
import com.lm.sdk.BaseLmAPi
import com.lm.sdk.LmAPILite
import com.lm.sdk.inter.ICustomizeCmdListener
import com.lm.sdk.inter.IFDListener
import com.lm.sdk.inter.IFileListListener
import com.lm.sdk.inter.IHIDListener
import com.lm.sdk.lmApiInter.IAlarmClockListenerLite
import com.lm.sdk.lmApiInter.IAudioListenerLite
import com.lm.sdk.lmApiInter.IBloodPressureAPPListenerLite
import com.lm.sdk.lmApiInter.IBloodPressureTestListenerLite
import com.lm.sdk.lmApiInter.IDndModeListenerLite
import com.lm.sdk.lmApiInter.IHIDListenerLite
import com.lm.sdk.lmApiInter.ILightEffectListenerLite
import com.lm.sdk.lmApiInter.ILinearMotorCountListenerLite
import com.lm.sdk.lmApiInter.ILinearMotorTargetListenerLite
import com.lm.sdk.lmApiInter.IPPGStartListenerLite
import com.lm.sdk.lmApiInter.ISportListenerLite
import com.lm.sdk.lmApiInter.ISystemControlListenerLite
import com.lm.sdk.lmApiInter.IVibrationConfigListenerLite
import com.lm.sdk.lmApiInter.IVibrationEffectListenerLite
import com.lm.sdk.mode.AlarmClockBean
import com.lm.sdk.mode.AlarmParamBean
import com.lm.sdk.mode.GestureSupport
import com.lm.sdk.mode.HolidayResult
import com.lm.sdk.mode.LightEffectBean
import com.lm.sdk.mode.TouchSupport
import com.lm.sdk.mode.VibrationEffectBean
import com.lm.sdk.utils.CMDUtils
import standin.LmRingReplies
import standin.LmRingStandIn

/**
 * The device part of the SDK example, run on a connected ring: find ring, system control and
 * serial, one-key test, alarms, vibration, light, DND, HID, audio, files, blood pressure and PPG,
 * ECG, sport and a custom command, printing what each listener receives.
 */
object DeviceJobs {
    private val gson = Gson()

    fun run(host: SdkHost, ring: LmRingStandIn) {
        LmRingReplies.install()
        fun p(line: String) = host.print("device: $line")
        ring.values.putIfAbsent("files", "notes.txt=slept well, ran 5 km;memo.adpcm=tone:440:300")

        // Find ring: the ring vibrates once a second until told to stop; the motor counts it.
        val count = object : ILinearMotorCountListenerLite {
            override fun onCountResult(count: Int) = p("motor has run $count times")
            override fun onClearResult(success: Boolean) = p("motor count cleared: $success")
        }
        LmAPILite.START_FIND_RING()
        host.pass(2500)
        LmAPILite.STOP_FIND_RING()
        LmAPILite.GET_LINEAR_MOTOR_COUNT(count)
        host.pass(300)
        LmAPILite.CLEAR_LINEAR_MOTOR_COUNT(count)
        host.pass(300)

        // System control and serial.
        val system = object : ISystemControlListenerLite {
            override fun reset() = p("ring reset")
            override fun setBlueToolName(success: Boolean) = p("name set: $success")
            override fun readBlueToolName(length: Byte, name: String) = p("name '$name' ($length bytes)")
            override fun getSerialNum(serialNum: String) = p("serial $serialNum")
            override fun setSerialNum(success: Boolean) = p("serial set: $success")
            override fun getCollection(interval: Int) = p("collection interval $interval")
            override fun setCollection(success: Boolean) = p("collection interval set: $success")
        }
        for (step in listOf<() -> Unit>(
            { LmAPILite.Get_BlueTooth_Name(system) },
            { LmAPILite.Set_BlueTooth_Name("Anna's ring", system) },
            { LmAPILite.Get_BlueTooth_Name(system) },
            { LmAPILite.GET_SERIAL(system) },
            { LmAPILite.SET_SERIAL("LMR2026A0000042".toByteArray(), system) },
            { LmAPILite.GET_SERIAL(system) },
            { LmAPILite.GET_COLLECTION(system) },
            { LmAPILite.SET_COLLECTION(10, system) },
            { LmAPILite.GET_COLLECTION(system) },
        )) { step(); host.pass(300) }
        val fd = object : IFDListener {
            override fun key_verification(result: Byte) = p("key verification: $result")
            override fun mcu_id_fd(cpuId: ByteArray) = p("mcu id ${CMDUtils.toHexString(cpuId)}")
        }
        LmAPILite.MCU_ID_FD(fd)
        host.pass(300)
        LmAPILite.KEY_VERIFICATION_FD(0x1234, 1, 2, 3, 4, 5, 6, 7, fd)
        host.pass(300)
        LmAPILite.COMMUNICATION_LOOPBACK_RATE(1, 5000) { v1, v2 -> p("loopback: mode $v1 value $v2") }
        host.pass(300)
        LmAPILite.COMMUNICATION_UPLOAD_SPEED(1, 20) { v1, v2 -> p("upload: $v1 bytes ($v2)") }
        host.pass(300)
        LmAPILite.ONE_KEY_TEST { code -> p("one-key test: error code $code") }
        host.pass(300)

        // Alarm clock: read (none yet), set two, read back; holidays; alarm parameters.
        val alarms = object : IAlarmClockListenerLite {
            override fun result(alarmClockBeans: List<AlarmClockBean>?) = p("alarms: ${gson.toJson(alarmClockBeans)}")
            override fun setAlarmResult(success: Boolean) = p("alarms set: $success")
            override fun holidayResult(holidayResult: HolidayResult?) = p("holidays: ${gson.toJson(holidayResult)}")
            override fun setHolidayResult(success: Boolean) = p("holidays set: $success")
        }
        LmAPILite.GET_ALARM_CLOCK(alarms)
        host.pass(300)
        LmAPILite.ALARM_CLOCK_SETTING(listOf(alarm(6 * 3600 + 30 * 60, intArrayOf(1, 1, 1, 1, 1, 0, 0)), alarm(9 * 3600, intArrayOf(0, 0, 0, 0, 0, 1, 1))))
        host.pass(300)
        LmAPILite.GET_ALARM_CLOCK(alarms)
        host.pass(300)
        LmAPILite.HOLIDAY_SETTING(HolidayResult().apply {
            year = "2026"; nonWeekendHolidayCount = 2; nonWeekendHolidayIndexList = listOf(1, 121)
            workingDaysOnWeekends = 1; workingDaysOnWeekendsList = listOf(130)
        }, alarms)
        host.pass(300)
        LmAPILite.GET_HOLIDAY_SETTING(2026, alarms)
        host.pass(300)
        LmAPILite.GET_HOLIDAY_SETTING(2025, alarms) // a year never set
        host.pass(300)
        LmAPILite.SET_ALARM_UPLOAD_LISTENER { v1, v2, v3 -> p("alarm raised: type $v1 value $v2 threshold $v3") }
        LmAPILite.SET_ALARM_PARAM(AlarmParamBean().apply { alarmEnable = 1; heartRateThreshold = 60; stressThreshold = 70; walkDelayMinutes = 10; runDelayMinutes = 5 })
        host.pass(800)
        LmAPILite.GET_ALARM_PARAM { bean -> p("alarm parameters: ${gson.toJson(bean)}") }
        host.pass(300)

        // Vibration: effects, configuration, linear motor target, the motor itself.
        val vibration = object : IVibrationEffectListenerLite {
            override fun setVibrationEffectResult(success: Boolean) = p("vibration effects set: $success")
            override fun result(vibrationEffectBeans: List<VibrationEffectBean>?) = p("vibration effects: ${gson.toJson(vibrationEffectBeans)}")
        }
        LmAPILite.SET_VIBRATION_EFFECT(listOf(vibrationEffect(1, 2, 80, 300, 200), vibrationEffect(2, 1, 50, 500, 0)), vibration)
        host.pass(300)
        LmAPILite.GET_VIBRATION_EFFECT(vibration)
        host.pass(300)
        val config = object : IVibrationConfigListenerLite {
            override fun getVibrationConfigResult(vibrationMode: Int, effectIndex: Int, vibrationTimes: Int, vibrationIntensity: Int) =
                p("vibration config $vibrationMode/$effectIndex/$vibrationTimes/$vibrationIntensity")
            override fun setVibrationConfigResult(success: Boolean) = p("vibration config set: $success")
        }
        LmAPILite.SET_VIBRATION_CONFIG(30, 3, 5, 2, config)
        host.pass(300)
        LmAPILite.GET_VIBRATION_CONFIG(config)
        host.pass(300)
        val target = object : ILinearMotorTargetListenerLite {
            override fun getTargetResult(target: Int) = p("linear motor target $target")
            override fun setTargetResult(success: Boolean) = p("linear motor target set: $success")
        }
        LmAPILite.SET_LINEAR_MOTOR_TARGET(10000, target)
        host.pass(300)
        LmAPILite.GET_LINEAR_MOTOR_TARGET(target)
        host.pass(300)
        LmAPILite.SET_MOTOR(1, 80)
        LmAPILite.SET_MOTOR_PARAM(1, 0, 80, 500)
        host.pass(300)
        LmAPILite.GET_LINEAR_MOTOR_COUNT(count)
        host.pass(300)

        // Light: breath light, light effects (none set yet, then one), LED and motor modes.
        LmAPILite.BREATH_LIGHT(1) { result -> p("breath light: $result") }
        host.pass(300)
        val light = object : ILightEffectListenerLite {
            override fun setLightEffectResult(success: Boolean) = p("light effects set: $success")
            override fun result(lightEffectBeans: List<LightEffectBean>?) = p("light effects: ${gson.toJson(lightEffectBeans)}")
        }
        LmAPILite.GET_LIGHT_EFFECT(light)
        host.pass(300)
        LmAPILite.SET_LIGHT_EFFECT(listOf(LightEffectBean().apply {
            effectIndex = 1; firstMode = 1; firstLoopCount = 3; firstStartBrightness = 10; firstMiddleBrightness = 80
            firstEndBrightness = 10; firstRiseStepDelay = 20; firstFallStepDelay = 20; secondMode = 2; secondLoopCount = 1
            secondStartBrightness = 0; secondMiddleBrightness = 50; secondEndBrightness = 0; secondRiseStepDelay = 300; secondFallStepDelay = 300
        }), light)
        host.pass(300)
        LmAPILite.GET_LIGHT_EFFECT(light)
        host.pass(300)
        LmAPILite.SET_RING_LED_MODE(0, 3)
        LmAPILite.SET_RING_MOTOR_MODE(1, 2)
        host.pass(300)
        LmAPILite.GET_RING_LED_MODE(0) { mode, value -> p("LED colour $mode mode $value") }
        host.pass(300)
        LmAPILite.GET_RING_LED_MODE(1) { mode, value -> p("LED colour $mode mode $value (never set)") }
        host.pass(300)
        LmAPILite.GET_RING_MOTOR_MODE(1) { mode, value -> p("motor type $mode mode $value") }
        host.pass(300)
        LmAPILite.START_LIGHT_VIBRATION_EFFECT(1, 2)
        host.pass(300)
        LmAPILite.STOP_LIGHT_VIBRATION_EFFECT()
        host.pass(300)

        // DND and always-on.
        val dnd = IDndModeListenerLite { enabled -> p("do not disturb: $enabled") }
        for (step in listOf({ LmAPILite.GET_DND_MODE(dnd) }, { LmAPILite.START_DND_MODE() }, { LmAPILite.GET_DND_MODE(dnd) },
            { LmAPILite.STOP_DND_MODE() }, { LmAPILite.GET_DND_MODE(dnd) }, { LmAPILite.START_ALWAYS_ON() }, { LmAPILite.STOP_ALWAYS_ON() })) {
            step(); host.pass(300)
        }

        // HID.
        val hid = object : IHIDListenerLite {
            override fun setHIDResut(success: Boolean) = p("HID set: $success")
            override fun getHIDInfo(touch: Byte, gesture: Byte, system: Byte) = p("HID touch $touch gesture $gesture system $system")
            override fun getHidCode(clockwise: Boolean, touchSupport: TouchSupport, gestureSupport: GestureSupport) =
                p("HID codes clockwise=$clockwise touch: mode ${touchSupport.isTouchModeSupport}, photo ${touchSupport.isPhotograph}, " +
                    "video ${touchSupport.isShortVideo}, music ${touchSupport.isMusic}, audio ${touchSupport.isAudio}; gesture: mode " +
                    "${gestureSupport.isGestureModeSupport}, photo ${gestureSupport.isPhotograph}, video ${gestureSupport.isShortVideo}, " +
                    "music ${gestureSupport.isMusic}, snap ${gestureSupport.isSnapFingers}")
        }
        LmAPILite.GET_HID(hid)
        host.pass(300)
        LmAPILite.SET_HID(2, 1, host.app, hid)
        host.pass(300)
        LmAPILite.GET_HID(hid)
        host.pass(300)
        LmAPILite.GET_HID_CODE(5, hid) // no mode 5: sent as mode 0
        host.pass(300)
        val fenda = object : IHIDListener {
            override fun setHIDSetting(success: Boolean) = p("HID setting set: $success")
            override fun getHIDSetting(type: Byte, key: Byte, value: Byte, extra: Byte) = p("HID setting $type/$key/$value/$extra")
        }
        // The 0x04/0x05 replies reach both HID listeners: the lite one reads them as a code block.
        LmAPILite.SET_HID_FENDA(1, 2, 3, 4, fenda)
        host.pass(300)
        LmAPILite.GET_HID_FENDA(fenda)
        host.pass(300)

        // Audio: the ring's microphone hears a tone; each frame is decoded back to PCM, and each
        // stream is summed up with the tone heard in it.
        val heard = mutableListOf<Byte>()
        var frames = 0
        var format = ""
        fun heard(channels: Int) {
            p("audio: $frames frames, ${heard.size} PCM bytes ($format), tone ~${hz(heard.toByteArray(), channels)} Hz")
            heard.clear()
            frames = 0
        }
        val audio = object : IAudioListenerLite {
            override fun getControlAudioAdpcmResult(success: Boolean) = p("audio streaming: $success")
            override fun pushAudioInformationResult(success: Boolean) = p("audio push set: $success")
            override fun TOUCH_AUDIO_FINISH_XUN_FEI() = p("touch audio finished")
            override fun recordingResult(success: Boolean) = p("recording: $success")
            override fun getOfflineRecordingStatus(status: Int) = p("offline recordings: $status")
            override fun controlAudioResult(pcm: ByteArray?, stereo: Int, sampleRate: Int, bps: Int) {
                frames++
                format = "stereo $stereo, rate $sampleRate, bps $bps"
                pcm?.let { heard += it.toList() }
            }
            override fun controlAudioRawDataResult(serialNumber: Int, rawData: ByteArray) {}
        }
        LmAPILite.PUSH_AUDIO_INFORMATION(true, audio)
        host.pass(300)
        for (encoding in listOf(2, 3)) { // ADPCM, Opus
            LmAPILite.CONTROL_AUDIO_ADPCM(encoding, audio)
            host.pass(60)
            LmAPILite.GET_CONTROL_AUDIO_ADPCM(audio)
            host.pass(400)
            heard(1)
        }
        LmAPILite.CONTROL_AUDIO_TRANSMISSION(true, audio)
        host.pass(70)
        LmAPILite.CONTROL_AUDIO_TRANSMISSION(false, audio)
        host.pass(300)
        heard(1)
        ring.values["audioFrame"] = "9" // a ring sending two-channel ADPCM frames
        LmAPILite.CONTROL_ADPCM_TRANSFER(true, audio)
        host.pass(400)
        heard(2)
        ring.values.remove("audioFrame")
        LmAPILite.GET_OFFLINE_RECORDING_STATUS(audio)
        host.pass(300)

        // Files: the list, a text file, an audio file, and a request naming no file.
        val files = object : IFileListListener {
            override fun file(startNumber: Int, endNumber: Int, fileSize: Int, fileName: String, fileNameBytes: ByteArray?) =
                p("file '$fileName' chunks $startNumber-$endNumber, $fileSize KB")
            override fun fileContent(content: String) = p("file text '${String(CMDUtils.hexString2Bytes(content))}'")
            override fun AudioFileContent(content: ByteArray) {
                frames++
                heard += content.toList()
            }
            override fun getFileContentFinish() = p("file read to the end")
        }
        LmAPILite.GET_FILE_LIST(files)
        host.pass(300)
        LmAPILite.GET_FILE_CONTENT("1", "notes.txt".toByteArray(), files)
        host.pass(300)
        LmAPILite.GET_FILE_CONTENT("8", "memo.adpcm".toByteArray(), files)
        host.pass(300)
        format = "file"
        heard(1)
        LmAPILite.GET_FILE_CONTENT("1", ByteArray(0), files) // no name given: the ring has no such file
        host.pass(300)
        p("file audio ${heard.size} bytes")
        heard.clear()

        // Blood pressure in the app (0x3e) and the PPG wave (0x3d); then off the finger.
        val bp = object : IBloodPressureAPPListenerLite {
            override fun resultData(sbp: Int, dbp: Int, hr: Int) = p("blood pressure $sbp/$dbp, heart $hr")
            override fun waveformData(err: Byte, len: Byte, data: String) = p("blood pressure wave packet $err: $len samples")
            override fun progress(progress: Byte) = p("blood pressure $progress%")
            override fun success() = p("blood pressure measured")
            override fun stop() = p("blood pressure stopped")
            override fun error(code: Int) = p("blood pressure error $code")
        }
        LmAPILite.BLOOD_PRESSURE_APP(0, 0, 0, bp)
        host.pass(1500)
        LmAPILite.STOP_BLOOD_PRESSURE_APP()
        host.pass(300)
        LmAPILite.GET_PPG_WAVE(0, 0, 2, 30, 1, object : IPPGStartListenerLite {
            override fun resultData(sbp: Int, dbp: Int, value3: Int, value4: Int) = p("PPG blood pressure $sbp/$dbp")
            override fun waveformData(err: Byte, len: Int, data: String, ppgData: List<Array<String>>) =
                p("PPG wave $len rows, first ${ppgData.firstOrNull()?.toList()}")
            override fun progress(progress: Byte) = p("PPG $progress%")
            override fun success() = p("PPG measured")
            override fun error(code: Int, message: String) = p("PPG error $code")
        })
        host.pass(1500)
        LmAPILite.STOP_PPG_WAVE { p("PPG stopped") }
        host.pass(300)
        ring.values["worn"] = "0"
        LmAPILite.BLOOD_PRESSURE_APP(0, 0, 0, bp)
        host.pass(300)
        ring.values.remove("worn")

        // Blood-pressure waveform and calibration (0xf2): once set, this listener reads every
        // 0xf2 reply but 24 and 29 as waveform, so it comes after the other 0xf2 commands.
        val bpTest = object : IBloodPressureTestListenerLite {
            override fun motionCalibration(result: Byte) = p("calibration: $result")
            override fun BPwaveformData(code: Byte, len: Byte, data: String) = p("BP waveform $len records:\n${data.trim()}")
        }
        LmAPILite.GET_BPwaveData(1, 0, 3, 0, bpTest)
        host.pass(300)
        LmAPILite.MOTION_CALIBRATION(120.toByte(), bpTest)
        host.pass(300)
        LmAPILite.MOTION_CALIBRATION(0, bpTest) // no pressure given: refused
        host.pass(300)

        // ECG.
        LmAPILite.STAR_ELEC { rate, samples -> p("ECG $rate Hz: ${samples.size} samples, ${samples.minOrNull()}..${samples.maxOrNull()}") }
        host.pass(1200)
        LmAPILite.STOP_ELECTROCARDIOGRAM()
        host.pass(300)

        // Sport: three seconds of running, stop, then the summary.
        val sport = ISportListenerLite { type, heart, step, distance, time -> p("sport $type: heart $heart, steps $step, distance $distance m, time $time") }
        LmAPILite.START_SPORT(2, sport)
        host.pass(3500)
        LmAPILite.STOP_SPORT(sport)
        host.pass(300)
        LmAPILite.HIS_SPORT(sport)
        host.pass(300)

        // A custom command: the listener receives the next frame.
        LmAPILite.CUSTOMIZE_CMD(BaseLmAPi.convertToBytes(0x8b, byteArrayOf(8)), ICustomizeCmdListener { hex -> p("custom reply $hex") })
        host.pass(300)

        // Reset: the ring forgets its settings (the name is back).
        LmAPILite.RESET(system)
        host.pass(300)
        LmAPILite.Get_BlueTooth_Name(system)
        host.pass(300)
    }

    private fun alarm(secondOfDay: Int, weekdays: IntArray) = AlarmClockBean().apply {
        time = secondOfDay.toLong(); repetitiveType = 1; vibrationEffect = 2; onOrOff = 1; weekday = weekdays; lightingEffect = 3
    }

    private fun vibrationEffect(index: Int, loops: Int, intensity: Int, vibrate: Int, pause: Int) = VibrationEffectBean().apply {
        effectIndex = index.toByte(); loopCount = loops.toByte(); this.intensity = intensity.toByte(); vibrationDelay = vibrate; pauseDelay = pause
    }

    /** The frequency of 16 kHz 16-bit PCM (first channel of [channels]) from its zero crossings. */
    private fun hz(pcm: ByteArray, channels: Int): Int {
        val samples = (0 until pcm.size / 2 / channels).map { i -> ((pcm[2 * i * channels].toInt() and 0xFF) or (pcm[2 * i * channels + 1].toInt() shl 8)).toShort().toInt() }
        val crossings = samples.zipWithNext().count { (a, b) -> a < 0 && b >= 0 }
        return if (samples.isEmpty()) 0 else crossings * 16000 / samples.size
    }
}
