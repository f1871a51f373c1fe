/*
 * Exercises the WelnevexRing module against an LmRingStandIn ring at one fixed address. Each test
 * connects through the helper and then checks link codes, queries (battery, version, capabilities,
 * history, find) and streamed measurements with their summaries. It also checks the busy rule that
 * lets one measurement run at a time, wearing checks and timeouts. Tests change the ring's values
 * map and read its received frames mid-run. Results are found by call number, and each module's
 * definition is destroyed after every test.
 */
package modules

import example.ScriptHost
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.LmRingStandIn

@RunWith(RobolectricTestRunner::class)
class WelnevexRingModuleTest {
    private val host = ScriptHost()
    /**
     * Looked up on each use, because the ring exists only once a test's script has placed it.
     */
    private val ring get() = host.devices.getValue(ADDRESS) as LmRingStandIn

    /** The SDK's broadcast hub outlives a test: the modules let go of it as the app would. */
    @After
    fun destroy() = host.modules.values.forEach { it.definitionData.onDestroy() }

    private fun List<String>.result(id: Int) = single { it.startsWith("#$id ") }.substringAfter(" ").substringAfter(" ")

    /**
     * Keeps the onMeasurement lines that contain every given part, so several parts can narrow the
     * match to one event.
     */
    private fun List<String>.events(vararg parts: String) = filter { line -> "onMeasurement" in line && parts.all { it in line } }

    /** Puts a ring with [values] in range and connects it (call #1); later calls count from #2. */
    private fun connect(values: String = ""): List<String> =
        host.run("lmring $ADDRESS name=R01 seconds=1 $values", "call WelnevexRing.connect [\"$ADDRESS\"]", "wait 600")

    @Test
    fun connectReportsLinkStatesAndDisconnectEndsTheLink() {
        val out = connect()
        assertEquals("resolved null", out.result(1))
        val codes = out.filter { "onConnectionChange" in it }.map { Regex("\"code\":(\\d+)").find(it)!!.groupValues[1].toInt() }
        // The link reports codes 1 through 7, in that order and no others.
        assertEquals((1..7).toList(), codes)
        assertTrue(host.run("call WelnevexRing.disconnect", "wait 100").any { "\"state\":\"disconnected\"" in it })
        // Connect is #1 and disconnect is #2, so the malformed connect is #3.
        assertTrue(host.run("call WelnevexRing.connect [\"nonsense\"]").result(3).startsWith("rejected ERR_RING_CONNECT"))
    }

    @Test
    fun batteryVersionAndCapabilitiesComeFromTheRing() {
        connect("battery=64 firmware=3.0.1 hardware=B2 features=heartRate,temperature")
        val out = host.run("call WelnevexRing.getBattery", "call WelnevexRing.getVersion", "call WelnevexRing.getCapabilities [\"connect\"]",
            "call WelnevexRing.getCapabilities [\"sideways\"]")
        assertEquals("resolved 64", out.result(2))
        // Version fields are padded with spaces to ten characters: "3.0.1" gets five spaces and
        // "B2" gets eight.
        assertEquals("resolved {\"software\":\"3.0.1     \",\"hardware\":\"B2        \"}", out.result(3))
        assertTrue(out.result(4).let { "\"heartRate\":true" in it && "\"bloodOxygen\":false" in it && "\"temperature\":true" in it })
        // For mode "connect", capabilities follow the features list; an unknown mode rejects.
        assertTrue(out.result(5).startsWith("rejected ERR_INVALID_MODE"))
    }

    @Test
    fun heartRateStreamsReadingsThenASummaryAndHoldsOffOtherMeasurements() {
        connect("hr=75 hrv=50 stress=20 temp=36.5")
        val out = host.run("call WelnevexRing.measureHeartRate", "call WelnevexRing.measureTemperature", "wait 1100")
        // The temperature call arrives while heart rate runs and is refused as busy. After ten
        // progress events, one reading (extra is HRV 50) and the summary, the same call (#4)
        // resolves null.
        assertTrue(out.result(3).startsWith("rejected ERR_RING_BUSY"))
        assertEquals(10, out.events("progress:heartRate").size)
        assertEquals(1, out.events("\"type\":\"heartRate\",\"value\":75,\"extra\":50").size)
        assertEquals(1, out.events("\"summary\":true", "\"heartRate\":75", "\"hrv\":50", "\"stress\":20", "\"temperature\":36.5").size)
        assertEquals("resolved null", host.run("call WelnevexRing.measureTemperature").result(4))
    }

