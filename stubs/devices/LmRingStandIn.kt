/*
 * Stand-in for the SDK's ring (not rebuilt here): it advertises with the ring's manufacturer data,
 * serves the ring link's service (6e400001…, write …0002, notify …0003) and answers each command
 * frame the SDK writes ([0x00][seq][cmd][sub][payload…]) with reply frames in the layout
 * LmAPILite's reply parser reads ([0x00][seq echoed][cmd][sub][data…]), computed from [values]
 * and from the ring's own state: its clock, its step count and its history records.
 *
 * [values] keys (read when a command arrives, so a run may change them between commands; a list
 * "a,b" is used one entry per measurement in turn unless said otherwise):
 *   battery   level in %, default 80 (both battery queries answer it: the parser reads one byte)
 *   charging  1 while on the charger (measurements refuse with error 2)
 *   worn      0 when the ring is off the finger (heart and oxygen measurements report error 0)
 *   firmware, hardware   version texts (at most 10 characters)
 *   hr, hrv, stress      heart measurement readings; spo2: oxygen measurement reading (hr is used too)
 *   temp      °C readings taken during a temperature measurement, one per step; the last is the
 *             result (also the temperature a heart or oxygen measurement reports)
 *   seconds   how long a measurement takes, default 10; its first frame comes after a tenth of it
 *             (a temperature one after seconds / readings), so keep that under the link's 5 s
 *   steps     the step count at start, default 0; cadence: steps per minute of ring time, default 0
 *   clock     the ring's clock at start, local time in ms (as SYNC_TIME writes it), default 0;
 *   zone      its time zone in hours, default 0
 *   history   stored records "time,hr,spo2,hrv,stress,temp,steps,sleep[,rr/rr/…[,extended]]"
 *             separated by ';' (time in epoch seconds, temp in °C, sleep 0 none 1 awake 2 light
 *             3 deep 4 REM, rr intervals in ms, extended: the hex bytes sent after the RR block)
 *   interval  data collection interval (minutes), default 5
 *   features  names the bind reply marks as supported: heartRate, blood, variability, pressure,
 *             temperature, womenHealth, vibration, ecg, microphone, sport, bloodPressure,
 *             bloodSugar, fileSystem
 *   hid       1 for a ring with HID (advertises 0x1812, bind reply says so)
 *   protocol  advertised protocol version, default 1; bound 1 once bound (APP_BIND sets it);
 *   kk        1 for a health (KK) ring (advert flag)
 *   silent    commands the ring never answers, e.g. "0x12,0x34" ("0x11/1": that sub-command only),
 *             so time-outs can be shown
 * Frames this class does not answer go to [extraReplies] (see stubs/devices/LmRingReplies.kt).
 */
package standin

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.os.SystemClock
import java.util.UUID

class LmRingStandIn(address: String, name: String?, val values: MutableMap<String, String>) : StandInDevice(address, name) {
    private val write = characteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"), PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE)
    private val notify = characteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"), PROPERTY_NOTIFY)

    /** Every command frame written to the ring, oldest first. */
    val received = mutableListOf<ByteArray>()

    // The ring's clock: local time in ms at [clockSetAt] (uptime), and its zone.
    private var clockBase = (values["clock"] ?: "0").toLong()
    private var clockSetAt = SystemClock.uptimeMillis()
    private var zone = (values["zone"] ?: "0").toInt()

    // The step count: [stepBase] at [stepsSince] (ring time), growing with the cadence.
    private var stepBase = (values["steps"] ?: "0").toInt()
    private var stepsSince = clock()

    /** The stored history records, oldest first. */
    val history: MutableList<Record> = (values["history"] ?: "").split(";").filter { it.isNotBlank() }.map { Record.parse(it) }.toMutableList()

    private var measurements = 0
    // The running measurement's command (0x31, 0x32 or 0x34) and a token its pending frames check.
    private var measuring = 0
    private var measureToken = Any()

    class Record(val time: Long, val hr: Int, val spo2: Int, val hrv: Int, val stress: Int, val temp: Int, val steps: Int, val sleep: Int, val rr: List<Int>,
                 val extended: List<Int>) {
        companion object {
            fun parse(text: String): Record {
                val f = text.trim().split(",")
                fun i(n: Int) = f.getOrNull(n)?.takeIf { it.isNotEmpty() }?.toInt() ?: 0
                val temp = f.getOrNull(5)?.takeIf { it.isNotEmpty() }?.let { Math.round(it.toDouble() * 100).toInt() } ?: 0
                val rr = f.getOrNull(8)?.split("/")?.filter { it.isNotEmpty() }?.map { it.toInt() } ?: emptyList()
                val extended = f.getOrNull(9)?.chunked(2)?.map { it.toInt(16) } ?: emptyList()
                return Record(f[0].toLong(), i(1), i(2), i(3), i(4), temp, i(6), i(7), rr, extended)
            }
        }
    }

