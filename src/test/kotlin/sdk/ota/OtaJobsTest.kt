/*
 * Runs each OtaJobs job against an SdkHost whose output goes to a null stream but stays readable
 * in host.lines, with a Robolectric activity as the screen. The firmware jobs take their update
 * path by the version's leading digit and report progress and completion. Other jobs cover a
 * missing file, a server-checked update, the ECG screen, and handing a downloaded APK to the
 * installer.
 */
package sdk.ota

import android.app.Activity
import example.sdk.OtaJobs
import example.sdk.SdkHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.OutputStream
import java.io.PrintStream

/** Each job of the example's firmware-update part, as the example runs it. */
@RunWith(RobolectricTestRunner::class)
class OtaJobsTest {
    private val host = SdkHost(PrintStream(OutputStream.nullOutputStream()))
    private val screen: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Each expected line must appear whole in host.lines, and a failure message lists every line.
     */
    private fun printed(vararg lines: String) = lines.forEach { assertTrue("$it in ${host.lines}", it in host.lines) }

    @Test
    fun `a 7 version goes to the ring over AMOTA`() {
        OtaJobs.amota(host, screen)
        // AMOTA reports six steps, from 17 up to 100, and the ring ends up holding the image that
        // was sent.
        printed("ota 7.0.4 (AMOTA) progress: 17,34,51,68,85,100", "ota 7.0.4 (AMOTA) complete", "ota 7.0.4 (AMOTA): ring holds the image sent: true")
    }

    @Test
    fun `a 2 version goes through the PHY OTA library`() {
        OtaJobs.phy(host, screen)
        printed("ota 2.1.0 (PHY OTA) progress: 33,66,100", "ota 2.1.0 (PHY OTA) complete", "ota 2.1.0 (PHY OTA): isUpgrade after: false, LAST_MAC ''")
    }

    @Test
    fun `another version goes through the DFU service`() {
        OtaJobs.dfu(host, screen)
        printed("ota 5.3.0 (Nordic DFU) progress: 40,80,100", "ota 5.3.0 (Nordic DFU) complete", "ota 5.3.0 (Nordic DFU): ring holds the image sent: true, LAST_MAC ''")
    }

    @Test
    fun `a DFU without its file says so and starts nothing`() {
        OtaJobs.missingFile(host, screen)
        // Without the file, only the toast is shown and the DFU service never starts.
        printed("ota 5.3.1 (no file): toast '升级文件不存在', service started: false")
    }

    @Test
    fun `a checked update is found on the web service, downloaded and sent`() {
        OtaJobs.checked(host, screen)
        printed("ota checked: server: app/checkDeviceVersion 2.1.0 -> 2.2.0", "ota checked 2.1.0 progress: 50,100", "ota checked 2.1.0 complete")
        // the service has nothing newer than 2.2.0: no update starts
        printed("ota checked 2.2.0 already the latest version", "ota checked 2.2.0: update started: false")
    }

    @Test
    fun `the ECG screen measures while shown`() {
        OtaJobs.ecg(host, screen)
        // Bytes c2 00 are sent when the screen opens and c3 00 when it is left. At 600 ms, the
        // screen text begins with the 250 Hz label.
        printed("ecg: ring asked to start: c2 00", "ecg: screen left, ring asked to stop: c3 00")
        assertTrue(host.lines.any { it.startsWith("ecg: screen at 600 ms: '采样率：250 Hz' [") })
    }

    @Test
    fun `a finished APK download is handed to the installer`() {
        OtaJobs.apkInstall(host, screen)
        // The view intent carries the APK's content URI, the package-archive type and flags 0x1,
        // which is Intent.FLAG_GRANT_READ_URI_PERMISSION.
        assertTrue(host.lines.last(), host.lines.last().endsWith(
            "install android.intent.action.VIEW content://com.smart.bing.fileprovider/external/Download/app-release.apk application/vnd.android.package-archive flags=0x1"))
    }
}
