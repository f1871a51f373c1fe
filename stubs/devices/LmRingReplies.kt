/*
 * Stand-in (not the ring's firmware): the SDK ring stand-in's answers to the "device" command
 * groups — find ring and the 0x8b modes, system control and serial (0x37 sub-commands 0-4, 8, 9),
 * the 0xf2 tests, alarm clock (0x87) and alarm parameters (0x8c), vibration and light effects
 * (0x8a, 0x83), ring LED/motor modes (0x8d/0x8e), breath light (0x91), HID (0x85), audio (0x71),
 * files (0x36 sub-commands 0x10/0x11), app blood pressure (0x3e), PPG wave (0x3d), ECG (raw
 * 0xc2/0xc3 requests, 0x04 frames) and sport (0x38). Replies are in the layout LmAPILite's reply
 * parser reads and are computed from the request, from [LmRingStandIn.values] and from the state
 * the ring keeps (settings set and read back, files, running streams).
 *
 * The ring's own rules here: 0x8b sub-commands 0/2/4/6 switch find ring, DND, always-on and light
 * with vibration on, the next odd one off (find ring vibrates once a second, counted by the
 * linear-motor count like SET_MOTOR and SET_MOTOR_PARAM); 0x71 {0x01, f} starts (f != 0) or stops
 * the microphone stream; a calibration pressure outside 70-200 is refused; the file list ends with
 * an empty entry; set requests whose record count does not match their length are refused; alarm
 * parameters with the alarm on and a heart-rate threshold below "hr" raise an alarm upload (type 1);
 * key verification accepts a whole 33-byte payload; the upload test reports packets × 200 bytes.
 *
 * values keys (all optional):
 *   worn 0 / charging 1      as in LmRingStandIn: measurements (0x3e, 0x3d) refuse with error 0 / 2
 *   hr                       heart rate for the measurements, ECG and sport (first of a list), default 70
 *   bp                       "sys/dia" a BP or PPG measurement gives, default 120/80
 *   interval                 collection interval, shared with LmRingStandIn (SET_COLLECTION writes it)
 *   serial                   serial number text (15 bytes), default from the address
 *   selftest                 one-key test error code, default 0 (all passed)
 *   mcu                      MCU id as 16 hex digits, default the address bytes and 00 01
 *   hidTouch, hidGesture     HID code support masks (bit 0 photo, 1 video, 2 music, 4 audio /
 *                            snap fingers), default 0x17 and 0x07; hidClockwise 1/0, default 1
 *   audioFrame               layout of live audio frames: 10 (default; self-describing, format =
 *                            the start request's byte: 1 ADPCM, 2 ADPCM by channels, 3 Opus, 4 PCM)
 *                            or 1, 8, 9, 6, 7 (ADPCM in the length/sequence layout; 9 two channels)
 *   audioChannels            1 or 2 (sub-command 10 frames), default 1
 *   tone                     Hz of the tone the microphone hears, default 440; audioMs its length, default 200
 *   files                    stored files "name=content;…": content is text, or "tone:HZ:MS"
 *                            (mono IMA ADPCM) / "tone2:HZ:MS" (two-channel)
 *   ecgRate                  ECG samples a second, default 250; ecgMs how long the ECG runs, default 1000
 *   ppgPackets               waveform packets a BP/PPG measurement sends, default 5
 *   cadence                  steps a minute during sport, as in LmRingStandIn, default 120 here;
 *                            sport times are the ring's clock (LmRingStandIn.clock) in seconds
 */
package standin

import android.os.Handler
import android.os.Looper
import io.github.jaredmdobson.concentus.OpusApplication
import io.github.jaredmdobson.concentus.OpusEncoder
import java.util.WeakHashMap
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.roundToInt
import kotlin.math.sin

object LmRingReplies {
    private const val CHUNK = 200
    private const val AUDIO_RATE = 16000
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val states = WeakHashMap<LmRingStandIn, State>()
    // A request too short for its sub-command is ignored, as a ring drops a malformed frame.
    private val extra: (LmRingStandIn, ByteArray) -> List<ByteArray>? = { ring, frame ->
        try { answer(ring, frame) } catch (e: IndexOutOfBoundsException) { emptyList() }
    }

    fun install() {
        if (extra !in LmRingStandIn.extraReplies) LmRingStandIn.extraReplies += extra
    }

