/*
 * Runs one scripted session against an LmRingStandIn ring seeded from a map of values. A listener
 * registered first prints link events, time-outs and raw replies. The session tries two failing
 * connects and one good one, then issues each LmAPILite command in turn, each followed by
 * host.pass so that replies and time-outs fall due on the main looper before the next step. After
 * a history read, it queries what DataApi stored and runs LogicalApi's sleep, distance and
 * scan-record calculations. It ends by handing the same host and ring to DeviceJobs.run.
 */
package example.sdk

import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import com.lm.sdk.DataApi
import com.lm.sdk.LmAPILite
import com.lm.sdk.LogicalApi
import com.lm.sdk.RingLink
import com.lm.sdk.lmApiInter.IBatteryListenerLite
import com.lm.sdk.lmApiInter.IBindConnectRefreshListenerLite
import com.lm.sdk.lmApiInter.IBloodOxygenListenerLite
import com.lm.sdk.lmApiInter.IHeartListenerLite
import com.lm.sdk.lmApiInter.IHistoryListenerLite
import com.lm.sdk.lmApiInter.IResponseListenerLite
import com.lm.sdk.lmApiInter.IStepListenerLite
import com.lm.sdk.lmApiInter.ISyncTimeListenerLite
import com.lm.sdk.lmApiInter.ITempListenerLite
import com.lm.sdk.lmApiInter.IVersionListenerLite
import com.lm.sdk.mode.HistoryDataBean
import com.lm.sdk.mode.SystemControlLiteBean
import org.robolectric.Shadows.shadowOf
import standin.LmRingStandIn
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The ring part of the SDK example: the stand-in ring in range, the link, each core command with
 * what its listener receives, a history read stored by DataApi, and the SDK's local calculations.
 */
object RingJobs {
    /**
     * The ring is built with this address, and connect, the DataApi query, the sleep calculation
     * and the scan filter below all use it, so they move together if it changes.
     */
    const val ADDRESS = "C0:5A:31:7E:02:4B"

    /**
     * Last night's records every 5 minutes, 22:00 to 07:00 local time, on the day before [day]
     * (the first with an extended field: a temperature and two rows of 4-channel PPG), then a nap
     * on [day] from 13:00 to 13:45 and a wake at 13:50.
     */
    fun night(day: String): String {
        // Parses in the JVM's default zone, so the record times are local wall-clock times turned
        // into epoch seconds.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        // Epoch seconds of 22:00 on [day], minus one day: the evening before, where record 0 sits.
        val start = format.parse("$day 22:00")!!.time / 1000 - 24 * 3600
        val nap = format.parse("$day 13:00")!!.time / 1000
        // Each of eight values v*1000 becomes three numbers: the low byte, the bits from 8 up,
        // then zero. For v=1, 1000 gives 232, 3, 0.
        val ppg = (1..8).flatMap { v -> listOf(v * 1000 and 0xFF, v * 1000 shr 8, 0) }
        // Each number is written as two lowercase hex digits with no separator, fixed header
        // first, then the PPG bytes.
        val extended = (listOf(4, 2, 1, 0x2C, 0x0E) + listOf(2, 5, 3) + listOf(26, 4, 8) + ppg).joinToString("") { "%02x".format(it) }
        // There are 109 rows 300 s apart, and record 108 is 540 minutes after 22:00, at 07:00. A
        // row holds time, heart, oxygen, two further readings, temperature, a field that is 12
        // only when awake, and the stage. Rows are joined by semicolons.
        return (0 until 109).joinToString(";") { i ->
            val sleep = when {
                // Branches are tried in order, so these awake cases win over the cycle below.
                // Record 60 is 60 % 18 = 6, deep by the cycle, but awake here.
                i < 3 || i > 104 -> 1            // awake before 22:15 and after 06:40
                i in 60..61 -> 1                 // a short wake at 03:00
                // Stages repeat every 18 records (90 minutes): positions 6 to 9 are deep, 14 to 16
                // are REM, and the rest are light.
                i % 18 in 6..9 -> 3              // deep
                i % 18 in 14..16 -> 4            // REM
                else -> 2                        // light
            }
            "${start + i * 300},${if (sleep == 1) 68 else 56 + i % 5},${96 + i % 3},${40 + i % 7},${20 + i % 4},36.${1 + i % 5},${if (sleep == 1) 12 else 0},$sleep" +
                if (i == 0) ",,$extended" else ""
        } + (0..10).joinToString(";", ";") { i -> "${nap + i * 300},${if (i == 10) 70 else 58},97,45,22,36.4,0,${if (i == 10) 1 else 2 + i % 2}" }
    }

