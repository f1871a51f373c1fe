/*
 * Exercises the VeepooRing module through ScriptHost. Scripted rings have a name, advertised marks
 * and values such as heart rate, battery, SpO2 with pulse, temperature and blood pressure, and
 * these drive what the module reports. The tests cover permissions, scan matching, connection
 * states and timeouts, decoding and unit conversion of measurements, the wearing check, the calls
 * with no Android support, and matchDevice rules read straight off the module instance. Results
 * are looked up by call number, which keeps counting across every run on one host.
 */
package modules

import example.ScriptHost
import expo.modules.veepooring.VeepooRingModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VeepooRingModuleTest {
    private val host = ScriptHost()

    /**
     * Takes the single line of call n and drops its "#n" and "Module.method" tokens, leaving text
     * such as "resolved false" or "rejected BLE_PERMISSION: …".
     */
    private fun List<String>.result(id: Int) = single { it.startsWith("#$id ") }.substringAfter(" ").substringAfter(" ")

    private fun ring(values: String = "hr=72 battery=88") = host.run("ring AA:BB:CC:DD:EE:01 name=R1-Ring $values")

    @Test
    fun supportAndPermissions() {
        val out = host.run(
            "call VeepooRing.isSupported", "permissions denied answer=deny", "call VeepooRing.hasPermissions",
            "call VeepooRing.requestPermissions", "call VeepooRing.startScan [[]]",
            "permissions denied answer=grant", "call VeepooRing.requestPermissions", "call VeepooRing.hasPermissions",
        )
        // While requests are answered with deny, hasPermissions and requestPermissions resolve
        // false and startScan (#4) rejects. Once answered with grant, the request (#5) and the
        // check (#6) both resolve true.
        assertEquals(listOf("resolved true", "resolved false", "resolved false"), (1..3).map { out.result(it) })
        assertTrue(out.result(4).startsWith("rejected BLE_PERMISSION"))
        assertEquals(listOf("resolved true", "resolved true"), (5..6).map { out.result(it) })
    }

    @Test
    fun scanReportsEachMatchOnceAndStrictPrefixesDropTheMarkFallback() {
        host.run("ring AA:BB:CC:DD:EE:01 name=R1-Ring", "ring AA:BB:CC:DD:EE:02 marks=FFF1", "ring AA:BB:CC:DD:EE:03 name=Kettle")
        val all = host.run("call VeepooRing.startScan [[]]", "wait 2100", "call VeepooRing.stopScan", "wait 1000")
            .filter { "onScanResult" in it }
        // Over 2100 ms of repeated adverts there are still only two results. R1-Ring matches by
        // its name. The ring at :02 matches by its FFF1 mark and, having no name, is reported
        // under its address. The Kettle is skipped.
        assertEquals(2, all.size)
        assertTrue(all[1].contains("\"name\":\"AA:BB:CC:DD:EE:02\""))
        val strict = host.run("call VeepooRing.startScan [[\"R1\"]]", "wait 1100").filter { "onScanResult" in it }
        // With the prefix list ["R1"], only the named ring matches, and the mark-only ring is no
        // longer reported.
        assertEquals(1, strict.size)
        assertTrue(strict[0].contains("R1-Ring"))
    }

    @Test
    fun connectReportsStatesAndBattery() {
        ring()
        val out = host.run("call VeepooRing.connect [\"AA:BB:CC:DD:EE:01\"]", "wait 600", "call VeepooRing.isConnected", "call VeepooRing.getBattery")
        val states = out.filter { "onConnectionChange" in it }.map { Regex("\"state\":\"(\\w+)\"").find(it)!!.groupValues[1] }
        // The first connection state is connecting and the last is connected, while connect itself
        // resolves null.
        assertEquals("connecting", states.first())
        assertEquals("connected", states.last())
        assertTrue(out.any { "heartRateService\":true" in it })
        assertTrue(out.any { "\"state\":\"connected\",\"battery\":88" in it })
        assertEquals(listOf("resolved null", "resolved true", "resolved 88"), (1..3).map { out.result(it) })
        val off = host.run("call VeepooRing.disconnect", "call VeepooRing.isConnected", "call VeepooRing.getBattery")
        assertTrue(off.any { "\"state\":\"disconnected\"" in it })
        // Numbering goes on from the first run: disconnect is #4, isConnected is #5, and
        // getBattery, now refused, is #6.
        assertEquals("resolved false", off.result(5))
        assertTrue(off.result(6).startsWith("rejected BLE_NOT_CONNECTED"))
    }

    @Test
    fun connectEnablesBatteryHeartRateAndOximeterOneOperationAtATime() {
        ring("hr=72 battery=88 spo2=97.5 pulse=70")
        val out = host.run("call VeepooRing.connect [\"AA:BB:CC:DD:EE:01\"]", "wait 1600")
        assertTrue(out.any { "\"state\":\"connected\",\"battery\":88" in it })
        assertTrue(out.any { "\"type\":\"heartRate\",\"value\":72" in it })
        // One connect delivers all three values within 1600 ms: battery 88, heart rate 72 and SpO2
        // 97.5.
        assertTrue(out.any { "\"type\":\"bloodOxygen\",\"value\":97.5" in it })
    }

    @Test
    fun connectErrors() {
        val out = host.run("call VeepooRing.connect [\"nonsense\"]", "call VeepooRing.connect [\"AA:BB:CC:DD:EE:09\"]", "wait 20100")
        assertTrue(out.result(1).startsWith("rejected BLE_INVALID_ADDRESS"))
        // A malformed address rejects at once. An absent ring rejects BLE_TIMEOUT within 20100 ms
        // and publishes a failed state.
        assertTrue(out.result(2).startsWith("rejected BLE_TIMEOUT"))
        assertTrue(out.any { "\"state\":\"failed\"" in it })
    }

    @Test
    fun measurementsAreDecodedAndConverted() {
        ring("hr=72 spo2=97.5 pulse=70 temp=98.6F bp=16.0/10.7kPa")
        val out = host.run(
            "call VeepooRing.connect [\"AA:BB:CC:DD:EE:01\"]", "wait 600", "call VeepooRing.measureTemperature",
            "call VeepooRing.measureBloodPressure", "wait 1100",
        ).filter { "onMeasurement" in it && "\"progress\":100" in it }
        // Worked conversions: 98.6 °F gives (98.6 − 32) × 5/9 = 37 °C. 16.0 kPa × 7.5006 ≈ 120
        // mmHg systolic, and 10.7 kPa ≈ 80.3 mmHg diastolic, reported as extra. SpO2 carries the
        // pulse of 70 as its extra.
        assertTrue(out.any { "\"type\":\"heartRate\",\"value\":72" in it })
        assertTrue(out.any { "\"type\":\"bloodOxygen\",\"value\":97.5" in it && "\"extra\":70" in it })
        assertTrue(out.any { "\"type\":\"temperature\",\"value\":37" in it })
        assertTrue(out.any { "\"type\":\"bloodPressure\",\"value\":120" in it && "\"extra\":80.3" in it })
    }

    @Test
    fun anEarlierConnectTimerLeavesALaterConnectAlone() {
        ring()
        val out = host.run("call VeepooRing.connect [\"AA:BB:CC:DD:EE:01\"]", "wait 10000",
            "call VeepooRing.connect [\"AA:BB:CC:DD:EE:09\"]", "wait 10100")
        // Here 20100 ms have passed since call #1, more than the time in which a connect timed out
        // above. Call #2 is only 10100 ms old and stays unsettled; it rejects only when its own
        // time runs out.
        assertTrue(out.none { it.startsWith("#2 ") })
        assertTrue(host.run("wait 10000").result(2).startsWith("rejected BLE_TIMEOUT"))
    }

    @Test
    fun temperatureIsAFloatRightAfterTheFlagsEvenWithATimeStamp() {
        ring("temp=36.8C stamp=yes")
        val out = host.run("call VeepooRing.connect [\"AA:BB:CC:DD:EE:01\"]", "wait 600", "call VeepooRing.measureTemperature", "wait 1100")
        // The trailing comma pins the value to exactly 36.8, although the measurement also carries
        // a time stamp.
        assertTrue(out.any { "\"type\":\"temperature\",\"value\":36.8," in it })
    }

    @Test
    fun measureWithoutTheServiceRejects() {
        ring("battery=50")
        val out = host.run("call VeepooRing.connect [\"AA:BB:CC:DD:EE:01\"]", "wait 600", "call VeepooRing.measureHeartRate",
            "call VeepooRing.measureBloodOxygen", "call VeepooRing.checkWearing")
        // With only a battery value scripted, heart-rate and pulse-oximeter measurements reject,
        // while the answer to checkWearing carries NO_HEART_SERVICE.
        assertTrue(out.result(2).startsWith("rejected BLE_NO_HR_SERVICE"))
        assertTrue(out.result(3).startsWith("rejected BLE_NO_PLX_SERVICE"))
        assertTrue(out.result(4).contains("NO_HEART_SERVICE"))
    }

    @Test
    fun checkWearingNeedsAPlausiblePulseWithinTheWindow() {
        ring("hr=72")
        val worn = host.run("call VeepooRing.connect [\"AA:BB:CC:DD:EE:01\"]", "wait 600", "call VeepooRing.checkWearing", "wait 6100")
        // A pulse of 72 inside the 6100 ms window counts as worn and is echoed back.
        assertEquals("resolved {\"connected\":true,\"wearing\":true,\"reason\":\"OK\",\"heartRate\":72}", worn.result(2))
        host.run("call VeepooRing.disconnect", "ring AA:BB:CC:DD:EE:04 name=R2 hr=250")
        val notWorn = host.run("call VeepooRing.connect [\"AA:BB:CC:DD:EE:04\"]", "wait 600", "call VeepooRing.checkWearing", "wait 6100")
        // A pulse of 250 is not accepted. Result #5 (after disconnect #3 and connect #4) reports
        // NO_VALID_SIGNAL and has no heartRate.
        assertEquals("resolved {\"connected\":true,\"wearing\":false,\"reason\":\"NO_VALID_SIGNAL\"}", notWorn.result(5))
    }

    @Test
    fun vendorOnlyFunctionsAnswerWithoutFakingData() {
        val out = host.run("call VeepooRing.measureHrv", "call VeepooRing.measureEcg", "call VeepooRing.readDailyData",
            "call VeepooRing.syncPersonalInfo [{\"age\":30}]", "call VeepooRing.stopMeasure")
        // Each rejection reads "rejected CODE: message", so the second token without its colon is
        // the code.
        assertEquals(listOf("ANDROID_NO_HRV", "ANDROID_NO_ECG", "ANDROID_NO_VENDOR_SDK"), (1..3).map { out.result(it).split(" ")[1].trimEnd(':') })
        // syncPersonalInfo resolves false and stopMeasure resolves null; neither rejects.
        assertEquals(listOf("resolved false", "resolved null"), (4..5).map { out.result(it) })
    }

    @Test
    fun matchDeviceRules() {
        val m = host.modules.getValue("VeepooRing") as VeepooRingModule
        assertTrue(m.matchDevice("My VeePoo band", null))
        // Advertising structures are laid out as length, type, data. Type 0x16 with UUID bytes F3
        // FF (little-endian 0xFFF3) matches. A length of 9 that runs past the array does not
        // match, and neither does a type-0x09 name structure.
        assertTrue(m.matchDevice(null, byteArrayOf(5, 0x16, 0xF3.toByte(), 0xFF.toByte(), 1, 2)))
        assertFalse(m.matchDevice(null, byteArrayOf(9, 0x03, 0xF0.toByte(), 0xFF.toByte())))
        assertFalse(m.matchDevice(null, byteArrayOf(3, 0x09, 0xF0.toByte(), 0xFF.toByte())))
        // The prefixes passed to startScan stay in force after stopScan for the checks below.
        host.run("call VeepooRing.startScan [[\"R0\",\"watch\"]]", "call VeepooRing.stopScan")
        assertTrue(m.matchDevice("r0-1234", null))
        // Case is ignored and "R0" must begin the name, yet "smartwatch" is accepted through
        // "watch". With prefixes set, a well-formed FFF0 UUID list no longer matches.
        assertFalse(m.matchDevice("my-r0", null))
        assertTrue(m.matchDevice("smartwatch", null))
        assertFalse(m.matchDevice(null, byteArrayOf(3, 0x03, 0xF0.toByte(), 0xFF.toByte())))
    }
}