    /** What the ring keeps between commands. */
    private class State(ring: LmRingStandIn) {
        var serial = (ring.values["serial"] ?: ring.address.replace(":", "")).toByteArray().copyOf(15)
        var name = ring.name ?: ""
        var alarms = byteArrayOf(0)                       // count, then 9-byte records
        val holidays = mutableMapOf<Int, ByteArray>()     // year -> counts and day lists
        var alarmParam = ByteArray(5)
        val modes = mutableSetOf<Int>()                   // 0x8b modes on: 0 find, 2 DND, 4 always on, 6 light+vibration
        var lightEffects = byteArrayOf(0)                 // count, then 19-byte groups
        var vibrationEffects = byteArrayOf(0)             // count, then 7-byte groups
        var vibrationConfig = ByteArray(4)
        var motorTarget = 0
        var motorCount = 0
        val led = mutableMapOf<Int, Int>()
        val motor = mutableMapOf<Int, Int>()
        var breath = 0
        var hid = ByteArray(3)
        var hidSetting = ByteArray(4)
        var pushAudio = false
        var files: Map<String, List<ByteArray>> = parseFiles(ring.values["files"] ?: "")
        var lastSport: Sport? = null
        // Each stream's token: a pending frame is sent only while its token is current.
        val tokens = mutableMapOf<String, Any>()
    }

    private class Sport(val type: Int, val start: Long) {
        var seconds = 0
        var steps = 0
        var distance = 0
        var hr = 0
    }