    @Test
    fun bloodOxygenAndTemperatureEndInASummary() {
        connect("hr=70 spo2=96 temp=36.2,36.7")
        val out = host.run("call WelnevexRing.measureBloodOxygen", "wait 1100", "call WelnevexRing.measureTemperature", "wait 1100")
        assertEquals(1, out.events("\"type\":\"bloodOxygen\",\"summary\":true", "\"heartRate\":70", "\"bloodOxygen\":96").size)
        assertEquals(1, out.events("\"type\":\"temperature\",\"value\":36.2").size)
        // With temp=36.2,36.7, the first value is sent as a reading and the last one lands in the
        // summary.
        assertEquals(1, out.events("\"type\":\"temperature\",\"summary\":true", "\"temperature\":36.7").size)
    }

    @Test
    fun offTheFingerMeasurementsSendWearingThenTheError() {
        connect("worn=0")
        val out = host.run("call WelnevexRing.measureHeartRate", "call WelnevexRing.measureBloodOxygen").filter { "onMeasurement" in it }
        assertEquals(4, out.size)
        // Off the finger, each measurement sends a wearing event of 0 and then an error with code
        // 0. The heart-rate error ends that measurement, so blood oxygen is not refused as busy.
        assertTrue("\"type\":\"wearing\",\"value\":0" in out[0] && "\"type\":\"heartRate\",\"error\":true,\"code\":0" in out[1])
        assertTrue("\"type\":\"wearing\"" in out[2] && "\"type\":\"bloodOxygen\",\"error\":true,\"code\":0" in out[3])
    }

    @Test
    fun checkWearingSettlesOnceWhicheverOutcomeComesFirst() {
        connect("hr=66")
        assertEquals("resolved {\"wearing\":true,\"heartRate\":66,\"reason\":\"OK\"}",
            host.run("call WelnevexRing.checkWearing [5000]", "wait 5100").result(2))
        ring.values["worn"] = "0"
        val notWorn = host.run("call WelnevexRing.checkWearing [500]", "wait 600")
        // Even a 500 ms limit suffices when the ring reports not worn: the answer, with heartRate
        // 0, comes before the limit.
        assertEquals("resolved {\"wearing\":false,\"heartRate\":0,\"reason\":\"NOT_WORN\"}", notWorn.result(3))
        // An implausible pulse settles nothing: the timeout does, and the measurement it stops sends no second answer.
        ring.values.putAll(mapOf("worn" to "1", "hr" to "240"))
        val unsure = host.run("call WelnevexRing.checkWearing [300]", "wait 1100")
        // A pulse of 240 is not taken as valid, so only the 300 ms limit settles the call.
        assertEquals("resolved {\"wearing\":false,\"heartRate\":0,\"reason\":\"INDETERMINATE\"}", unsure.result(4))
        // Checks bytes 2 and 3 of the last frame the ring received, which is the frame sent when
        // the limit stopped the measurement.
        assertEquals(listOf(0x31, 4), ring.received.last().let { listOf(it[2].toInt(), it[3].toInt()) })
    }

    @Test
    fun historyReturnsTheRecordsSinceATime() {
        connect("history=1765000000,70,97,40,25,36.5,120,2;1765000600,66,98,52,20,36.4,80,3")
        val out = host.run("call WelnevexRing.readHistory [1765000300]", "wait 300", "call WelnevexRing.readHistory [1800000000]", "wait 300")
        // Since 1765000300, only the record at 1765000600 is newer, and its eighth field gives
        // sleepType 3. A start time after every record yields an empty list.
        assertEquals(1, Regex("\"time\":").findAll(out.result(2)).count())
        assertTrue("\"time\":1765000600" in out.result(2) && "\"sleepType\":3" in out.result(2))
        assertEquals("resolved []", out.result(3))
    }

