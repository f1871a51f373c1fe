/*
 * Tests the ring SDK's device features through LmAPILite against an LmRingStandIn ring that
 * `setUp` connects before each test. The features covered are ring finding, system settings,
 * alarms and holidays, vibration and light, do-not-disturb, HID, audio, files, blood pressure and
 * PPG, history upload, ECG, sport and custom commands, followed by the frame rules beneath them.
 * The `values` map sets the ring's answers, and a test changes it before a call. Callbacks become
 * lines in `seen`; `take` returns and empties them, so each assertion covers only what came after
 * the previous one. `pass` advances simulated time, and `broadcast` injects reply frames to check
 * decoding and routing.
 */
package sdk.ring

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.lm.sdk.BaseLmAPi
import com.lm.sdk.LmAPILite
import com.lm.sdk.RingLink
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
import com.lm.sdk.lmApiInter.IHistoryListenerLite
import com.lm.sdk.lmApiInter.ILightEffectListenerLite
import com.lm.sdk.lmApiInter.ILinearMotorCountListenerLite
import com.lm.sdk.lmApiInter.ILinearMotorTargetListenerLite
import com.lm.sdk.lmApiInter.IPPGStartListenerLite
import com.lm.sdk.lmApiInter.IResponseListenerLite
import com.lm.sdk.lmApiInter.ISportListenerLite
import com.lm.sdk.lmApiInter.ISystemControlListenerLite
import com.lm.sdk.lmApiInter.IVibrationConfigListenerLite
import com.lm.sdk.lmApiInter.IVibrationEffectListenerLite
import com.lm.sdk.mode.AlarmClockBean
import com.lm.sdk.mode.AlarmParamBean
import com.lm.sdk.mode.GestureSupport
import com.lm.sdk.mode.HistoryDataBean
import com.lm.sdk.mode.HolidayResult
import com.lm.sdk.mode.LightEffectBean
import com.lm.sdk.mode.TouchSupport
import com.lm.sdk.mode.VibrationEffectBean
import com.lm.sdk.utils.CMDUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.web.MAC
import sdk.web.Web
import sdk.web.history
import standin.LmRingReplies
import standin.LmRingStandIn
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class RingDeviceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val seen = mutableListOf<String>()
    /**
     * Each test instance starts from these answers. The memo file's content later comes back as
     * audio carrying a 500 Hz tone.
     */
    private val values = mutableMapOf("hr" to "72", "bp" to "118/76", "files" to "log.txt=ring log;memo=tone:500:100")
    private lateinit var ring: LmRingStandIn

    private fun note(line: String) { seen += line }
    /**
     * Defaults to 300 ms, the wait used after a single request for its reply.
     */
    private fun pass(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun take(): List<String> = seen.toList().also { seen.clear() }

    @Before
    fun setUp() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        LmAPILite.init(app)
        LmRingReplies.install()
        LmAPILite.addWLSCmdListener(app, object : IResponseListenerLite {
            // Connecting states are ignored, so after `setUp` the only line is "ready 7".
            override fun lmBleConnecting(state: Int) = Unit
            override fun lmBleConnectionSucceeded(state: Int) = note("ready $state")
            override fun lmBleConnectionFailed(state: Int) = note("failed $state")
            override fun timeOut(cmd: String) = note("timeout $cmd")
            override fun saveData(hexString: String) = Unit
        })
        ring = LmRingStandIn("C0:5A:31:7E:02:4C", "R", values)
        ring.start()
        RingLink.connect(ring.address)
        pass(1000)
        // `take` here leaves `seen` empty at the start of every test.
        assertEquals(listOf("ready 7"), take())
    }

    @After
    fun tearDown() {
        RingLink.disconnect()
        pass(100)
        LmAPILite.clearWLSCmdListener()
    }

    /**
     * Sends a reply frame through the SDK's broadcast path, each int cut to one byte, and idles 10
     * ms so the receiver handles it.
     */
    private fun broadcast(vararg frame: Int) = LmAPILite.sendBroadcast(
        Intent("com.nokelock.y.ble_data").putExtra("com.nokelock.y.ble_data_byte", frame.map { it.toByte() }.toByteArray()),
    ).also { pass(10) }

    /** Tone frequency of 16 kHz PCM (first of [channels]) from its upward zero crossings. */
    private fun hz(pcm: ByteArray, channels: Int): Int {
        // Keeps only the first channel. Sample i of n channels starts at byte 2·i·n and is read as
        // a little-endian 16-bit value.
        val s = (0 until pcm.size / 2 / channels).map { ((pcm[2 * it * channels].toInt() and 0xFF) or (pcm[2 * it * channels + 1].toInt() shl 8)).toShort() }
        // Upward zero crossings times 16000 divided by the sample count gives cycles per second.
        // For example, a 440 Hz tone over 16000 samples crosses upward 440 times: 440 × 16000 /
        // 16000 = 440. Integer division truncates the result.
        return s.zipWithNext().count { (a, b) -> a < 0 && b >= 0 } * 16000 / s.size
    }

    /**
     * Shared by the tests that read or clear the motor's count.
     */
    private val motorCount = object : ILinearMotorCountListenerLite {
        override fun onCountResult(count: Int) = note("count $count")
        override fun onClearResult(success: Boolean) = note("cleared $success")
    }

    private val system = object : ISystemControlListenerLite {
        override fun reset() = note("reset")
        override fun setBlueToolName(success: Boolean) = note("name set $success")
        override fun readBlueToolName(length: Byte, name: String) = note("name $name")
        override fun getSerialNum(serialNum: String) = note("serial $serialNum")
        override fun setSerialNum(success: Boolean) = note("serial set $success")
        override fun getCollection(interval: Int) = note("interval $interval")
        override fun setCollection(success: Boolean) = note("interval set $success")
    }

    // --- the jobs, through the SDK and the stand-in ring ---

    @Test
    fun findRingVibratesUntilStoppedAndTheCountClears() {
        // The find vibration leaves a motor count of 2, which the clear resets to 0.
        LmAPILite.START_FIND_RING()
        pass(2500)
        LmAPILite.STOP_FIND_RING()
        pass(2000)
        LmAPILite.GET_LINEAR_MOTOR_COUNT(motorCount)
        pass()
        LmAPILite.CLEAR_LINEAR_MOTOR_COUNT(motorCount)
        pass()
        LmAPILite.GET_LINEAR_MOTOR_COUNT(motorCount)
        pass()
        assertEquals(listOf("count 2", "cleared true", "count 0"), take())
    }

    @Test
    fun systemControlSetsAndReadsBackNameSerialAndIntervalAndResetForgets() {
        // Each call gets its own 300 ms wait, so the replies are logged in call order.
        for (call in listOf<() -> Unit>(
            { LmAPILite.Set_BlueTooth_Name("Anna", system) }, { LmAPILite.Get_BlueTooth_Name(system) },
            { LmAPILite.SET_SERIAL("ABCDEFGHIJKLMNO".toByteArray(), system) }, { LmAPILite.GET_SERIAL(system) },
            { LmAPILite.SET_COLLECTION(10, system) }, { LmAPILite.GET_COLLECTION(system) },
            { LmAPILite.RESET(system) }, { LmAPILite.Get_BlueTooth_Name(system) },
        )) { call(); pass() }
        // The serial comes back as the hex text of the 15 bytes that were set. After RESET, the
        // name reads the ring's initial "R" again.
        assertEquals(listOf("name set true", "name Anna", "serial set true", "serial " + CMDUtils.toHexString("ABCDEFGHIJKLMNO".toByteArray()),
            "interval set true", "interval 10", "reset", "name R"), take())
    }

    @Test
    fun oneKeyTestReportsTheRingsErrorCodeWithoutOtherListeners() {
        // The self-test code 258 set in `values` reaches only the ONE_KEY_TEST callback; no other
        // line is logged.
        LmAPILite.MOTION_CALIBRATION(120.toByte(), null) // no blood-pressure test listener
        pass()
        values["selftest"] = "258"
        LmAPILite.ONE_KEY_TEST { code -> note("test $code") }
        pass()
        assertEquals(listOf("test 258"), take())
    }

    @Test
    fun alarmsAndHolidaysAreStoredAndReadBackAndAParameterBreachIsRaised() {
        val alarms = object : IAlarmClockListenerLite {
            override fun result(alarmClockBeans: List<AlarmClockBean>?) =
                note("alarms " + alarmClockBeans?.map { "${it.time} ${it.weekday.toList().take(7).joinToString("")} ${it.lightingEffect}" })
            override fun setAlarmResult(success: Boolean) = note("alarms set $success")
            override fun holidayResult(holidayResult: HolidayResult?) =
                note("holidays " + holidayResult?.let { "${it.year} ${it.nonWeekendHolidayIndexList} ${it.workingDaysOnWeekendsList}" })
            override fun setHolidayResult(success: Boolean) = note("holidays set $success")
        }
        // Before any alarm is set, the ring answers with no list, which the listener receives as
        // null.
        LmAPILite.GET_ALARM_CLOCK(alarms)
        pass()
        // The weekday array is printed as its first seven digits, so five 1s and two 0s come back
        // as 1111100.
        LmAPILite.ALARM_CLOCK_SETTING(listOf(AlarmClockBean().apply {
            time = 23400; repetitiveType = 1; vibrationEffect = 2; onOrOff = 1; weekday = intArrayOf(1, 1, 1, 1, 1, 0, 0); lightingEffect = 3
        }))
        pass()
        LmAPILite.GET_ALARM_CLOCK(alarms)
        pass()
        LmAPILite.HOLIDAY_SETTING(HolidayResult().apply {
            year = "2026"; nonWeekendHolidayCount = 2; nonWeekendHolidayIndexList = listOf(1, 121); workingDaysOnWeekends = 1; workingDaysOnWeekendsList = listOf(130)
        }, alarms)
        pass()
        // The stored year comes back with its holiday and working-day lists; a year never stored
        // reads as null.
        LmAPILite.GET_HOLIDAY_SETTING(2026, alarms)
        pass()
        LmAPILite.GET_HOLIDAY_SETTING(2025, alarms)
        pass()
        // The heart-rate threshold 65 is below the ring's hr of 72. Within 800 ms the upload
        // listener gets 1, 72 and 65, and the parameters then read back as set.
        LmAPILite.SET_ALARM_UPLOAD_LISTENER { a, b, c -> note("alarm $a $b $c") }
        LmAPILite.SET_ALARM_PARAM(AlarmParamBean().apply { alarmEnable = 1; heartRateThreshold = 65; stressThreshold = 70; walkDelayMinutes = 10; runDelayMinutes = 5 })
        pass(800)
        LmAPILite.GET_ALARM_PARAM { note("params ${it.alarmEnable} ${it.heartRateThreshold} ${it.runDelayMinutes}") }
        pass()
        assertEquals(listOf("alarms null", "alarms set true", "alarms [23400 1111100 3]", "holidays set true", "holidays 2026 [1, 121] [130]",
            "holidays null", "alarm 1 72 65", "params 1 65 5"), take())
    }

    @Test
    fun vibrationEffectsConfigAndMotorTargetAreSetAndReadBack() {
        val effects = object : IVibrationEffectListenerLite {
            override fun setVibrationEffectResult(success: Boolean) = note("effects set $success")
            override fun result(vibrationEffectBeans: List<VibrationEffectBean>?) =
                note("effects " + vibrationEffectBeans?.map { "${it.effectIndex}/${it.intensity}/${it.vibrationDelay}/${it.pauseDelay}" })
        }
        val config = object : IVibrationConfigListenerLite {
            override fun getVibrationConfigResult(vibrationMode: Int, effectIndex: Int, vibrationTimes: Int, vibrationIntensity: Int) =
                note("config $vibrationMode $effectIndex $vibrationTimes $vibrationIntensity")
            override fun setVibrationConfigResult(success: Boolean) = note("config set $success")
        }
        val target = object : ILinearMotorTargetListenerLite {
            override fun getTargetResult(target: Int) = note("target $target")
            override fun setTargetResult(success: Boolean) = note("target set $success")
        }
        // Only effectIndex, intensity and the two delays appear in the readback line; loopCount is
        // not printed.
        LmAPILite.SET_VIBRATION_EFFECT(listOf(VibrationEffectBean().apply { effectIndex = 1; loopCount = 2; intensity = 80; vibrationDelay = 300; pauseDelay = 200 }), effects)
        pass()
        LmAPILite.GET_VIBRATION_EFFECT(effects)
        pass()
        LmAPILite.SET_VIBRATION_CONFIG(30, 3, 5, 2, config)
        pass()
        LmAPILite.GET_VIBRATION_CONFIG(config)
        pass()
        LmAPILite.SET_LINEAR_MOTOR_TARGET(70000, target)
        pass()
        LmAPILite.GET_LINEAR_MOTOR_TARGET(target)
        pass()
        LmAPILite.CLEAR_LINEAR_MOTOR_COUNT(motorCount)
        pass()
        // These two motor calls have no callback. The count read after them is 2, counted from the
        // clear just before.
        LmAPILite.SET_MOTOR(1, 80)
        LmAPILite.SET_MOTOR_PARAM(1, 2, 80, 500)
        pass()
        LmAPILite.GET_LINEAR_MOTOR_COUNT(motorCount)
        pass()
        assertEquals(listOf("effects set true", "effects [1/80/300/200]", "config set true", "config 30 3 5 2", "target set true", "target 70000",
            "cleared true", "count 2"), take())
        // The leading 0 and the sequence byte are cut from each written frame, so the comparison
        // holds whatever sequence numbers were used.
        val sent = ring.received.map { CMDUtils.toHexString(it).substring(4) }
        assertTrue(sent.containsAll(listOf("83030100000050", "F23101020050F401", "830970110100")))
    }

    @Test
    fun lightBreathEffectsAndLedAndMotorModes() {
        val light = object : ILightEffectListenerLite {
            override fun setLightEffectResult(success: Boolean) = note("light set $success")
            override fun result(lightEffectBeans: List<LightEffectBean>?) =
                note("light " + lightEffectBeans?.map { "${it.effectIndex} ${it.firstMiddleBrightness} ${it.secondFallStepDelay}" })
        }
        LmAPILite.BREATH_LIGHT(1) { note("breath $it") }
        pass()
        LmAPILite.GET_LIGHT_EFFECT(light)
        pass()
        LmAPILite.SET_LIGHT_EFFECT(listOf(LightEffectBean().apply { effectIndex = 4; firstMiddleBrightness = 200; secondFallStepDelay = 300 }), light)
        pass()
        LmAPILite.GET_LIGHT_EFFECT(light)
        pass()
        // The mode and value set for each index come back from the getter for that same index.
        LmAPILite.SET_RING_LED_MODE(1, 3)
        LmAPILite.SET_RING_MOTOR_MODE(0, 2)
        pass()
        LmAPILite.GET_RING_LED_MODE(1) { mode, value -> note("led $mode $value") }
        pass()
        LmAPILite.GET_RING_MOTOR_MODE(0) { mode, value -> note("motor $mode $value") }
        pass()
        assertEquals(listOf("breath 1", "light null", "light set true", "light [4 200 300]", "led 1 3", "motor 0 2"), take())
    }

    @Test
    fun dndIsSwitchedOnAndOff() {
        val dnd = IDndModeListenerLite { note("dnd $it") }
        // Each call gets its own wait; the reported state turns on after START and off after STOP.
        for (call in listOf({ LmAPILite.GET_DND_MODE(dnd) }, { LmAPILite.START_DND_MODE() }, { LmAPILite.GET_DND_MODE(dnd) },
            { LmAPILite.STOP_DND_MODE() }, { LmAPILite.GET_DND_MODE(dnd) })) { call(); pass() }
        assertEquals(listOf("dnd false", "dnd true", "dnd false"), take())
    }

    @Test
    fun hidSettingsAndCodes() {
        // The ring reports touch support as 0x11. For that value the code callback shows
        // photograph and audio true and music false.
        values["hidTouch"] = "0x11"
        val hid = object : IHIDListenerLite {
            override fun setHIDResut(success: Boolean) = note("hid set $success")
            override fun getHIDInfo(touch: Byte, gesture: Byte, system: Byte) = note("hid $touch $gesture $system")
            override fun getHidCode(clockwise: Boolean, touchSupport: TouchSupport, gestureSupport: GestureSupport) =
                note("codes $clockwise ${touchSupport.isPhotograph} ${touchSupport.isMusic} ${touchSupport.isAudio} ${gestureSupport.isMusic}")
        }
        LmAPILite.SET_HID(2, 1, app, hid)
        pass()
        LmAPILite.GET_HID(hid)
        pass()
        LmAPILite.GET_HID_CODE(5, hid)
        pass()
        assertEquals(listOf("hid set true", "hid 2 1 0", "codes true true false true true"), take())
        // Compares the payload of the last written frame, after its leading 0, sequence and
        // command bytes.
        assertEquals(listOf(3, 0), ring.received.last().drop(3).map { it.toInt() })
    }

    @Test
    fun audioFromTheMicrophoneIsDecodedBackToTheTone() {
        val audio = object : IAudioListenerLite {
            override fun getControlAudioAdpcmResult(success: Boolean) = note("streaming $success")
            override fun pushAudioInformationResult(success: Boolean) = note("push $success")
            override fun TOUCH_AUDIO_FINISH_XUN_FEI() = Unit
            override fun recordingResult(success: Boolean) = Unit
            override fun getOfflineRecordingStatus(status: Int) = note("offline $status")
            override fun controlAudioResult(pcm: ByteArray?, stereo: Int, sampleRate: Int, bps: Int) = note("pcm ${CMDUtils.toHexString(pcm)} $stereo $sampleRate $bps")
            override fun controlAudioRawDataResult(serialNumber: Int, rawData: ByteArray) = Unit
        }
        // The first ADPCM call reports true and the second, half a second later, reports false.
        // PCM frames arrive in between and are kept apart from the other lines.
        LmAPILite.PUSH_AUDIO_INFORMATION(true, audio)
        pass()
        LmAPILite.CONTROL_AUDIO_TRANSMISSION(true, audio)
        pass(50)
        LmAPILite.GET_CONTROL_AUDIO_ADPCM(audio)
        pass(500)
        LmAPILite.GET_CONTROL_AUDIO_ADPCM(audio)
        pass()
        LmAPILite.GET_OFFLINE_RECORDING_STATUS(audio)
        pass()
        val lines = take()
        assertEquals(listOf("push true", "streaming true", "streaming false", "offline 1"), lines.filter { !it.startsWith("pcm") })
        val frames = lines.filter { it.startsWith("pcm") }.map { it.split(" ") }
        // Every PCM frame reports stereo 0, rate 16 and 16 bits. All frames joined together decode
        // to the 440 Hz tone within 20 Hz.
        assertEquals(setOf(listOf("0", "16", "16")), frames.map { it.drop(2) }.toSet())
        assertTrue(abs(hz(frames.flatMap { CMDUtils.hexString2Bytes(it[1]).toList() }.toByteArray(), 1) - 440) < 20)
    }

    @Test
    fun filesAreListedAndServedInChunksToTheEnd() {
        // A 250-byte log is served as a 200-byte chunk and then a 50-byte chunk.
        values["files"] = "log.txt=" + "x".repeat(250) + ";memo=tone:500:100"
        val audio = mutableListOf<Byte>()
        val files = object : IFileListListener {
            override fun file(startNumber: Int, endNumber: Int, fileSize: Int, fileName: String, fileNameBytes: ByteArray?) = note("file $fileName $startNumber-$endNumber")
            override fun fileContent(content: String) = note("text ${String(CMDUtils.hexString2Bytes(content)).length}")
            override fun AudioFileContent(content: ByteArray) { note("audio"); audio += content.toList() }
            override fun getFileContentFinish() = note("end")
        }
        LmAPILite.GET_FILE_LIST(files)
        pass()
        LmAPILite.GET_FILE_CONTENT("1", "log.txt".toByteArray(), files)
        pass()
        LmAPILite.GET_FILE_CONTENT("8", "memo".toByteArray(), files)
        pass()
        LmAPILite.GET_FILE_CONTENT("1", ByteArray(0), files)
        pass()
        val lines = take()
        // The list ends with an entry with an empty name and range 0-0. The memo spans chunks 3 to
        // 7 and comes back as five audio parts. Asking with an empty name yields end, an empty
        // text and one audio call.
        assertEquals(listOf("file log.txt 1-2", "file memo 3-7", "file  0-0", "text 200", "text 50", "end") + List(5) { "audio" } +
            listOf("end", "text 0", "audio"), lines)
        // The joined memo audio carries the 500 Hz tone.
        assertTrue(abs(hz(audio.toByteArray(), 1) - 500) < 20)
    }

    @Test
    fun bloodPressureInTheAppAndThePpgWaveMeasureAndStop() {
        val bp = object : IBloodPressureAPPListenerLite {
            override fun resultData(sbp: Int, dbp: Int, hr: Int) = note("bp $sbp/$dbp $hr")
            override fun waveformData(err: Byte, len: Byte, data: String) = note("wave $len ${data.lines().size - 1}")
            override fun progress(progress: Byte) = Unit
            override fun success() = note("done")
            override fun stop() = note("stopped")
            override fun error(code: Int) = note("error $code")
        }
        LmAPILite.BLOOD_PRESSURE_APP(0, 0, 0, bp)
        // Each wave callback carries length 3 and three rows. After five of them the measurement
        // finishes, and the stop is reported last.
        pass(1500)
        LmAPILite.STOP_BLOOD_PRESSURE_APP()
        pass()
        assertEquals(List(5) { "wave 3 3" } + listOf("done", "bp 118/76 72", "stopped"), take())
        // The PPG wave gives five callbacks of 4 rows by 10 columns with an empty data string,
        // then done and the pressure result.
        LmAPILite.GET_PPG_WAVE(0, 0, 2, 30, 1, object : IPPGStartListenerLite {
            override fun resultData(sbp: Int, dbp: Int, value3: Int, value4: Int) = note("ppg $sbp/$dbp")
            override fun waveformData(err: Byte, len: Int, data: String, ppgData: List<Array<String>>) = note("rows ${ppgData.size} ${ppgData[0].size} '$data'")
            override fun progress(progress: Byte) = Unit
            override fun success() = note("done")
            override fun error(code: Int, message: String) = note("error $code")
        })
        pass(1500)
        assertEquals(List(5) { "rows 4 10 ''" } + listOf("done", "ppg 118/76"), take())
        // With the ring not worn, the request fails at once with code 0.
        values["worn"] = "0"
        LmAPILite.BLOOD_PRESSURE_APP(0, 0, 0, bp)
        pass()
        assertEquals(listOf("error 0"), take())
    }

    @Test
    fun historyReadToTheServerUploadsEveryRecordUpToTheLast() {
        "1772400000,61,97,40,20,36.4,100,2;1772400300,62,96,41,21,36.5,0,3;1772400600,63,95,42,22,36.6,0,3"
            .split(";").forEach { ring.history += LmRingStandIn.Record.parse(it) }
        val records = object : IHistoryListenerLite {
            override fun progress(progress: Double, bean: HistoryDataBean) = note("record ${bean.time}")
            override fun success() = note("history done")
            override fun noNewDataAvailable() = note("no history")
            override fun error(code: Int) = note("history error $code")
            override fun clearHistory() = Unit
        }
        Web().use { web ->
            web.signIn()
            // The upload goes through the signed-in server. The history callback answers "finish",
            // and the server logs one upload holding all three records.
            assertEquals(listOf("finish"), web.answers { LmAPILite.READ_HISTORY_UPDATE_TO_SERVER(0, 0, MAC, records, history(it)) })
            assertEquals(listOf("app/uploadHistory 3 records"), web.logOf("app/uploadHistory"))
        }
        // Each record reaches the listener in time order before "history done".
        assertEquals(listOf("record 1772400000", "record 1772400300", "record 1772400600", "history done"), take())
    }

    @Test
    fun ecgStreamsSamplesUntilStopped() {
        // The last field, whether any sample passes 3000, is cut off below, so only the rate and
        // the sample count are compared.
        LmAPILite.STAR_ELEC { rate, samples -> note("ecg $rate ${samples.size} ${samples.max() > 3000}") }
        pass(350)
        LmAPILite.STOP_ELECTROCARDIOGRAM()
        pass(1000)
        // Within 350 ms the stream delivers three callbacks of 25 samples at rate 250, and none
        // follow the stop.
        assertEquals(List(3) { "ecg 250 25" }, take().map { it.substringBeforeLast(" ") })
    }

    @Test
    fun sportReportsWhileRunningThenStopsAndSumsUp() {
        val sport = ISportListenerLite { type, heart, step, distance, _ -> note("sport $type $heart $step $distance") }
        LmAPILite.START_SPORT(2, sport)
        pass(3500)
        LmAPILite.STOP_SPORT(sport)
        pass(2000)
        LmAPILite.HIS_SPORT(sport)
        pass()
        // The running reports give steps 2 + 2 + 2 = 6 and distance 1 + 1 + 2 = 4, the totals the
        // history call returns. The stop itself reports type 3 with zeros.
        assertEquals(listOf("sport 1 72 2 1", "sport 1 72 2 1", "sport 1 72 2 2", "sport 3 0 0 0", "sport 2 72 6 4"), take())
    }

    @Test
    fun aCustomCommandGetsTheHexOfOneFrame() {
        // The DND read registers its listener; its own reply is discarded by `take`.
        LmAPILite.GET_DND_MODE { note("dnd $it") }
        pass()
        take()
        // The custom listener gets the hex of exactly one reply frame, which equals the written
        // frame with 00 appended. The next frame with command 0x8b reaches the DND listener
        // instead.
        LmAPILite.CUSTOMIZE_CMD(BaseLmAPi.convertToBytes(0x8b, byteArrayOf(8)), ICustomizeCmdListener { note("custom $it") })
        pass()
        broadcast(0, 0x77, 0x8b, 8, 1)
        assertEquals(listOf("custom " + CMDUtils.toHexString(ring.received.last()) + "00", "dnd true"), take())
    }

    // --- the rules the jobs rest on ---

    @Test
    fun f2FramesFallThroughToSport() {
        LmAPILite.MOTION_CALIBRATION(120.toByte(), null) // no blood-pressure test listener
        LmAPILite.HIS_SPORT { type, heart, step, distance, time -> note("sport $type $heart $step $distance $time") }
        pass()
        take()
        // With no blood-pressure test listener set, an 0xF2 frame reaches the sport listener as
        // type 2, heart 80, steps 9, distance 7 and time 1.
        broadcast(0, 1, 0xf2, 2, 1, 0, 0, 0, 80, 0, 9, 7)
        assertEquals(listOf("sport 2 80 9 7 1"), take())
    }

    @Test
    fun bloodPressureWaveRecordsStartRightAfterTheirCount() {
        values["worn"] = "0" // the request is refused at once, so only the frames below arrive
        LmAPILite.BLOOD_PRESSURE_APP(0, 0, 0, object : IBloodPressureAPPListenerLite {
            override fun resultData(sbp: Int, dbp: Int, hr: Int) = Unit
            override fun waveformData(err: Byte, len: Byte, data: String) = note("wave $err $len ${data.trim()}")
            override fun progress(progress: Byte) = Unit
            override fun success() = Unit
            override fun stop() = Unit
            override fun error(code: Int) = Unit
        })
        pass()
        // one record: red 1000, IR 2000 (ints), axes 10, -20, 1000 (shorts), little-endian
        broadcast(0, 1, 0x3e, 1, 2, 1, 0xe8, 3, 0, 0, 0xd0, 7, 0, 0, 10, 0, 0xec, 0xff, 0xe8, 3)
        assertEquals(listOf("wave 2 1 red:1000;ied:2000;accX:10;accY:-20;accZ:1000"), take())
    }

    @Test
    fun f2DeviceIdKeyAndRateTestsThenWaveformAndCalibration() {
        LmAPILite.MOTION_CALIBRATION(120.toByte(), null) // no blood-pressure test listener yet
        val fd = object : IFDListener {
            override fun key_verification(result: Byte) = note("key $result")
            override fun mcu_id_fd(cpuId: ByteArray) = note("mcu ${CMDUtils.toHexString(cpuId)}")
        }
        val bpTest = object : IBloodPressureTestListenerLite {
            override fun motionCalibration(result: Byte) = note("calibration $result")
            override fun BPwaveformData(code: Byte, len: Byte, data: String) = note("wave $code $len ${data.lines().size - 1}")
        }
        // Each call waits for its reply. The MCU id is the ring's address bytes followed by 0001.
        // Calibration with 120 reports 1, and with 0 reports 0.
        for (call in listOf<() -> Unit>(
            { LmAPILite.MCU_ID_FD(fd) }, { LmAPILite.KEY_VERIFICATION_FD(1, 2, 3, 4, 5, 6, 7, 8, fd) },
            { LmAPILite.COMMUNICATION_LOOPBACK_RATE(2, 70000) { a, b -> note("loopback $a $b") } },
            { LmAPILite.GET_BPwaveData(1, 0, 2, 0, bpTest) }, { LmAPILite.MOTION_CALIBRATION(120.toByte(), bpTest) },
            { LmAPILite.MOTION_CALIBRATION(0, bpTest) },
        )) { call(); pass() }
        assertEquals(listOf("mcu C05A317E024C0001", "key 1", "loopback 2 70000", "wave 0 2 2", "calibration 1", "calibration 0"), take())
    }

    @Test
    fun hidSettingRepliesReachBothHidListeners() {
        val lite = object : IHIDListenerLite {
            override fun setHIDResut(success: Boolean) = note("set $success")
            override fun getHIDInfo(touch: Byte, gesture: Byte, system: Byte) = note("info $touch $gesture $system")
            override fun getHidCode(clockwise: Boolean, touchSupport: TouchSupport, gestureSupport: GestureSupport) =
                note("code $clockwise ${touchSupport.isTouchModeSupport} ${gestureSupport.isSnapFingers}")
        }
        LmAPILite.GET_HID(lite)
        LmAPILite.SET_HID_FENDA(4, 3, 2, 1, object : IHIDListener {
            override fun setHIDSetting(success: Boolean) = note("fenda set $success")
            override fun getHIDSetting(type: Byte, key: Byte, value: Byte, extra: Byte) = note("fenda $type $key $value $extra")
        })
        pass()
        take()
        // One 0x85 frame with sub-command 5 reaches both listeners. The lite listener gets a code
        // reply with every flag false; the other listener gets the setting 4, 3, 2, 1.
        broadcast(0, 9, 0x85, 5, 4, 3, 2, 1, *IntArray(13))
        assertEquals(listOf("code false false false", "fenda 4 3 2 1"), take())
    }

    @Test
    fun fileContentFinishesWhenTheChunkNumbersMeetAndTheTypePicksTheDecoder() {
        val files = object : IFileListListener {
            override fun file(startNumber: Int, endNumber: Int, fileSize: Int, fileName: String, fileNameBytes: ByteArray?) = Unit
            override fun fileContent(content: String) = note("text $content")
            override fun AudioFileContent(content: ByteArray) = note("audio ${content.size}")
            override fun getFileContentFinish() = note("end")
        }
        // This is the reply header for file content. After it, each chunk carries its number and
        // the total as little-endian ints, followed by the content.
        val header = intArrayOf(0, 1, 0x36, 0x11, 1, 1, 0, 0, 0)
        // File type "9" selects the audio decoder, so each 16-byte chunk comes out as 36 bytes.
        // Reaching chunk 2 of 2 triggers getFileContentFinish.
        LmAPILite.GET_FILE_CONTENT("9", byteArrayOf(0x7a), files)
        pass()
        take()
        broadcast(*header, 1, 0, 0, 0, 2, 0, 0, 0, *IntArray(16))
        broadcast(*header, 2, 0, 0, 0, 2, 0, 0, 0, *IntArray(16))
        assertEquals(listOf("audio 36", "audio 36", "end"), take())
        // Type "T" passes the content on as hex text, so bytes 0x41 0x42 arrive as "4142". Chunk 1
        // of 1 finishes at once.
        LmAPILite.GET_FILE_CONTENT("T", byteArrayOf(0x7a), files)
        pass()
        take()
        broadcast(*header, 1, 0, 0, 0, 1, 0, 0, 0, 0x41, 0x42)
        assertEquals(listOf("text 4142", "end"), take())
    }

    @Test
    fun audioFramesAreDecodedByTheirSubCommandAndFormat() {
        var got = ""
        val pcm = mutableListOf<Byte>()
        val audio = object : IAudioListenerLite {
            override fun getControlAudioAdpcmResult(success: Boolean) = Unit
            override fun pushAudioInformationResult(success: Boolean) = Unit
            override fun TOUCH_AUDIO_FINISH_XUN_FEI() = Unit
            override fun recordingResult(success: Boolean) = Unit
            override fun getOfflineRecordingStatus(status: Int) = Unit
            override fun controlAudioResult(data: ByteArray?, stereo: Int, sampleRate: Int, bps: Int) {
                got = "$stereo $sampleRate $bps"
                data?.let { pcm += it.toList() }
            }
            override fun controlAudioRawDataResult(serialNumber: Int, rawData: ByteArray) = Unit
        }
        // frame layout, start byte (the format), channels -> stereo, sample rate and bps reported
        val cases = listOf(
            Triple("10", 2, 1) to "1 16 16", Triple("10", 2, 2) to "2 16 16",
            Triple("10", 3, 1) to "1 16 16", Triple("10", 3, 2) to "2 16 16", Triple("10", 4, 1) to "0 16 16",
            Triple("8", 1, 1) to "1 1 1", Triple("9", 1, 2) to "2 2 1", Triple("1", 1, 1) to "0 1 1", Triple("10", 5, 1) to "0 16 16",
        )
        for ((case, expected) in cases) {
            values["audioFrame"] = case.first
            values["audioChannels"] = case.third.toString()
            got = ""
            pcm.clear()
            LmAPILite.CONTROL_AUDIO_ADPCM(case.second, audio)
            // `hz` reads only the first channel, so two-channel cases are checked on their first
            // channel's samples.
            pass(400)
            assertEquals(case.toString(), expected, got)
            // the tone comes back, except for a format the SDK does not know (no PCM)
            if (case.second == 5) assertTrue(pcm.isEmpty())
            else assertTrue("$case ${hz(pcm.toByteArray(), case.third)}", abs(hz(pcm.toByteArray(), case.third) - 440) < 25)
        }
        // 15 Opus packets of 20 ms: each one decodes from what the packets before it left
        values += mapOf("audioFrame" to "10", "audioChannels" to "1", "tone" to "660", "audioMs" to "300")
        pcm.clear()
        LmAPILite.CONTROL_AUDIO_ADPCM(3, audio)
        pass(600)
        assertEquals(660.0, hz(pcm.toByteArray(), 1).toDouble(), 8.0)
    }

    @Test
    fun hardwareAudioFramesReachTheListenerUndecodedInOrder() {
        val raw = mutableListOf<Pair<Int, Int>>()
        var decoded = 0
        val audio = object : IAudioListenerLite {
            override fun getControlAudioAdpcmResult(success: Boolean) = Unit
            override fun pushAudioInformationResult(success: Boolean) = Unit
            override fun TOUCH_AUDIO_FINISH_XUN_FEI() = Unit
            override fun recordingResult(success: Boolean) = Unit
            override fun getOfflineRecordingStatus(status: Int) = Unit
            override fun controlAudioResult(data: ByteArray?, stereo: Int, sampleRate: Int, bps: Int) { decoded++ }
            override fun controlAudioRawDataResult(serialNumber: Int, rawData: ByteArray) { raw += serialNumber to rawData.size }
        }
        // With frame start byte 6, the audio frames go only to the raw callback and nothing is
        // decoded.
        values["audioFrame"] = "6"
        LmAPILite.CONTROL_AUDIO_ADPCM(2, audio)
        pass(400)
        assertEquals(0, decoded)
        assertTrue(raw.size > 2)
        // Serial numbers start at 0 and rise by one per frame, with no gaps.
        assertEquals(raw.indices.toList(), raw.map { it.first })
        assertTrue(raw.all { it.second > 0 })
    }
}