    private fun answer(ring: LmRingStandIn, req: ByteArray): List<ByteArray>? {
        val s = states.getOrPut(ring) { State(ring) }
        if (req.size == 2) return ecg(ring, s, req)
        if (req.size < 4) return null
        val sub = req[3].toInt() and 0xFF
        fun r(vararg data: Int) = listOf(ring.reply(req, sub, *data))
        return when (req[2].toInt() and 0xFF) {
            0x37 -> when (sub) {
                0 -> { ring.values["interval"] = be(req, 4, 4).toString(); r(1) }
                1 -> r(*le((ring.values["interval"] ?: "5").toLong(), 4))
                2 -> { states[ring] = State(ring); r(1) }
                3 -> {
                    val len = req[4].toInt() and 0xFF
                    if (req.size == 5 + len && len > 0) { s.name = String(req, 5, len); r(1) } else r(0)
                }
                4 -> s.name.toByteArray().let { r(it.size, *it.ints()) }
                8 -> r(*s.serial.ints())
                9 -> { s.serial = req.copyOfRange(4, 19); r(1) }
                else -> null
            }
            0xf2 -> when (sub) {
                24 -> r(*le((ring.values["selftest"] ?: "0").toLong(), 2))
                29 -> r(if ((req[4].toInt() and 0xFF) in 70..200) 1 else 0)
                0x29 -> bpWave(ring, req)
                0x16 -> r(*mcuId(ring))
                0x49 -> r(if (req.size == 3 + 33) 1 else 0)
                0x3A -> r(req[4].toInt(), *req.copyOfRange(5, 9).ints())
                0x3B -> r(*le((req[5].toLong() and 0xFF) * CHUNK, 4))
                0x31 -> { s.motorCount++; r(1) }
                else -> null
            }
            0x8b -> when (sub) {
                0, 2, 4, 6 -> { s.modes += sub; if (sub == 0) find(ring, s); r(1) }
                1, 3, 5, 7 -> { s.modes -= sub - 1; r(1) }
                8 -> r(if (2 in s.modes) 1 else 0)
                else -> null
            }
            0x8a -> when (sub) {
                0 -> group(req, 19)?.let { s.lightEffects = it; r(0) } ?: r(1)
                1 -> r(*s.lightEffects.ints())
                2 -> group(req, 7)?.let { s.vibrationEffects = it; r(0) } ?: r(1)
                3 -> r(*s.vibrationEffects.ints())
                else -> null
            }
            0x83 -> when (sub) {
                3 -> { s.motorCount++; r(0) }
                6 -> r(*s.vibrationConfig.ints())
                7 -> { s.vibrationConfig = req.copyOfRange(4, 8); r(0) }
                8 -> r(*le(s.motorTarget.toLong(), 4))
                9 -> { s.motorTarget = le(req, 4, 4).toInt(); r(0) }
                0x0A -> r(*le(s.motorCount.toLong(), 4))
                0x0B -> { s.motorCount = 0; r(0) }
                else -> null
            }
            0x8d -> when (sub) {
                1 -> { s.led[req[4].toInt()] = req[5].toInt() and 0xFF; r(1) }
                2 -> { s.motor[req[4].toInt()] = req[5].toInt() and 0xFF; s.motorCount++; r(1) }
                else -> null
            }
            0x8e -> when (sub) {
                1 -> r(req[4].toInt(), s.led[req[4].toInt()] ?: 0)
                2 -> r(req[4].toInt(), s.motor[req[4].toInt()] ?: 0)
                else -> null
            }
            0x91 -> { s.breath = req[4].toInt(); r(s.breath) }
            0x87 -> when (sub) {
                3 -> group(req, 9)?.let { s.alarms = it; r(1) } ?: r(0)
                1 -> r(*s.alarms.ints())
                4 -> holiday(req)?.let { s.holidays[le(req, 4, 2).toInt()] = it; r(1) } ?: r(0)
                5 -> s.holidays[le(req, 4, 2).toInt()]?.let { r(*req.copyOfRange(4, 6).ints(), *it.ints()) } ?: r(0)
                else -> null
            }
            0x8c -> when (sub) {
                0 -> {
                    s.alarmParam = req.copyOfRange(4, 9)
                    val hr = hr(ring)
                    if (s.alarmParam[0].toInt() != 0 && hr > (s.alarmParam[1].toInt() and 0xFF)) {
                        ring.sendLater(500, ring.reply(req, 3, 1, hr, s.alarmParam[1].toInt()))
                    }
                    r(1)
                }
                1 -> r(*s.alarmParam.ints())
                else -> null
            }
            0x85 -> when (sub) {
                1 -> { s.hid = req.copyOfRange(4, 7); hid(ring, req, 1) }
                2 -> hid(ring, req, *s.hid.ints())
                3 -> {
                    val block = IntArray(17)
                    block[0] = (ring.values["hidClockwise"] ?: "1").toInt()
                    block[1] = Integer.decode(ring.values["hidTouch"] ?: "0x17")
                    block[9] = Integer.decode(ring.values["hidGesture"] ?: "0x07")
                    hid(ring, req, *block)
                }
                4 -> { s.hidSetting = req.copyOfRange(4, 8); hid(ring, req, 1) }
                5 -> hid(ring, req, *s.hidSetting.ints())
                else -> null
            }
            0x71 -> when (sub) {
                1 -> { audio(ring, s, req); emptyList() }
                2 -> { s.pushAudio = req[4].toInt() == 1; r(1) }
                3 -> r(if (s.tokens["audio"] != null) 1 else 0)
                0x0C -> r(s.files.keys.count { it in audioFiles(ring) })
                else -> null
            }
            0x36 -> when (sub) {
                0x10 -> fileList(ring, s, req)
                0x11 -> fileContent(ring, s, req)
                else -> null
            }
            0x3e, 0x3d -> when (sub) {
                0 -> measure(ring, s, req)
                6 -> { s.tokens.remove("measure${req[2]}"); r() }
                else -> null
            }
            0x38 -> sport(ring, s, req, sub)
            else -> null
        }
    }

    // ---- modes and settings ----