    override fun advertisement(): ByteArray {
        val flags = (if (flag("bound")) 1 else 0) or (if (flag("charging")) 2 else 0) or (if (flag("kk")) 4 else 0)
        return concat(
            ad(0x01, 0x06),
            if (name != null) adName(name) else byteArrayOf(),
            if (flag("hid")) ad(0x03, 0x12, 0x18) else byteArrayOf(),
            ad(0xFF, 0xFF, 0xFF, (values["protocol"] ?: "1").toInt(), flags),
        )
    }

    override fun services(): List<BluetoothGattService> {
        return listOf(service(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"), write, notify))
    }

    /** Notifies [frame] to the SDK now. */
    fun send(frame: ByteArray) = notify(notify, frame)

    /** Notifies [frame] after [ms] of main-looper time. */
    fun sendLater(ms: Long, frame: ByteArray) {
        handler.postDelayed({ send(frame) }, ms)
    }

    /** A reply to [request]: its sequence byte echoed, its command, [sub], then [data]. */
    fun reply(request: ByteArray, sub: Int, vararg data: Int): ByteArray =
        byteArrayOf(0, request[1], request[2], sub.toByte()) + data.map { it.toByte() }.toByteArray()

    /** The ring's clock now: local time in ms. */
    fun clock(): Long = clockBase + (SystemClock.uptimeMillis() - clockSetAt)

    /** The step count now. */
    fun steps(): Int = stepBase + ((clock() - stepsSince).coerceAtLeast(0) / 60_000L * int("cadence", 0)).toInt()

    override fun onWrite(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        if (characteristic.uuid != write.uuid) return
        received += value
        if (value.size < 3) {
            extra(value)
            return
        }
        val cmd = value[2].toInt() and 0xFF
        val payload = value.copyOfRange(3, value.size)
        val sub = payload.getOrNull(0)?.toInt()?.and(0xFF)
        // "cmd" silences the command, "cmd/sub" only that sub-command.
        val silent = (values["silent"] ?: "").split(",").filter { it.isNotBlank() }.map { it.trim().split("/").map { n -> Integer.decode(n) } }
        if (silent.any { it[0] == cmd && (it.size == 1 || it[1] == sub) }) return
        val replies: List<ByteArray>? = when {
            cmd == 0x12 && sub in listOf(0, 1) -> listOf(reply(value, sub!!, int("battery", 80)))
            cmd == 0x11 && sub in listOf(0, 1) -> listOf(reply(value, sub!!, *text(if (sub == 0) "firmware" else "hardware")))
            cmd == 0xA0 && sub in listOf(0, 1, 2) && payload.size >= 10 -> {
                setClock(payload.copyOfRange(1, 9), payload[9].toInt())
                if (sub == 0) values["bound"] = "1"
                listOf(reply(value, sub!!, *systemControl()))
            }
            cmd == 0x10 && sub == 0 && payload.size >= 10 -> {
                setClock(payload.copyOfRange(1, 9), payload[9].toInt())
                listOf(reply(value, 0))
            }
            cmd == 0x10 && sub == 1 -> listOf(reply(value, 1, *le(clock(), 8), zone))
            cmd == 0x35 && sub == 0 -> listOf(reply(value, 0, *le(steps().toLong(), 2)))
            cmd == 0x35 && sub == 1 -> {
                stepBase = 0
                stepsSince = clock()
                listOf(reply(value, 1))
            }
            cmd == 0x31 && sub == 0 -> measure(value)
            cmd == 0x31 && sub == 4 -> stop(value, 0x31)
            cmd == 0x32 && sub == 0 -> measure(value)
            cmd == 0x32 && sub == 6 -> stop(value, 0x32)
            cmd == 0x34 && payload.isEmpty() -> measure(value)
            cmd == 0x36 && payload.size == 5 && sub in listOf(0, 1) -> readHistory(value, sub!!, le(payload, 1, 4))
            cmd == 0x36 && payload.size == 1 && sub == 3 -> {
                history.clear()
                listOf(reply(value, 3))
            }
            else -> null
        }
        if (replies != null) replies.forEach { send(it) } else extra(value)
    }

    private fun extra(frame: ByteArray) {
        for (answer in extraReplies) {
            val replies = answer(this, frame) ?: continue
            replies.forEach { send(it) }
            return
        }
    }

    private fun setClock(time: ByteArray, zoneHours: Int) {
        val steps = steps()
        clockBase = le(time, 0, 8)
        clockSetAt = SystemClock.uptimeMillis()
        zone = zoneHours
        stepBase = steps
        stepsSince = clockBase
    }

    /**
     * Starts a heart (0x31), oxygen (0x32) or temperature (0x34) measurement: refused at once
     * while charging (2), busy (4) or, for heart and oxygen, not worn (0); otherwise progress over
     * [values]"seconds" and then the result.
     */
    private fun measure(request: ByteArray): List<ByteArray> {
        val cmd = request[2].toInt() and 0xFF
        val code = when {
            flag("charging") -> 2
            measuring != 0 -> 4
            cmd != 0x34 && values["worn"] == "0" -> 0
            else -> -1
        }
        if (code >= 0) return listOf(reply(request, 0, code))
        val n = measurements++
        val token = Any()
        measureToken = token
        measuring = cmd
        val total = int("seconds", 10) * 1000L
        val temps = list("temp").map { Math.round(it.toDouble() * 100).toInt() }
        val steps = if (cmd == 0x34) maxOf(temps.size, 1) else 10
        val hr = pick("hr", n)
        for (i in 1..steps) {
            val frames = if (i < steps) {
                val progress = i * 100 / steps
                when (cmd) {
                    // Progress with the beat intervals of this step's share of the time.
                    0x31 -> rr(hr, total / steps).let { rr -> listOf(reply(request, 2, progress, rr.size, *rr.flatMap { le(it.toLong(), 2).toList() }.toIntArray())) }
                    0x32 -> listOf(reply(request, 0xFF, progress))
                    else -> listOf(reply(request, 0, 0, *le(temps.getOrElse(i - 1) { 0 }.toLong(), 2)))
                }
            } else {
                val temp = le(temps.lastOrNull()?.toLong() ?: 0, 2)
                when (cmd) {
                    0x31 -> listOf(reply(request, 0, 3, hr, pick("hrv", n), pick("stress", n), *temp), reply(request, 0xFF, 100))
                    0x32 -> listOf(reply(request, 0, 3, hr, pick("spo2", n), *temp), reply(request, 0xFF, 100))
                    else -> listOf(reply(request, 0, 1, *temp))
                }
            }
            handler.postDelayed({
                if (measureToken === token) {
                    if (i == steps) measuring = 0
                    frames.forEach { send(it) }
                }
            }, total * i / steps)
        }
        return emptyList()
    }

    private fun stop(request: ByteArray, cmd: Int): List<ByteArray> {
        if (measuring == cmd) {
            measuring = 0
            measureToken = Any()
        }
        return listOf(reply(request, request[3].toInt()))
    }

    /** Beat intervals (ms) at [hr] beats a minute that fit in [span] ms. */
    private fun rr(hr: Int, span: Long): List<Int> {
        if (hr <= 0) return emptyList()
        val interval = 60_000 / hr
        return List((span / interval).toInt().coerceIn(1, 20)) { interval }
    }

    /** One frame per stored record at or after [since] (epoch seconds), or one saying none. */
    private fun readHistory(request: ByteArray, sub: Int, since: Long): List<ByteArray> {
        val records = history.filter { it.time >= since }
        if (records.isEmpty()) return listOf(reply(request, sub, 0, 0, 0, 0, 0, 0, 0, 0))
        records.forEachIndexed { i, r ->
            val frame = reply(request, sub, *le(records.size.toLong(), 4), *le(i + 1L, 4), *le(r.time, 4), *le(r.steps.toLong(), 2),
                r.hr, r.spo2, r.hrv, r.stress, *le(r.temp.toLong(), 2), 0, r.sleep, 0, 0, r.rr.size,
                *r.rr.flatMap { le(it.toLong(), 2).toList() }.toIntArray(), *r.extended.toIntArray())
            sendLater(20L * (i + 1), frame)
        }
        return emptyList()
    }

    /** The bind/connect/refresh reply data: the layout LmAPILite.getSystemControl reads from byte 4. */
    private fun systemControl(): IntArray {
        val features = (values["features"] ?: "").split(",").map { it.trim() }
        val names = listOf("heartRate", "blood", "variability", "pressure", "temperature", "womenHealth", "vibration", "ecg",
            "microphone", "sport", "bloodPressure", "bloodSugar", "fileSystem")
        val ability = IntArray(17).also { it[0] = if (flag("hid")) 1 else 0 }
        return text("firmware") + text("hardware") + intArrayOf(int("battery", 80), if (flag("charging")) 1 else 0) +
            le(int("interval", 5).toLong(), 4) + le(steps().toLong(), 2) + le(0, 2) + ability + IntArray(3) +
            names.map { if (it in features) 1 else 0 }.toIntArray()
    }

    private fun flag(key: String) = values[key] == "1"

    private fun int(key: String, default: Int) = values[key]?.toInt() ?: default

    private fun list(key: String) = (values[key] ?: "").split(",").filter { it.isNotBlank() }

    private fun pick(key: String, n: Int) = list(key).let { if (it.isEmpty()) 0 else it[n % it.size].trim().toInt() }

    /** A version text in its 10-byte field, padded with spaces. */
    private fun text(key: String): IntArray = (values[key] ?: "").padEnd(10).take(10).toByteArray().map { it.toInt() }.toIntArray()

    private fun le(value: Long, size: Int): IntArray = IntArray(size) { ((value shr (8 * it)) and 0xFF).toInt() }

    private fun le(bytes: ByteArray, offset: Int, size: Int): Long =
        (size - 1 downTo 0).fold(0L) { acc, i -> (acc shl 8) or (bytes[offset + i].toLong() and 0xFF) }

    companion object {
        /**
         * More answers, consulted in order for any frame this class does not answer itself; the
         * first that gives a non-null list has its frames sent.
         */
        val extraReplies = mutableListOf<(LmRingStandIn, ByteArray) -> List<ByteArray>?>()
    }
}