    @Test
    fun findRingAnswersWhenItsWindowEndsAndRefusesASecondCallInside() {
        connect()
        val out = host.run("call WelnevexRing.findRing", "call WelnevexRing.findRing", "wait 3100", "call WelnevexRing.findRing", "wait 3100")
        // The first find settles when its window ends, about 3 s later. A second call inside that
        // window (#3) is refused, and one made after it (#4) resolves.
        assertTrue(out.result(3).startsWith("rejected ERR_RING_BUSY"))
        assertEquals(listOf("resolved null", "resolved null"), listOf(out.result(2), out.result(4)))
    }

    @Test
    fun timeoutsSettleSilentQueriesOnceAndALateReplyChangesNothing() {
        connect("firmware=1.4 silent=0x12,0x11/1,0xA0,0x34,0x36")
        val out = host.run("call WelnevexRing.getBattery", "call WelnevexRing.getVersion", "call WelnevexRing.getCapabilities [\"bind\"]",
            "call WelnevexRing.readHistory [null]", "call WelnevexRing.measureTemperature", "wait 8100")
        assertTrue(out.result(2).startsWith("rejected ERR_RING_BATTERY_TIMEOUT"))
        // With these command bytes left unanswered, the version query still resolves, with
        // software "1.4" and an empty hardware field, while the other queries time out.
        assertEquals("resolved {\"software\":\"1.4       \",\"hardware\":\"\"}", out.result(3))
        assertTrue(out.result(4).startsWith("rejected ERR_RING_CMD_TIMEOUT"))
        assertTrue(out.result(5).startsWith("rejected ERR_RING_HISTORY_TIMEOUT"))
        // The unanswered temperature measurement ends with exactly one error event of code 5.
        assertEquals(1, out.events("\"type\":\"temperature\",\"error\":true,\"code\":5").size)
        // The battery reply the ring never sent arrives late: the query was already settled.
        val battery = ring.received.first { it[2].toInt() == 0x12 }
        // The ring now answers its first battery request (byte 2 is 0x12) with 50, after call #2
        // was already rejected; nothing more may be printed for #2.
        ring.send(ring.reply(battery, 0, 50))
        ring.values["silent"] = "0x11"
        val late = host.run("wait 100", "call WelnevexRing.getVersion", "wait 6100")
        assertTrue(late.none { it.startsWith("#2 ") })
        // With silent set to only 0x11, the new version call (#7) rejects ERR_RING_CMD_TIMEOUT.
        assertTrue(late.result(7).startsWith("rejected ERR_RING_CMD_TIMEOUT"))
    }

    @Test
    fun aMeasurementNobodyAnswersEndsWithAnErrorAndLetsTheNextOneRun() {
        // The link is static: a link a former test left up is closed first.
        val out = host.run("lmring $ADDRESS name=R01 seconds=1 hr=75", "call WelnevexRing.disconnect", "wait 100",
            "call WelnevexRing.measureHeartRate", "wait 100", "call WelnevexRing.connect [\"$ADDRESS\"]", "wait 600",
            "call WelnevexRing.measureHeartRate", "wait 1100")
        // The measurement asked for while disconnected (#2) ends in one code-5 error, and the one
        // after reconnecting (#4) runs through to its summary.
        assertEquals(1, out.events("\"type\":\"heartRate\",\"error\":true,\"code\":5").size)
        assertEquals("resolved null", out.result(4))
        assertEquals(1, out.events("\"summary\":true", "\"heartRate\":75").size)
    }

    @Test
    fun temperatureWaitsForAFirstReadingThatComesAfterFourSeconds() {
        connect("seconds=4 temp=36.8")
        val summaries = host.run("call WelnevexRing.measureTemperature", "wait 8100").events("\"summary\":true")
        assertEquals(1, summaries.size)
        // The measurement waits past the four seconds before the first reading and yields one
        // summary of 36.8.
        assertTrue("\"temperature\":36.8" in summaries.single())
    }

    companion object {
        private const val ADDRESS = "C0:11:22:33:44:01"
    }
}