    /** While finding, the ring vibrates once a second, counted like any other vibration. */
    private fun find(ring: LmRingStandIn, s: State) {
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (0 !in s.modes || !ring.connected) return
                s.motorCount++
                handler.postDelayed(this, 1000)
            }
        }, 1000)
    }

    /** The record list of a set request: count at byte 4, then count records of [size] bytes. */
    private fun group(req: ByteArray, size: Int): ByteArray? {
        val count = req[4].toInt() and 0xFF
        return if (req.size == 5 + count * size) req.copyOfRange(4, req.size) else null
    }

    /** Holiday days after the year: n, n days, m, m days, checked for length. */
    private fun holiday(req: ByteArray): ByteArray? {
        val n = req.getOrNull(6)?.toInt()?.and(0xFF) ?: return null
        val m = req.getOrNull(7 + 2 * n)?.toInt()?.and(0xFF) ?: return null
        return if (req.size == 8 + 2 * n + 2 * m) req.copyOfRange(6, req.size) else null
    }

    /** HID replies carry a fixed 17-byte body. */
    private fun hid(ring: LmRingStandIn, req: ByteArray, vararg data: Int) =
        listOf(ring.reply(req, req[3].toInt(), *data.copyOf(17)))

    private fun mcuId(ring: LmRingStandIn): IntArray =
        ring.values["mcu"]?.chunked(2)?.map { it.toInt(16) }?.toIntArray()
            ?: (ring.address.split(":").map { it.toInt(16) } + listOf(0, 1)).toIntArray()

    // ---- measurements ----

    private fun hr(ring: LmRingStandIn) = (ring.values["hr"] ?: "70").split(",")[0].trim().toInt()

    /** A PPG-like value at [t] seconds: a pulse at the heart rate on a baseline. */
    private fun pulse(ring: LmRingStandIn, t: Double, base: Int) =
        (base + 2000 * exp(-((t * hr(ring) / 60.0) % 1.0) * 6)).roundToInt()

    /** Blood-pressure waveform records (0xf2 0x29): 22 bytes each, [len] of them (0: a day's 4). */
    private fun bpWave(ring: LmRingStandIn, req: ByteArray): List<ByteArray> {
        val start = req[6].toInt() and 0xFF
        val n = (req[7].toInt() and 0xFF).let { if (it == 0) 4 else it.coerceAtMost(8) }
        val records = (0 until n).flatMap { i ->
            val t = (start + i) / 25.0
            le(pulse(ring, t, 50000).toLong(), 4).toList() + le(pulse(ring, t + 0.01, 48000).toLong(), 4).toList() +
                le(pulse(ring, t, 30000).toLong(), 4).toList() + le(pulse(ring, t, 20000).toLong(), 4).toList() +
                le(0, 2).toList() + le(0, 2).toList() + le(1000, 2).toList()
        }
        return listOf(ring.reply(req, 0x29, 0, n, *records.toIntArray()))
    }

    /**
     * An app blood pressure (0x3e) or PPG (0x3d) measurement: refused at once when not worn or
     * charging, else waveform packets with progress every 200 ms, then 100 % and the result.
     */
    private fun measure(ring: LmRingStandIn, s: State, req: ByteArray): List<ByteArray> {
        when {
            ring.values["worn"] == "0" -> return listOf(ring.reply(req, 0, 0))
            ring.values["charging"] == "1" -> return listOf(ring.reply(req, 0, 2))
        }
        val key = "measure${req[2]}"
        val token = Any().also { s.tokens[key] = it }
        val packets = (ring.values["ppgPackets"] ?: "5").toInt()
        val (sys, dia) = (ring.values["bp"] ?: "120/80").split("/").map { it.trim().toInt() }
        val now = System.currentTimeMillis() / 1000
        for (p in 0 until packets) {
            val frames = if (req[2].toInt() == 0x3e) {
                // Three 14-byte samples: red and IR (int) and the three axes (short).
                val samples = (0 until 3).flatMap { i ->
                    val t = (p * 3 + i) / 25.0
                    (le(pulse(ring, t, 40000).toLong(), 4).toList() + le(pulse(ring, t, 30000).toLong(), 4).toList() +
                        le(10, 2).toList() + le(-20L, 2).toList() + le(1000, 2).toList())
                }
                listOf(ring.reply(req, 1, p, 3, *samples.toIntArray()))
            } else {
                // Line type 5: 4-byte time, packet number and two zero sequence words, then four
                // 18-byte samples (green, IR, red as ints, three axes as shorts).
                val samples = (0 until 4).flatMap { i ->
                    val t = (p * 4 + i) / 25.0
                    le(pulse(ring, t, 60000).toLong(), 4).toList() + le(pulse(ring, t, 40000).toLong(), 4).toList() +
                        le(pulse(ring, t, 30000).toLong(), 4).toList() + le(10, 2).toList() + le(-20L, 2).toList() + le(1000, 2).toList()
                }
                listOf(ring.reply(req, 1, 0, 4, 5, *le(now + p / 5, 4), *le(p.toLong(), 2), 0, 0, 0, 0, *samples.toIntArray()))
            } + ring.reply(req, 0xFF, (p + 1) * 100 / (packets + 1))
            later(s, key, token, 200L * (p + 1), ring, frames)
        }
        val result = if (req[2].toInt() == 0x3e) ring.reply(req, 0, 3, sys, dia, hr(ring)) else ring.reply(req, 0, 3, sys, dia)
        later(s, key, token, 200L * (packets + 1), ring, listOf(ring.reply(req, 0xFF, 100), result))
        return emptyList()
    }

    /** ECG: {0xc2, 0} starts frames of 0.1 s of samples, {0xc3, 0} stops them. */
    private fun ecg(ring: LmRingStandIn, s: State, req: ByteArray): List<ByteArray>? {
        when (req[0].toInt() and 0xFF) {
            0xc3 -> { s.tokens.remove("ecg"); return emptyList() }
            0xc2 -> {}
            else -> return null
        }
        val token = Any().also { s.tokens["ecg"] = it }
        val rate = (ring.values["ecgRate"] ?: "250").toInt()
        val frames = (ring.values["ecgMs"] ?: "1000").toInt() / 100
        val perFrame = rate / 10
        for (f in 0 until frames) {
            val samples = (0 until perFrame).flatMap { i ->
                val beat = ((f * perFrame + i).toDouble() / rate * hr(ring) / 60.0) % 1.0
                val mv = 2048 + (1200 * exp(-((beat - 0.3) * 40).let { it * it })).roundToInt() -
                    (200 * exp(-((beat - 0.27) * 60).let { it * it })).roundToInt()
                le(mv.toLong(), 2).toList()
            }
            // Byte 3 lead status, 4-6 frame number, 7 half the sample rate, 8-16 reserved, then the
            // samples and a two-byte sum.
            val body = byteArrayOf(0, f.toByte(), 0x04, 0) + le(f.toLong(), 3).bytes() + byteArrayOf((rate / 2).toByte()) +
                ByteArray(9) + samples.toIntArray().bytes()
            val sum = body.sumOf { it.toInt() and 0xFF }
            later(s, "ecg", token, 100L * (f + 1), ring, listOf(body + le(sum.toLong(), 2).bytes()))
        }
        return emptyList()
    }

    // ---- sport ----

    private fun sport(ring: LmRingStandIn, s: State, req: ByteArray, sub: Int): List<ByteArray>? = when (sub) {
        1 -> {
            val sport = Sport(req[4].toInt(), ring.clock() / 1000).also { s.lastSport = it }
            val token = Any().also { s.tokens["sport"] = it }
            val cadence = (ring.values["cadence"] ?: "120").toInt()
            handler.postDelayed(object : Runnable {
                override fun run() {
                    if (s.tokens["sport"] !== token || !ring.connected) return
                    // This second's steps at the cadence and their distance at 0.7 m a step.
                    val steps = cadence * ++sport.seconds / 60 - sport.steps
                    sport.steps += steps
                    val distance = sport.steps * 7 / 10 - sport.distance
                    sport.distance += distance
                    sport.hr = hr(ring)
                    ring.send(ring.reply(req, 1, *le(ring.clock() / 1000, 4), *le(sport.hr.toLong(), 2), steps, distance))
                    handler.postDelayed(this, 1000)
                }
            }, 1000)
            listOf(ring.reply(req, 1, sport.type))
        }
        2 -> s.lastSport.let { sp ->
            if (sp == null) listOf(ring.reply(req, 2, 0))
            else listOf(ring.reply(req, 2, *le(sp.start, 4), *le(sp.hr.toLong(), 2), sp.steps and 0xFF, sp.distance and 0xFF))
        }
        3 -> { s.tokens.remove("sport"); listOf(ring.reply(req, 3)) }
        else -> null
    }

    // ---- audio ----

    /** The tone the ring's microphone hears, 16-bit at 16 kHz, [channels] interleaved. */
    private fun tone(hz: Int, ms: Int, channels: Int): ShortArray {
        val n = AUDIO_RATE * ms / 1000
        return ShortArray(n * channels) { i ->
            val t = (i / channels).toDouble() / AUDIO_RATE
            (8000 * sin(2 * PI * hz * (1 + i % channels * 0.5) * t)).roundToInt().toShort()
        }
    }

    /**
     * {0x01, 0} stops the microphone stream; {0x01, f} starts it: the tone in frames of the
     * layout [values]"audioFrame" names, one every 20 ms, ending when the tone has been sent.
     */
    private fun audio(ring: LmRingStandIn, s: State, req: ByteArray) {
        val format = req[4].toInt()
        if (format == 0) {
            s.tokens.remove("audio")
            return
        }
        val token = Any().also { s.tokens["audio"] = it }
        val layout = (ring.values["audioFrame"] ?: "10").toInt()
        val channels = if (layout == 9) 2 else if (layout == 10) (ring.values["audioChannels"] ?: "1").toInt() else 1
        val pcm = tone((ring.values["tone"] ?: "440").toInt(), (ring.values["audioMs"] ?: "200").toInt(), channels)
        val payloads = when {
            layout == 10 && format == 3 -> opus(pcm, channels)
            layout == 10 && format == 4 -> pcm.toList().chunked(CHUNK / 2).map { le(it) }
            else -> ImaAdpcm.blocks(pcm, channels, CHUNK)
        }
        payloads.forEachIndexed { i, data ->
            val frame = if (layout == 10) {
                ring.reply(req, 10, channels, AUDIO_RATE / 1000, 16, format, *le(i.toLong(), 2), *data.ints())
            } else {
                ring.reply(req, layout, *le(data.size.toLong(), 2), *le(i.toLong(), 4), *data.ints())
            }
            later(s, "audio", token, 20L * (i + 1), ring, listOf(frame))
        }
        handler.postDelayed({ if (s.tokens["audio"] === token) s.tokens.remove("audio") }, 20L * (payloads.size + 1))
    }

    /** 20 ms Opus packets of [pcm]. */
    private fun opus(pcm: ShortArray, channels: Int): List<ByteArray> {
        val encoder = OpusEncoder(AUDIO_RATE, channels, OpusApplication.OPUS_APPLICATION_AUDIO)
        val frame = AUDIO_RATE / 50
        val out = ByteArray(1275)
        return (0 until pcm.size / channels / frame).map { i ->
            val n = encoder.encode(pcm, i * frame * channels, frame, out, 0, out.size)
            out.copyOf(n)
        }
    }

    // ---- files ----

    private fun audioFiles(ring: LmRingStandIn) =
        (ring.values["files"] ?: "").split(";").filter { "=tone" in it }.map { it.substringBefore("=").trim() }

    /** Each file's chunks: text cut into 200-byte pieces, audio into whole ADPCM blocks. */
    private fun parseFiles(spec: String): Map<String, List<ByteArray>> =
        spec.split(";").filter { "=" in it }.associate { entry ->
            val name = entry.substringBefore("=").trim()
            val content = entry.substringAfter("=")
            val parts = content.split(":")
            name to if (parts[0] == "tone" || parts[0] == "tone2") {
                val channels = if (parts[0] == "tone2") 2 else 1
                ImaAdpcm.blocks(tone(parts[1].toInt(), parts[2].toInt(), channels), channels, CHUNK)
            } else {
                content.toByteArray().toList().chunked(CHUNK).map { it.toByteArray() }
            }
        }

    /** The file numbers: files lie one after another in chunks numbered from 1. */
    private fun layout(s: State): Map<String, IntRange> {
        var next = 1
        return s.files.mapValues { (_, chunks) -> (next until next + chunks.size).also { next += chunks.size } }
    }

    /** One entry per file (first and last chunk, size, name), then an empty entry ending the list. */
    private fun fileList(ring: LmRingStandIn, s: State, req: ByteArray): List<ByteArray> =
        layout(s).map { (name, range) ->
            ring.reply(req, 0x10, *le(range.first.toLong(), 4), *le(range.last.toLong(), 4),
                *le(s.files.getValue(name).sumOf { it.size }.toLong(), 4), *name.toByteArray().ints())
        } + ring.reply(req, 0x10, 0)

    /** The named file's chunks, one frame each every 20 ms; an unknown name gets an empty answer. */
    private fun fileContent(ring: LmRingStandIn, s: State, req: ByteArray): List<ByteArray> {
        val name = String(req, 4, req.size - 4)
        val range = layout(s)[name] ?: return listOf(ring.reply(req, 0x11, 0))
        s.files.getValue(name).forEachIndexed { i, chunk ->
            ring.sendLater(20L * (i + 1), ring.reply(req, 0x11, 1, *le(range.first.toLong(), 4),
                *le(range.first + i.toLong(), 4), *le(range.last.toLong(), 4), *chunk.ints()))
        }
        return emptyList()
    }

    // ---- helpers ----

    private fun later(s: State, key: String, token: Any, ms: Long, ring: LmRingStandIn, frames: List<ByteArray>) {
        handler.postDelayed({ if (s.tokens[key] === token) frames.forEach { ring.send(it) } }, ms)
    }

    private fun le(value: Long, size: Int): IntArray = IntArray(size) { ((value shr (8 * it)) and 0xFF).toInt() }

    private fun le(samples: List<Short>): ByteArray = samples.flatMap { listOf(it.toByte(), (it.toInt() shr 8).toByte()) }.toByteArray()

    private fun le(bytes: ByteArray, offset: Int, size: Int): Long =
        (size - 1 downTo 0).fold(0L) { acc, i -> (acc shl 8) or (bytes[offset + i].toLong() and 0xFF) }

    private fun be(bytes: ByteArray, offset: Int, size: Int): Long =
        (0 until size).fold(0L) { acc, i -> (acc shl 8) or (bytes[offset + i].toLong() and 0xFF) }

    private fun ByteArray.ints() = map { it.toInt() and 0xFF }.toIntArray()

    private fun IntArray.bytes() = map { it.toByte() }.toByteArray()

    /** IMA ADPCM in the block layout AdPcmTool decodes (a 4-byte header per channel, low nibble first). */
    private object ImaAdpcm {
        private val INDEX = intArrayOf(-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8)
        private val STEP = intArrayOf(
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88,
            97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658,
            724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660,
            4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818,
            18500, 20350, 22385, 24623, 27086, 29794, 32767)

        private class Channel { var predictor = 0; var index = 0 }

        /** [pcm] ([channels] interleaved) as blocks of at most [size] bytes. */
        fun blocks(pcm: ShortArray, channels: Int, size: Int): List<ByteArray> {
            val state = Array(channels) { Channel() }
            // Per channel: the header sample, then 2 codes a byte (mono) or 8 codes per 4 bytes.
            val perBlock = if (channels == 1) 1 + (size - 4) * 2 else 1 + (size - 8) / 8 * 8
            val frames = pcm.size / channels
            return (0 until frames step perBlock).map { start ->
                val n = minOf(perBlock, frames - start)
                val out = java.io.ByteArrayOutputStream()
                for (c in 0 until channels) {
                    val first = pcm[start * channels + c].toInt()
                    state[c].predictor = first
                    out.write(first and 0xFF); out.write(first shr 8 and 0xFF); out.write(state[c].index); out.write(0)
                }
                val codes = Array(channels) { c -> IntArray(n - 1) { i -> encode(state[c], pcm[(start + 1 + i) * channels + c].toInt()) } }
                if (channels == 1) {
                    codes[0].toList().chunked(2).forEach { out.write(it[0] or ((it.getOrElse(1) { 0 }) shl 4)) }
                } else {
                    for (g in 0 until (n - 1) / 8) for (c in 0 until 2) for (b in 0 until 4) {
                        out.write(codes[c][g * 8 + b * 2] or (codes[c][g * 8 + b * 2 + 1] shl 4))
                    }
                }
                out.toByteArray()
            }
        }

        private fun encode(ch: Channel, sample: Int): Int {
            val step = STEP[ch.index]
            var diff = sample - ch.predictor
            var code = 0
            if (diff < 0) { code = 8; diff = -diff }
            if (diff >= step) { code = code or 4; diff -= step }
            if (diff >= step shr 1) { code = code or 2; diff -= step shr 1 }
            if (diff >= step shr 2) code = code or 1
            // The decoder's own update, so both sides keep the same predictor.
            var d = step shr 3
            if (code and 4 != 0) d += step
            if (code and 2 != 0) d += step shr 1
            if (code and 1 != 0) d += step shr 2
            ch.predictor = (if (code and 8 != 0) ch.predictor - d else ch.predictor + d).coerceIn(-32768, 32767)
            ch.index = (ch.index + INDEX[code]).coerceIn(0, 88)
            return code
        }
    }
}
