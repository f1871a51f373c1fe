/*
 * Tests the ring SDK's core jobs end to end: connecting through RingLink, battery, version, bind,
 * heart, oxygen, temperature, steps, clock and history. It also covers the frame rules beneath
 * those jobs, the local history store, sleep calculation and ADPCM decoding. Each test talks to
 * the LmRingStandIn ring started in `setUp` with the `values` map, which a test changes to alter
 * the ring's answers. Every SDK callback becomes a line in `seen`. `pass` advances the main
 * looper's clock, so delayed replies, measurements and five-second timeouts happen. `broadcast`
 * injects raw reply frames to check routing without any ring reply.
 */
package sdk.ring

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.google.gson.Gson
import com.lm.sdk.AdPcmTool
import com.lm.sdk.BaseLmAPi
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
import com.lm.sdk.mode.HistoryDataErrorBean
import com.lm.sdk.mode.SystemControlLiteBean
import com.lm.sdk.utils.TimeUtils
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.LmRingStandIn
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RingCoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private val seen = mutableListOf<String>()
    /**
     * These are the answers the ring gives. Keys a test adds (worn, charging, silent, cadence)
     * change the replies only for that test, because JUnit builds a new instance, and so a new
     * map, for each test.
     */
    private val values = mutableMapOf(
        "battery" to "64", "firmware" to "FW1.2", "hardware" to "HW3", "hr" to "70,80", "hrv" to "45", "stress" to "30",
        "spo2" to "98", "temp" to "36.1,36.6", "seconds" to "5", "steps" to "1200", "features" to "heartRate,temperature",
    )
    private lateinit var ring: LmRingStandIn

    private fun note(line: String) { seen += line }
    /**
     * Advances the main looper by simulated time, running every task that falls due in that span.
     */
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Before
    fun setUp() {
        // Robolectric's shadows report BLE support and an enabled adapter before the SDK is
        // initialised.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        LmAPILite.init(app)
        // Connection states, timeouts and every raw frame reach this listener; most assertions
        // filter out the "frame" lines.
        LmAPILite.addWLSCmdListener(app, object : IResponseListenerLite {
            override fun lmBleConnecting(state: Int) = note("connecting $state")
            override fun lmBleConnectionSucceeded(state: Int) = note("ready $state")
            override fun lmBleConnectionFailed(state: Int) = note("failed $state")
            override fun timeOut(cmd: String) = note("timeout $cmd")
            override fun saveData(hexString: String) = note("frame $hexString")
        })
        ring = LmRingStandIn(ADDRESS, "R", values)
        ring.start()
    }

    @After
    fun tearDown() {
        // Waits for the disconnect to finish before removing the listener, so nothing registered
        // by this test carries into the next one.
        RingLink.disconnect()
        pass(100)
        LmAPILite.clearWLSCmdListener()
    }

    /**
     * Connects, waits a second, then empties `seen`, so a test asserts only on lines its own calls
     * produce.
     */
    private fun connect() {
        RingLink.connect(ADDRESS)
        pass(1000)
        seen.clear()
    }

    private fun heartListener(tag: String) = object : IHeartListenerLite {
        override fun resultData(heart: Int, hrv: Int, stress: Int, temp: Int) = note("$tag $heart $hrv $stress $temp")
        override fun waveformData(err: Int, len: Int, data: String?, results: List<*>?) = note("$tag wave")
        override fun rriData(err: Int, rrCount: Int, data: String?) = note("$tag rr $rrCount")
        override fun progress(progress: Int) = note("$tag progress $progress")
        override fun success() = note("$tag done")
        override fun stopHeart() = note("$tag stopped")
        override fun error(code: Int, message: String?) = note("$tag error $code")
    }

    private val history = object : IHistoryListenerLite {
        // Empty cells are dropped from extended rows, so the expected strings show only filled
        // values.
        override fun progress(progress: Double, bean: HistoryDataBean) = note("record ${bean.indexNumber}/${bean.totalNumber} ${bean.time} ${bean.heartRate}" +
            (bean.extendedRows?.let { rows -> " rows ${rows.map { row -> row.filter { it.isNotEmpty() } }}" } ?: ""))
        override fun success() = note("history done")
        override fun noNewDataAvailable() = note("no history")
        override fun error(code: Int) = note("history error $code")
        override fun clearHistory() = note("history cleared")
    }

    /**
     * Sends a reply frame through the SDK's own broadcast path, each int cut to one byte, then
     * idles 10 ms so the receiver runs.
     */
    private fun broadcast(vararg frame: Int) = LmAPILite.sendBroadcast(
        Intent("com.nokelock.y.ble_data").putExtra("com.nokelock.y.ble_data_byte", frame.map { it.toByte() }.toByteArray()),
    ).also { pass(10) }

    // --- the jobs, through the SDK and the link as the example joins them ---

    @Test
    fun linkComesUpAndRefusesAMistypedAddress() {
        // An address with only five groups gets the first connecting state and then failed 9.
        RingLink.connect("C0:11:22:33:44")
        pass(200)
        assertEquals(listOf("connecting 1", "failed 9"), seen)
        seen.clear()
        RingLink.connect(ADDRESS)
        pass(1000)
        // A well-formed address goes through connecting states 1 to 6 and ends in ready 7.
        assertEquals((1..6).map { "connecting $it" } + "ready 7", seen)
        assertTrue(ring.connected)
    }

    @Test
    fun batteryVersionAndBind() {
        connect()
        LmAPILite.GET_BATTERY(1, object : IBatteryListenerLite {
            override fun battery(status: Int, battery: Int) = note("battery $status $battery")
            override fun battery_push(status: Int, battery: Int) = note("push $battery")
        })
        LmAPILite.GET_VERSION(false, IVersionListenerLite { s, h -> note("version '$s' '$h'") })
        var bean: SystemControlLiteBean? = null
        LmAPILite.APP_BIND(object : IBindConnectRefreshListenerLite {
            override fun appBind(info: SystemControlLiteBean) { bean = info }
            override fun appConnect(info: SystemControlLiteBean) = Unit
            override fun appRefresh(info: SystemControlLiteBean) = Unit
        })
        pass(500)
        assertTrue("battery 1 64" in seen)
        // GET_VERSION(false) leaves the first string empty and fills the hardware string, padded
        // with spaces to ten characters. The firmware version in the bind info is padded the same
        // way.
        assertTrue("version '' 'HW3       '" in seen)
        val info = bean!!
        assertEquals("FW1.2     ", info.firmwareVersion)
        assertEquals(64, info.battery.toInt())
        assertEquals(1200, info.stepCounting)
        // Only heartRate and temperature are in the ring's features list, so those two flags are 1
        // and the other three are 0.
        assertEquals(listOf(1, 0, 0, 0, 1), listOf(info.heartRate, info.blood, info.variability, info.pressure, info.temperature).map { it.toInt() })
    }

    @Test
    fun heartMeasurementReportsProgressResultAndStops() {
        connect()
        val heart = heartListener("heart")
        LmAPILite.GET_HEART_ROTA(30, 1, heart)
        // The measurement lasts the 5 seconds set in "seconds". The result carries the first hr
        // value 70, hrv 45, stress 30, and the second temperature times 100, which is 3660.
        pass(5500)
        val mine = seen.filter { it.startsWith("heart") }
        assertEquals("heart progress 10", mine[1])
        assertEquals(listOf("heart 70 45 30 3660", "heart progress 100", "heart done"), mine.takeLast(3))
        seen.clear()
        LmAPILite.GET_HEART_ROTA(30, 1, heart)
        // Stopped 1.2 seconds in, well before the five-second measurement would end, so the last
        // heart line is the stop.
        pass(1200)
        LmAPILite.STOP_HEART(heart)
        pass(6000)
        assertEquals("heart stopped", seen.filter { it.startsWith("heart") }.last())
        // With the ring not worn, the request is refused at once with code 0.
        values["worn"] = "0"
        LmAPILite.GET_HEART_ROTA(30, 1, heart)
        pass(300)
        assertEquals("heart error 0", seen.last { it.startsWith("heart") })
    }

    @Test
    fun oxygenAndTemperatureMeasurements() {
        connect()
        LmAPILite.GET_HEART_Q2(1, object : IBloodOxygenListenerLite {
            override fun resultData(heart: Int, q2: Int, temp: Int) = note("q2 $heart $q2 $temp")
            override fun waveformData(err: Int, len: Int, data: String?, results: List<*>?) = Unit
            override fun progress(progress: Int) = Unit
            override fun success() = note("q2 done")
            override fun stopQ2() = note("q2 stopped")
            override fun error(code: Int, message: String?) = note("q2 error $code")
        })
        pass(5500)
        val temp = object : ITempListenerLite {
            override fun testing(temp: Int) = note("testing $temp")
            override fun resultData(temp: Int) = note("temp $temp")
            override fun error(code: Int) = note("temp error $code")
        }
        LmAPILite.READ_TEMP(temp)
        // The read reports the first temperature value, 3610, while testing and the second, 3660,
        // as the result.
        pass(5500)
        // While charging, the temperature read fails at once with code 2.
        values["charging"] = "1"
        LmAPILite.READ_TEMP(temp)
        pass(300)
        assertEquals(listOf("q2 70 98 3660", "q2 done", "testing 3610", "temp 3660", "temp error 2"), seen.filter { !it.startsWith("frame") })
    }

    @Test
    fun stepsCountAndClearAndTheClockKeepsTime() {
        // With cadence 100, the count reads 300 after three minutes of looper time following the
        // clear.
        values["cadence"] = "100"
        connect()
        val steps = object : IStepListenerLite {
            override fun stepCount(steps: Int) = note("steps $steps")
            override fun clearStepCount() = note("cleared")
        }
        val time = ISyncTimeListenerLite { set, stamp, zone -> note(if (set) "set" else "time $stamp $zone") }
        LmAPILite.SYNC_TIME(time)
        // Taken right after the clock is set. The ring's time read three minutes later must be
        // 180000 to 181500 ahead, so the ring's clock follows looper time.
        val synced = TimeUtils.getTimeWithZone()
        LmAPILite.STEP_COUNTING(steps)
        pass(300)
        LmAPILite.CLEAR_COUNTING(steps)
        pass(180_000)
        LmAPILite.STEP_COUNTING(steps)
        LmAPILite.READ_TIME(time)
        pass(300)
        val mine = seen.filter { !it.startsWith("frame") }
        assertEquals(listOf("set", "steps 1200", "cleared", "steps 300"), mine.take(4))
        val (stamp, zone) = mine[4].removePrefix("time ").split(" ").map { it.toLong() }
        assertTrue(stamp - synced in 180_000L..181_500L)
        assertEquals(TimeUtils.getTimeZone().toLong(), zone)
    }

    /**
     * Each record text starts with the time and then the heart rate. The last record adds RR
     * intervals 800 and 820.
     */
    @Test
    fun historyIsReadAfterATimeStoredAndCleared() {
        "1700000000,61,97,40,20,36.4,100,2;1700000300,62,96,41,21,36.5,0,3;1700000600,63,95,42,22,36.6,0,3,800/820"
            .split(";").forEach { ring.history += LmRingStandIn.Record.parse(it) }
        connect()
        // Reading from 1700000300 returns that record and the later one, so the start time is
        // inclusive and the earlier record is skipped.
        LmAPILite.READ_HISTORY(0, 1700000300, history)
        pass(3000)
        assertEquals(listOf("record 1/2 1700000300 62", "record 2/2 1700000600 63", "history done"), seen.filter { !it.startsWith("frame") })
        // Records that are read are also stored under the ring's address, so the store returns the
        // same two times.
        val rows = DataApi.instance.queryHistoryData(1700000000, 1700000600, ADDRESS)
        assertEquals(listOf(1700000300L, 1700000600L), rows.map { it.time })
        assertEquals(2, rows[1].rrCount)
        // RR intervals are stored as little-endian 16-bit values: 800 is 0x0320, stored as 0x20
        // 0x03, and 820 is 0x0334.
        assertArrayEquals(byteArrayOf(0x20, 0x03, 0x34, 0x03), rows[1].rrBytes)
        seen.clear()
        // After the clear, a read from time zero ends with "no history".
        LmAPILite.CLEAN_HISTORY(history)
        pass(200)
        LmAPILite.READ_HISTORY(0, 0, history)
        pass(200)
        assertEquals(listOf("history cleared", "history done", "no history"), seen.filter { !it.startsWith("frame") })
    }

    // --- the frame rules the jobs rest on ---

    @Test
    fun commandFramesCarryASequenceTheCommandAndThePayload() {
        // A frame is a 0, a sequence byte, the command, then the payload. The sequence rises by
        // one per built frame, so b carries a[1] + 1.
        val a = BaseLmAPi.convertToBytes(0x31, byteArrayOf(4))
        val b = BaseLmAPi.convertToBytes(0x12, byteArrayOf(1, 2))
        assertArrayEquals(byteArrayOf(0, a[1], 0x31, 4), a)
        assertArrayEquals(byteArrayOf(0, (a[1] + 1).toByte(), 0x12, 1, 2), b)
        connect()
        // Written frames are compared from the command byte on. The history read puts sub-command
        // 1 and then the start time little-endian, so 0x01020304 becomes 4, 3, 2, 1.
        LmAPILite.GET_HEART_Q2_WITH_TIME(2, 15, null)
        LmAPILite.READ_HISTORY(1, 0x01020304, history)
        pass(300)
        val written = ring.received.takeLast(2)
        assertArrayEquals(byteArrayOf(0x32, 0, 15, 0x19, 2, 1), written[0].copyOfRange(2, 8))
        assertArrayEquals(byteArrayOf(0x36, 1, 4, 3, 2, 1), written[1].copyOfRange(2, 8))
    }

    @Test
    fun repliesAreRoutedByCommandAndSubCommand() {
        val heart = heartListener("h")
        // These calls only put their listeners in place; whatever they log without a connection is
        // cleared before the frames are sent.
        LmAPILite.STOP_HEART(heart)
        LmAPILite.READ_TIME { set, stamp, zone -> note("time $set $stamp $zone") }
        LmAPILite.GET_VERSION(true) { s, h -> note("version '$s' '$h'") }
        LmAPILite.READ_HISTORY(0, 0, history)
        pass(10)
        seen.clear()
        // Heart replies (0x31) are routed by sub-command. 4 stops; 0 carries an error code; 0xFF
        // carries progress and finishes at 100; 2 carries progress with RR data.
        broadcast(0, 1, 0x31, 4)                                    // stop
        broadcast(0, 2, 0x31, 0, 2)                                 // charging
        broadcast(0, 3, 0x31, 0, 5)                                 // timed out
        broadcast(0, 4, 0x31, 0xFF, 0x64)                           // progress 100 ends it
        broadcast(0, 5, 0x31, 2, 30, 2, 0x20, 0x03, 0x34, 0x03)     // rr intervals with progress
        broadcast(0, 6, 0x10, 0)                                    // clock set
        // The clock read carries an eight-byte little-endian stamp, where 0x10 0x27 gives 10000,
        // followed by the zone byte 8.
        broadcast(0, 7, 0x10, 1, 0x10, 0x27, 0, 0, 0, 0, 0, 0, 8)   // clock read
        // A version reply must be a ten-character text; the one-byte reply after it produces no
        // line.
        broadcast(0, 8, 0x11, 0, *"V2.0.1    ".map { it.code }.toIntArray())
        broadcast(0, 9, 0x11, 1, 0x41)                              // not a 10-byte text: ignored
        broadcast(0, 10, 0x36, 0xFF, 7)                             // history error
        broadcast(0, 11, 0x36, 3)                                   // cleared
        // From one frame, the RR line comes before the progress line.
        assertEquals(
            listOf("h stopped", "h error 2", "h error 5", "h progress 100", "h done", "h rr 2", "h progress 30",
                "time true 0 0", "time false 10000 8", "version 'V2.0.1    ' ''", "history error 7", "history cleared"),
            seen.filter { !it.startsWith("frame") },
        )
    }

    @Test
    fun anEqualFrameRightAfterItselfIsDroppedButAnotherSequenceIsNot() {
        val steps = object : IStepListenerLite {
            override fun stepCount(steps: Int) = note("steps $steps")
            override fun clearStepCount() = note("cleared")
        }
        LmAPILite.STEP_COUNTING(steps)
        pass(10)
        seen.clear()
        // Sequence 40 twice in a row is dropped the second time. Sequence 41 then passes, and 40
        // passes again because it differs from the frame just before it. The bytes 0x10 0 read as
        // 16 steps.
        broadcast(0, 40, 0x35, 0, 0x10, 0)
        broadcast(0, 40, 0x35, 0, 0x10, 0)
        broadcast(0, 41, 0x35, 0, 0x10, 0)
        broadcast(0, 40, 0x35, 0, 0x10, 0)
        assertEquals(listOf("steps 16", "steps 16", "steps 16"), seen.filter { !it.startsWith("frame") })
    }

    @Test
    fun aCommandWithoutReplyTimesOutAfterFiveSeconds() {
        // Without a connection the battery command times out at once. The reported hex is the
        // frame itself: 00, the sequence, command 12 and payload 00.
        LmAPILite.GET_BATTERY(0, null)
        pass(10)
        assertTrue(seen.single().let { it.startsWith("timeout 00") && it.endsWith("1200") })
        connect()
        // The ring now ignores command 0x12, so nothing arrives for 4.9 seconds and exactly one
        // timeout follows within the next 0.2 seconds.
        values["silent"] = "0x12"
        LmAPILite.GET_BATTERY(1, null)
        pass(4900)
        assertEquals(emptyList<String>(), seen)
        pass(200)
        assertEquals(1, seen.count { it.startsWith("timeout ") && it.endsWith("1201") })
    }

    @Test
    fun historyRecordsDecodeAndOnlyRecentOnesAreStored() {
        LmAPILite.READ_HISTORY(0, 0, history)
        pass(10)
        seen.clear()
        // Header: sequence 50, command 0x36, sub-command 0, total 2 and index 1 as little-endian
        // ints. Then come the time bytes 0x80 0xFE 0x53 0x65, which read as 0x6553FE80 =
        // 1700003456.
        val record = intArrayOf(0, 50, 0x36, 0, 2, 0, 0, 0, 1, 0, 0, 0) + intArrayOf(0x80, 0xFE, 0x53, 0x65) +
            intArrayOf(0x10, 0x01, 75, 97, 44, 23, 0x3A, 0x0E, 5, 3, 1, 0, 1, 0x20, 0x03) +
            // extended field: a temperature (3628) and, for measure type 3, one row of 4 PPG channels
            intArrayOf(4, 2, 1, 0x2C, 0x0E, 2, 5, 3, 14, 4, 4, 1, 0, 0, 2, 0, 0, 3, 0, 0, 4, 0, 0)
        broadcast(*record)
        val old = intArrayOf(0, 51, 0x36, 0, 2, 0, 0, 0, 2, 0, 0, 0, 0x10, 0, 0, 0) + IntArray(13)
        // The second record's time is 16. It is still reported to the listener but not stored, so
        // a query over 0 to 99 finds nothing.
        broadcast(*old)
        pass(2100)
        assertEquals(listOf("record 1/2 1700003456 75 rows [[3628, 1, 2, 3, 4]]", "record 2/2 16 0", "history done"), seen.filter { !it.startsWith("frame") })
        val row = DataApi.instance.queryHistoryData(1700003456, 1700003456, "").single()
        // Steps 0x10 0x01 read as 0x0110 = 272, and temperature 0x3A 0x0E as 0x0E3A = 3642. The
        // extended field's 3628 stays in the rows and does not replace the temperature.
        assertEquals(listOf(272, 75, 97, 44, 23, 3642, 5, 3, 1), listOf(row.stepCount, row.heartRate, row.bloodOxygen, row.heartRateVariability,
            row.stressIndex, row.temperature, row.exerciseIntensity, row.sleepType, row.rrCount))
        assertEquals("18", row.respiratoryRate)
        assertArrayEquals(byteArrayOf(0x20, 0x03), row.rrBytes)
        assertEquals(emptyList<HistoryDataBean>(), DataApi.instance.queryHistoryData(0, 99, ""))
    }

    /**
     * Converts a local "yyyy-MM-dd HH:mm" time to epoch seconds, the unit the history times use.
     */
    private fun at(time: String) = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(time)!!.time / 1000
    /**
     * Builds `count` samples five minutes apart for the test ring, with each sleep type chosen by
     * its index.
     */
    private fun samples(from: Long, count: Int, type: (Int) -> Int) = List(count) { i -> HistoryDataBean().apply { mac = ADDRESS; time = from + 300L * i; sleepType = type(i) } }

    @Test
    fun calculateSleepCountsTheNightAndTheAfternoonNap() {
        // Index 95 falls at 06:20. The expression 2 + it / 6 % 2 switches between types 2 and 3
        // every six samples, which is every half hour. Sleep from 22:25 to 06:15 gives 7 h 50 min.
        val night = samples(at("2026-03-09 22:25"), 96) { if (it == 95) 1 else 2 + it / 6 % 2 } // asleep to 06:15, awake at 06:20
        val nap = samples(at("2026-03-10 13:00"), 11) { if (it == 10) 1 else 2 } // asleep 13:00 to 13:45
        DataApi.instance.insertBatch(night + nap)
        // Night sleep, nap and their sum are checked: 7:50 plus the 0:45 nap gives 8:35.
        val sleep = LogicalApi.calculateSleep("2026-03-10", ADDRESS, 0)
        assertEquals(listOf(7, 50, 0, 45, 8, 35), listOf(sleep.sleepHours, sleep.sleepMinutes, sleep.hours, sleep.minutes, sleep.allHours, sleep.allMinutes))
    }

    @Test
    fun calculateSleepDropsAShortNapAndCountsAMidNightWake() {
        val night = samples(at("2026-03-11 22:25"), 96) { if (it == 95) 1 else 2 + it / 6 % 2 } // asleep to 06:15, awake at 06:20
        // A ten-minute nap is not counted, so nap time is 0 and the total equals the night's 7:50.
        val shortNap = samples(at("2026-03-12 13:00"), 4) { if (it == 3) 1 else 2 } // asleep 13:00 to 13:10, awake at 13:15
        // Indexes 40 and 41 fall at 01:45 and 01:50, forming one awake stretch that counts as one
        // wake-up.
        val wakeful = samples(at("2026-03-13 22:25"), 96) { if (it == 95 || it == 40 || it == 41) 1 else 2 + it / 6 % 2 } // awake 01:45 to 01:50
        DataApi.instance.insertBatch(night + shortNap + wakeful)
        val napless = LogicalApi.calculateSleep("2026-03-12", ADDRESS, 0)
        assertEquals(listOf(7, 50, 0, 0, 7, 50), listOf(napless.sleepHours, napless.sleepMinutes, napless.hours, napless.minutes, napless.allHours, napless.allMinutes))
        assertEquals(1, LogicalApi.calculateSleep("2026-03-14", ADDRESS, 0).wakeupCount)
    }

    @Test
    fun dataApiKeepsOneRowPerRingAndTimeAndAnErrorTable() {
        fun bean(mac: String, time: Long, hr: Int) = HistoryDataBean().apply { this.mac = mac; this.time = time; heartRate = hr; rrBytes = byteArrayOf(1) }
        // A/100 is inserted twice and only the later row (63) is kept. B's row at the same time
        // stays separate, and A/300 lies outside the queried range.
        DataApi.instance.insertBatch(listOf(bean("A", 100, 60), bean("B", 100, 61), bean("A", 200, 62), bean("A", 100, 63), bean("A", 300, 64)))
        assertEquals(listOf(63, 62), DataApi.instance.queryHistoryData(100, 200, "A").map { it.heartRate })
        // An empty address returns the rows of every ring in the range; a null address below does
        // the same.
        assertEquals(listOf(61, 62, 63), DataApi.instance.queryHistoryData(100, 200, "").map { it.heartRate }.sorted())
        // Copying through JSON turns a history bean into an error bean with the same field values.
        val error = Gson().fromJson(Gson().toJson(bean("C", 5, 70)), HistoryDataErrorBean::class.java)
        DataApi.instance.insertHistoryErrorBatch(listOf(error))
        assertEquals(listOf(70), DataApi.instance.queryHistoryErrorAllData().map { it.heartRate })
        assertEquals(3, DataApi.instance.queryHistoryData(100, 200, null).size)
        DataApi.instance.deleteHistoryErrorBatch()
        assertEquals(0, DataApi.instance.queryHistoryErrorAllData().size)
    }

    @Test
    fun imaAdpcmDecodesByTheStandardSteps() {
        // Header: first sample 0, step index 0; codes 7, 0, 15, 8 (low nibble first).
        // 7: step 7 -> +(0+7+3+1)=11, index 8; 0: step 16 -> +2 = 13, index 7;
        // 15: step 14 -> -(1+14+7+3) = -12, index 15; 8: step 31 -> -3 = -15, index 14.
        val pcm = AdPcmTool().decodeADPCMMonoChannel(byteArrayOf(0, 0, 0, 0, 0x07, 0x8F.toByte()), 6)
        // Samples are little-endian 16-bit: the low byte is masked and the high byte keeps its
        // sign when shifted.
        val samples = (pcm.indices step 2).map { (pcm[it].toInt() and 0xFF) or (pcm[it + 1].toInt() shl 8) }
        assertEquals(listOf(0, 11, 13, -12, -15), samples)
        // Near the top the sum is held at 32767.
        val top = AdPcmTool().decodeADPCMMonoChannel(byteArrayOf(0xF0.toByte(), 0x7F, 88, 0, 0x07), 5)
        assertEquals(listOf(0x7FF0, 0x7FFF), (top.indices step 2).map { (top[it].toInt() and 0xFF) or (top[it + 1].toInt() shl 8) }.take(2))
    }

    companion object {
        const val ADDRESS = "C0:5A:31:7E:02:4B"
    }
}