    /**
     * Keeps the names of just those six flags whose toInt() is 1, in the order listed; any other
     * value leaves the name out.
     */
    private fun describe(info: SystemControlLiteBean): String {
        val features = listOf("heart" to info.heartRate, "oxygen" to info.blood, "hrv" to info.variability, "stress" to info.pressure,
            "temperature" to info.temperature, "sport" to info.sport).filter { it.second.toInt() == 1 }.map { it.first }
        return "firmware '${info.firmwareVersion}', hardware '${info.hardwareVersion}', battery ${info.battery}%, charging ${info.chargingStatus}, " +
            "every ${info.collectionInterval} min, ${info.stepCounting} steps, HID ${info.isHIDSupport}, features $features"
    }

    /**
     * Each step is a command followed by host.pass. The pass length decides which callbacks land
     * before the next command, so shortening one can move a reply or time-out into a later step's
     * output.
     */
    fun run(host: SdkHost) {
        val app = host.app
        // The day that night() builds the nap on and that calculateSleep is asked for below; both
        // uses must name the same day.
        val day = "2026-03-02"
        // Kept mutable: later steps put "worn", "charging" and "silent" into it before one
        // command, then set them back or remove them right after.
        val values = mutableMapOf(
            "battery" to "76", "firmware" to "RT10_3.1.6", "hardware" to "RT10_HW2", "hr" to "72,64", "hrv" to "48,52",
            "stress" to "31,25", "spo2" to "97", "temp" to "35.9,36.3,36.5", "seconds" to "10", "steps" to "5230", "cadence" to "90",
            "history" to night(day), "features" to "heartRate,blood,variability,temperature,sport", "hid" to "1", "kk" to "1",
        )
        val ring = LmRingStandIn(ADDRESS, "LM-R02", values)
        // Started before any connect or scan below.
        ring.start()
        host.print("ring: stand-in $ADDRESS in range")

        // Registered before the first connect, so link state changes, time-outs and the raw hex
        // replies of every command after it print through this one listener.
        LmAPILite.addWLSCmdListener(app, object : IResponseListenerLite {
            override fun lmBleConnecting(state: Int) = host.print("ring: link connecting ($state)")
            override fun lmBleConnectionSucceeded(state: Int) = host.print("ring: link ready ($state)")
            override fun lmBleConnectionFailed(state: Int) = host.print("ring: link failed ($state)")
            override fun timeOut(cmd: String) = host.print("ring: no reply to $cmd")
            override fun saveData(hexString: String) = host.print("ring:   <- $hexString")
        })

        // A mistyped address (one byte short): the link refuses it before trying.
        host.print("ring: connect C0:5A:31:7E:02 (mistyped)")
        RingLink.connect("C0:5A:31:7E:02")
        // Only 200 ms follow this five-byte address.
        host.pass(200)
        // An address no ring answers: the platform gives up after its connect time-out.
        val absent = "C0:5A:31:7E:02:99"
        host.print("ring: connect $absent (no ring there)")
        RingLink.connect(absent)
        // After 30 s of looper time with no ring at that address, the disconnect is produced by
        // hand. Robolectric's shadow of the remote device reports status 133 and
        // STATE_DISCONNECTED, and 200 ms more let the link handle it.
        host.pass(30_000)
        // Kept for the scan near the end.
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter.getRemoteDevice(absent)).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED)
        host.pass(200)

        host.print("ring: connect $ADDRESS")
        RingLink.connect(ADDRESS)
        // One second for the connection to complete before the first command.
        host.pass(1000)

        // One listener serves bind, connect and refresh, and each prints the SystemControlLiteBean
        // through describe().
        val bind = object : IBindConnectRefreshListenerLite {
            override fun appBind(info: SystemControlLiteBean) = host.print("ring: bound: ${describe(info)}")
            override fun appConnect(info: SystemControlLiteBean) = host.print("ring: connected: ${describe(info)}")
            override fun appRefresh(info: SystemControlLiteBean) = host.print("ring: refreshed: ${describe(info)}")
        }
        LmAPILite.APP_BIND(bind)
        host.pass(300)
        LmAPILite.APP_REFRESH(0x7E024BL, bind)
        host.pass(300)

        val version = IVersionListenerLite { software, hardware -> host.print("ring: version software='$software' hardware='$hardware'") }
        // The same listener prints both answers; the boolean is the only difference between the
        // two calls.
        LmAPILite.GET_VERSION(true, version)
        host.pass(300)
        LmAPILite.GET_VERSION(false, version)
        host.pass(300)
        // Both the reply to this query and any level the ring pushes later arrive on this object;
        // only the query's line shows the status.
        LmAPILite.GET_BATTERY(1, object : IBatteryListenerLite {
            override fun battery(status: Int, battery: Int) = host.print("ring: battery $battery% (query $status)")
            override fun battery_push(status: Int, battery: Int) = host.print("ring: battery pushed $battery%")
        })
        host.pass(300)

        // One listener takes SYNC_TIME's confirmation (isSet true) and READ_TIME's reading.
        // Formatting in GMT prints the timestamp's fields without adding the JVM's zone offset.
        val time = ISyncTimeListenerLite { isSet, timestamp, zone ->
            host.print(if (isSet) "ring: clock set" else "ring: clock reads ${stamp(timestamp, "GMT")} local time (zone $zone)")
        }
        LmAPILite.SYNC_TIME(time)
        // A minute of looper time lies between setting and reading the clock.
        host.pass(60_000)
        LmAPILite.READ_TIME(time)
        host.pass(300)

        val steps = object : IStepListenerLite {
            override fun stepCount(steps: Int) = host.print("ring: $steps steps")
            override fun clearStepCount() = host.print("ring: step count cleared")
        }
        // Reads the count, clears it, lets two minutes pass, then reads again with the same
        // listener.
        LmAPILite.STEP_COUNTING(steps)
        host.pass(300)
        LmAPILite.CLEAR_COUNTING(steps)
        host.pass(120_000)
        LmAPILite.STEP_COUNTING(steps)
        host.pass(300)

        val heart = object : IHeartListenerLite {
            // Temperatures arrive in hundredths of a degree: 3650 prints as 36.5. The oxygen and
            // temperature listeners below divide the same way.
            override fun resultData(heart: Int, hrv: Int, stress: Int, temp: Int) =
                host.print("ring: heart $heart bpm, hrv $hrv ms, stress $stress, ${temp / 100.0} °C")
            override fun waveformData(err: Int, len: Int, data: String?, results: List<*>?) = host.print("ring: heart wave $len rows")
            override fun rriData(err: Int, rrCount: Int, data: String?) = host.print("ring: heart rr $rrCount intervals: $data")
            override fun progress(progress: Int) = host.print("ring: heart $progress%")
            override fun success() = host.print("ring: heart measurement done")
            override fun stopHeart() = host.print("ring: heart measurement stopped")
            override fun error(code: Int, message: String?) = host.print("ring: heart error $code $message")
        }
        // The first measurement gets 11 s to run through. The second is stopped after 3 s, and the
        // 11 s after STOP_HEART let anything still scheduled for it fall due before the next step.
        LmAPILite.GET_HEART_ROTA(30, 1, heart)
        host.pass(11_000)
        LmAPILite.GET_HEART_ROTA(30, 1, heart)
        host.pass(3000)
        LmAPILite.STOP_HEART(heart)
        host.pass(11_000)
        // With "worn" at 0, the third request gets 300 ms. "worn" goes back to 1 before the oxygen
        // steps.
        values["worn"] = "0"
        LmAPILite.GET_HEART_ROTA(30, 1, heart)
        host.pass(300)
        values["worn"] = "1"

        val oxygen = object : IBloodOxygenListenerLite {
            override fun resultData(heart: Int, q2: Int, temp: Int) = host.print("ring: oxygen $q2%, heart $heart bpm, ${temp / 100.0} °C")
            override fun waveformData(err: Int, len: Int, data: String?, results: List<*>?) = host.print("ring: oxygen wave $len rows")
            override fun progress(progress: Int) = host.print("ring: oxygen $progress%")
            override fun success() = host.print("ring: oxygen measurement done")
            override fun stopQ2() = host.print("ring: oxygen measurement stopped")
            override fun error(code: Int, message: String?) = host.print("ring: oxygen error $code $message")
        }
        // Same pattern as the heart: one full run of 11 s, then one stopped after 2 s.
        LmAPILite.GET_HEART_Q2(1, oxygen)
        host.pass(11_000)
        LmAPILite.GET_HEART_Q2(1, oxygen)
        host.pass(2000)
        LmAPILite.STOP_Q2(oxygen)
        host.pass(300)

        val temp = object : ITempListenerLite {
            override fun testing(temp: Int) = host.print("ring: temperature so far ${temp / 100.0} °C")
            override fun resultData(temp: Int) = host.print("ring: temperature ${temp / 100.0} °C")
            override fun error(code: Int) = host.print("ring: temperature error $code")
        }
        LmAPILite.READ_TEMP(temp)
        host.pass(11_000)
        // "charging" is set only around the precise read and removed right after it.
        values["charging"] = "1"
        LmAPILite.READ_TEMP_PRECISE(temp)
        host.pass(300)
        values.remove("charging")
        // A ring that does not answer: the link reports the time-out after 5 s.
        values["silent"] = "0x34"
        LmAPILite.READ_TEMP(temp)
        // 6 s covers the 5 s time-out; "silent" is removed right after, so it affects only this
        // read.
        host.pass(6000)
        values.remove("silent")

        val history = object : IHistoryListenerLite {
            // Counts progress calls in one read, and success() sets it back to 0 so the second
            // read starts fresh. Inside the let below, rows names the lambda's parameter, not this
            // counter.
            var rows = 0
            override fun progress(progress: Double, bean: HistoryDataBean) {
                rows++
                if (rows <= 2 || progress >= 100) {
                    host.print("ring: history ${"%.1f".format(progress)}% record ${bean.indexNumber}/${bean.totalNumber} at ${stamp(bean.time * 1000)}: " +
                        "heart ${bean.heartRate}, oxygen ${bean.bloodOxygen}, hrv ${bean.heartRateVariability}, sleep ${bean.sleepType}")
                }
                // Printed for every record whose extendedRows is not null, each row with its empty
                // strings dropped.
                bean.extendedRows?.let { rows -> host.print("ring: history record ${bean.indexNumber} extended rows ${rows.map { row -> row.filter { it.isNotEmpty() } }}") }
            }
            override fun success() {
                host.print("ring: history read done ($rows records)")
                rows = 0
            }
            override fun noNewDataAvailable() = host.print("ring: no new history")
            override fun error(code: Int) = host.print("ring: history error $code")
            override fun clearHistory() = host.print("ring: history cleared")
        }
        // 8 s, much longer than other commands, for the 120 rows that night() gives (109 night, 11
        // nap).
        LmAPILite.READ_HISTORY(0, 0, history)
        host.pass(8000)
        // 18:00 on the evening before the night, in the default zone. The 24-hour window from it
        // covers the night from 22:00 and the nap from 13:00.
        val first = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2026-03-01 18:00")!!.time / 1000
        val stored = DataApi.instance.queryHistoryData(first, first + 24 * 3600, ADDRESS)
        host.print("ring: DataApi holds ${stored.size} records for $ADDRESS, ${stamp(stored.first().time * 1000)} to ${stamp(stored.last().time * 1000)}")
        // Starts one second past the newest stored record, so this read asks only for records
        // after it.
        LmAPILite.READ_HISTORY(0, stored.last().time + 1, history)
        host.pass(300)

        // Stage times come back in seconds and are divided by 60 below to print minutes.
        val sleep = LogicalApi.calculateSleep(day, ADDRESS, 0)
        host.print("ring: sleep of $day: ${stamp(sleep.startTime * 1000)} to ${stamp(sleep.endTime * 1000)}, night ${sleep.sleepHours} h ${sleep.sleepMinutes} m " +
            "(deep ${sleep.highTime / 60} m, light ${sleep.lowTime / 60} m, REM ${sleep.ydTime / 60} m, awake ${sleep.qxTime / 60} m, ${sleep.wakeupCount} wakeups), " +
            "nap ${sleep.hours} h ${sleep.minutes} m, in all ${sleep.allHours} h ${sleep.allMinutes} m, score ${sleep.score}")
        // Clears the history, then reads from 0 again with the same listener.
        LmAPILite.CLEAN_HISTORY(history)
        host.pass(300)
        LmAPILite.READ_HISTORY(0, 0, history)
        host.pass(300)

        // 172 and 65 are the height in cm and weight in kg that the printed line names; both
        // results print with one decimal.
        val walked = LogicalApi.calculateDistance(ring.steps(), 172.0, 65.0)
        host.print("ring: ${ring.steps()} steps at 172 cm, 65 kg: ${"%.1f".format(walked.distance)} m, ${"%.1f".format(walked.calories)} kcal")

        // The ring's advert, caught by a scan as an app would, read by the SDK's scan check.
        var advert: ScanResult? = null
        // Keeps only results from ADDRESS, and the last match wins. advert stays null if none
        // arrives, and then nothing is printed.
        val scan = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                if (result.device.address == ADDRESS) advert = result
            }
        }
        adapter.bluetoothLeScanner.startScan(scan)
        // One second of looper time between start and stop is the scan's whole window.
        host.pass(1000)
        adapter.bluetoothLeScanner.stopScan(scan)
        advert?.let {
            // A null from the check prints "not a ring".
            val info = LogicalApi.getBleDeviceInfoWhenBleScan(it.device, it.rssi, it.scanRecord!!.bytes, true)
            host.print("ring: advert ${com.lm.sdk.utils.CMDUtils.toHexString(it.scanRecord!!.bytes)} -> " + (info?.let { i -> "${i.device.address}, rssi ${i.rssi}, " +
                "HID '${i.hidDevice}', protocol ${i.communicationProtocolVersion}, bound ${i.bindingIndicatorBit}, charging ${i.chargingIndicator}" } ?: "not a ring"))
        }

        // Runs after every step above, with the same host and ring.
        DeviceJobs.run(host, ring)
    }

    /**
     * Without a zone, the JVM's default zone is used; a new formatter is built on each call.
     */
    private fun stamp(ms: Long, zone: String? = null) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        .apply { if (zone != null) timeZone = java.util.TimeZone.getTimeZone(zone) }.format(Date(ms))
}
