/*
 * Drives the BodyScale module through ScriptHost. Script lines place scales, each with a name, an
 * advert kind, a series of weights and an optional impedance or unit. Call lines invoke module
 * methods, and wait lines let the given milliseconds pass. Every assertion reads the printed
 * output. Settled calls appear as "#n Module.method resolved|rejected …", where n counts call
 * lines across every run on the same host, and readings appear as onScaleData lines.
 */
package modules

import evlario.ScaleProtocol
import example.ScriptHost
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.ScaleStandIn

@RunWith(RobolectricTestRunner::class)
class BodyScaleModuleTest {
    private val host = ScriptHost()

    /**
     * Keeps the onScaleData lines of one scale. A suffix such as ":01" is enough because the
     * scripted addresses differ only in the last octet.
     */
    private fun readings(out: List<String>, address: String) = out.filter { "onScaleData" in it && address in it }

    @Test
    fun supportAndPermissions() {
        // The "permissions denied" line is not a call, so the five calls are #1 to #5. Without
        // permissions, the two queries resolve false, while scanning and connecting reject
        // ERR_PERMISSION.
        val out = host.run("call BodyScale.isSupported", "permissions denied", "call BodyScale.hasPermissions",
            "call BodyScale.requestPermissions", "call BodyScale.startScan", "call BodyScale.connectScale [\"11:22:33:44:55:01\"]")
        assertTrue(out.contains("#1 BodyScale.isSupported resolved true"))
        assertTrue(out.contains("#2 BodyScale.hasPermissions resolved false"))
        assertTrue(out.contains("#3 BodyScale.requestPermissions resolved false"))
        assertTrue(out.any { it.startsWith("#4 BodyScale.startScan rejected ERR_PERMISSION") })
        assertTrue(out.any { it.startsWith("#5 BodyScale.connectScale rejected ERR_PERMISSION") })
    }

    @Test
    fun scanParsesEachAdvertKindAndStabilizes() {
        host.run("scale 11:22:33:44:55:01 name=Body advert=manufacturer weights=70.00,70.02,70.04 impedance=500",
            "scale 11:22:33:44:55:02 advert=service weights=80.0 unit=lb",
            "scale 11:22:33:44:55:03 name=SCALE-7 advert=name weights=60.0",
            "scale 11:22:33:44:55:04 name=Toaster advert=name weights=1.0")
        val out = host.run("call BodyScale.startScan", "wait 1100", "call BodyScale.stopScan", "wait 1000")
        val m = readings(out, ":01")
        // Weights 70.00, 70.02 and 70.04 give three readings. Only the third is stabilized, since
        // its window spans 0.04. The first prints as 70, with impedance 500 and a broadcast
        // source.
        assertEquals(3, m.size)
        assertTrue(m[0].contains("\"weight\":70,\"stabilized\":false,\"impedance\":500") && m[0].contains("\"source\":\"broadcast\""))
        assertTrue(m[2].contains("\"weight\":70.04,\"stabilized\":true"))
        val lb = readings(out, ":02")
        // The pound scale's 80.0 shows as 80.00, and impedance is null because none was given.
        assertTrue(lb[0].contains("\"weight\":80.00") && lb[0].contains("\"impedance\":null"))
        // Every reading of the name-only scale at :03 carries weight 0, unstable, from discovery.
        // The Toaster at :04 matches nothing and yields no readings.
        assertTrue(readings(out, ":03").all { "\"weight\":0,\"stabilized\":false" in it && "\"source\":\"discovery\"" in it })
        assertTrue(readings(out, ":04").isEmpty())
    }

    @Test
    fun serviceDataWeightIsLittleEndianInKilogramsOrPounds() {
        host.run("scale 11:22:33:44:55:02 advert=service weights=70.0", "scale 11:22:33:44:55:05 advert=service weights=80.0 unit=lb")
        val out = host.run("call BodyScale.startScan", "wait 100")
        // Each scale gives a single service-data reading within 100 ms: 70.0 kg prints as 70, and
        // 80.0 lb prints as 80.00.
        assertTrue(readings(out, ":02").single().contains("\"weight\":70"))
        assertTrue(readings(out, ":05").single().contains("\"weight\":80.00"))
    }

    @Test
    fun stabilityNeedsThreeReadingsWithinFiveHundredths() {
        host.run("scale 11:22:33:44:55:01 advert=manufacturer weights=70.00,70.03,70.06,70.07")
        val out = readings(host.run("call BodyScale.startScan", "wait 1600"), ":01")
        // Worked case: 70.00 and 70.03 are too few readings; 70.00 to 70.06 spans 0.06; 70.03 to
        // 70.07 spans 0.04, so only the fourth reading is stabilized.
        assertEquals(listOf(false, false, false, true), out.take(4).map { "\"stabilized\":true" in it })
    }

    @Test
    fun connectSendsTheInitCommandAndReportsGattReadings() {
        host.run("scale 11:22:33:44:55:01 advert=name weights=72.5,72.5,72.5 impedance=500")
        val out = host.run("call BodyScale.connectScale [\"11:22:33:44:55\"]", "call BodyScale.connectScale [\"11:22:33:44:55:01\"]", "wait 1800")
        // A five-octet address rejects ERR_ADDRESS, while the full address resolves true.
        assertTrue(out.any { it.startsWith("#1 BodyScale.connectScale rejected ERR_ADDRESS") })
        assertTrue(out.contains("#2 BodyScale.connectScale resolved true"))
        // The scale gets exactly one write, the init frame AC 02 00 00 AE, whose last byte is 0xAC
        // + 0x02 = 0xAE.
        assertArrayEquals(ScaleProtocol.initCommand(), (host.devices.getValue("11:22:33:44:55:01") as ScaleStandIn).written.single())
        val gatt = readings(out, ":01")
        assertEquals(3, gatt.size)
        assertTrue(gatt.all { "\"weight\":72.5" in it && "\"source\":\"gatt\"" in it && "\"impedance\":500" in it })
        // Three equal GATT readings of 72.5 make the third one stabilized.
        assertTrue(gatt[2].contains("\"stabilized\":true"))
        val after = host.run("call BodyScale.disconnectScale", "wait 1000")
        assertTrue(readings(after, ":01").isEmpty())
    }

    @Test
    fun aSecondScaleIsSetUpThroughItsOwnCharacteristics() {
        host.run("scale 11:22:33:44:55:01 advert=name weights=72.5")
        // This scale uses characteristics 0xFFF1 and 0xFFF2 rather than FFB1/FFB2. The init frame
        // reaching it shows that each device's own characteristics are used.
        val other = ScaleStandIn("11:22:33:44:55:06", null, "name", listOf(64.0), null, writeUuid = 0xFFF1, notifyUuid = 0xFFF2)
        host.devices[other.address] = other
        other.start()
        host.run("call BodyScale.connectScale [\"11:22:33:44:55:01\"]", "wait 1000")
        val out = host.run("call BodyScale.connectScale [\"11:22:33:44:55:06\"]", "wait 1000")
        assertArrayEquals(ScaleProtocol.initCommand(), other.written.single())
        assertTrue(readings(out, ":06").single().contains("\"weight\":64"))
    }
}
