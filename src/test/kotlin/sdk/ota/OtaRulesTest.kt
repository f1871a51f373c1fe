/*
 * Drives the SDK's over-the-air update entry points against an AMOTA ring object, a Robolectric
 * activity and local HTTP servers. Every listener callback is recorded as a short string in
 * `heard`, so each test can compare the exact sequence of callbacks. The shared `host` advances
 * the main looper with `pass`, which lets delayed SDK work, broadcasts and timeouts run. An update
 * that reads an image needs `firmware` called before it. The tests cover which update path a
 * version string selects, how DFU library broadcasts become listener calls, AMOTA failures, and
 * failed or empty server answers.
 */
package sdk.ota

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lm.sdk.LogicalApi
import com.lm.sdk.OtaApi
import com.lm.sdk.inter.LmOtaProgressListener
import com.lm.sdk.inter.VersionCallback
import com.lm.sdk.library.AppConfig
import com.lm.sdk.utils.BLEUtils
import com.lm.sdk.utils.DfuService
import com.lm.sdk.utils.FileUtil
import com.sun.net.httpserver.HttpServer
import example.sdk.SdkHost
import no.nordicsemi.android.dfu.DfuBaseService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.web.Web
import standin.AmotaStandIn
import standin.server.Firmware
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.io.OutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class OtaRulesTest {
    /**
     * Output goes to a discarding stream, so the host's printing never reaches the test log.
     */
    private val host = SdkHost(PrintStream(OutputStream.nullOutputStream()))
    private val screen: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Each listener call appends one entry here in arrival order; tests compare the whole list or
     * a filtered part of it.
     */
    private val heard = mutableListOf<String>()
    private val listener = object : LmOtaProgressListener {
        override fun upgradeDescribe(describe: String) {}
        override fun onProgress(progress: Int) { heard += "$progress%" }
        override fun isLatestVersion() { heard += "latest" }
        override fun onComplete() { heard += "complete" }
        override fun error(message: String) { heard += "error $message" }
    }
    private val ring = AmotaStandIn("C0:4E:30:00:07:02", "LM Ring").apply { start() }

    /**
     * Sets the file name the update reads and writes the image to the path FileUtil.getSDPath
     * builds from that name, so the next update call finds these bytes.
     */
    private fun firmware(bytes: ByteArray) {
        OtaApi.fileName = "ring.bin"
        File(FileUtil.getSDPath(screen, OtaApi.fileName)).writeBytes(bytes)
    }

    /**
     * Reads the address the SDK keeps under LAST_MAC in the YtFrame preferences; null means
     * nothing was written there.
     */
    private fun lastMac() = host.app.getSharedPreferences("YtFrame", Context.MODE_PRIVATE).getString("LAST_MAC", null)

    @Test
    fun `the version's first digit picks the update`() {
        firmware(AmotaStandIn.imageFile(ByteArray(600) { it.toByte() }))
        fun branch(version: String): String {
            // Cleared before every call, so a PHY flag set while trying the previous version
            // cannot decide this one.
            BLEUtils.setUpgrade(false)
            OtaApi.otaUpdateWithVersion(version, "", ring.device, -60, screen, listener)
            // Taken before any time passes, so it is the service this update call itself started,
            // or null.
            val service = shadowOf(host.app).nextStartedService
            host.pass(2500)
            // Checked in this order: a started DfuService wins, then the upgrade flag, then a live
            // ring connection. For "7.1.0" neither of the first two holds and the ring ends up
            // connected, giving AMOTA.
            val chosen = when {
                service?.component?.className == DfuService::class.java.name -> "DFU"
                BLEUtils.isUpgrade() -> "PHY"
                ring.connected -> "AMOTA"
                else -> "none"
            }
            // Extra time lets the chosen path settle before the next version is tried on the same
            // ring.
            host.pass(1000)
            return chosen
        }
        // Only the first character decides: "17.0" goes the same way as "1.2.0" (PHY). Leading 0
        // and 3 pick DFU, 1 and 2 pick PHY, and 7 picks AMOTA.
        assertEquals(
            listOf("DFU", "PHY", "PHY", "DFU", "PHY", "AMOTA"),
            listOf("3.0.1", "1.2.0", "2.5.3", "0.7.1", "17.0", "7.1.0").map { branch(it) },
        )
    }

    @Test
    fun `DFU library codes reach the listener as the receiver reads them`() {
        firmware(ByteArray(16))
        OtaApi.otaUpdateWithVersion("5.0.0", "", ring.device, -60, screen, listener)
        // Creates the service from the intent the update started, so the local broadcasts below
        // are handled as they would be during a DFU run.
        Robolectric.buildService(DfuService::class.java, shadowOf(host.app).nextStartedService).create()
        fun library(action: String, value: Int) {
            LocalBroadcastManager.getInstance(host.app).sendBroadcast(
                Intent(action).putExtra(DfuBaseService.EXTRA_DATA, value).putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, ring.address))
            host.pass(50)
        }
        // The values -5 to -1 are sent as progress, but none of them shows up in `heard`; only 42
        // becomes "42%".
        for (state in -5..-1) library(DfuBaseService.BROADCAST_PROGRESS, state)
        library(DfuBaseService.BROADCAST_PROGRESS, 42)
        library(DfuBaseService.BROADCAST_ERROR, DfuBaseService.ERROR_DEVICE_DISCONNECTED)
        // After the disconnect error the ring's address is kept; the completed broadcast that
        // follows clears it to an empty string.
        assertEquals(ring.address, lastMac())
        library(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_COMPLETED)
        assertEquals(listOf("42%", "error 升级失败", "complete"), heard)
        assertEquals("", lastMac())
    }

    @Test
    fun `AMOTA fails on a missing file and on an image the ring refuses`() {
        OtaApi.fileName = "absent.bin"
        OtaApi.otaUpdateWithVersion("7.0.0", "", ring.device, -60, screen, listener)
        // Gives the missing-file error time to be reported before the second attempt starts.
        host.pass(6000)
        // the header tells one byte more than the file holds: the ring's verify refuses it
        val image = AmotaStandIn.imageFile(ByteArray(700) { it.toByte() })
        image[8]++
        firmware(image)
        OtaApi.otaUpdateWithVersion("7.0.0", "", ring.device, -60, screen, listener)
        host.pass(10_000)
        assertEquals(listOf("error 升级文件不存在", "error 升级失败"), heard.filter { it.startsWith("error") })
    }

    @Test
    fun `a failed version check or firmware download reaches the version callback`() {
        Web(Firmware("phy", "2.2.0", "ring-2.2.0.bin", ByteArray(64), "fixes")).use { web ->
            val check = { call: (VersionCallback) -> Unit -> web.answers { emit -> call(object : VersionCallback {
                override fun success(version: String, upgradeDescribe: String) = emit("success $version")
                override fun error() = emit("error")
            }) } }
            // Queues two failures for the version check; checkVersion and checkVersionTester below
            // each end in error().
            web.server.failNext("app/checkDeviceVersion", 2)
            assertEquals(listOf("error"), check { OtaApi.checkVersion("2.1.0", it, screen) })
            assertEquals(listOf("error"), check { OtaApi.checkVersionTester(true, "2.1.0", it, screen) })
            // Here the version check succeeds but the firmware download fails once, which still
            // ends in error(). The next call downloads the file and reports the server's version.
            web.server.failNext("download/ring-2.2.0.bin", 1)
            assertEquals(listOf("error"), check { OtaApi.checkVersion("2.1.0", it, screen) })
            assertEquals(listOf("success 2.2.0"), check { OtaApi.checkVersion("2.1.0", it, screen) })
        }
    }

    @Test
    fun `a service answering an empty result has nothing newer and no update starts`() {
        LogicalApi.setToken("token")
        for (result in listOf("\"\"", "null")) {
            // Port 0 lets the system choose a free loopback port. The handler answers every path
            // with status 200 and the result value under test.
            val service = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            service.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write("""{"status":200,"result":$result}""".toByteArray()) } }
            service.start()
            System.setProperty(AppConfig.BASE_URL_PROPERTY, "http://127.0.0.1:${service.address.port}/")
            firmware(ByteArray(16)) // left by an earlier update
            val before = heard.size
            OtaApi.otaUpdateWithCheckVersion("5.0.0", screen, ring.device, -60, listener)
            val deadline = System.currentTimeMillis() + 5000
            // The HTTP answer arrives on another thread, so the loop alternates idling the looper
            // with a short real sleep. It stops when one callback arrives or after five seconds.
            while (heard.size == before && System.currentTimeMillis() < deadline) { host.pass(10); Thread.sleep(5) }
            service.stop(0)
        }
        System.clearProperty(AppConfig.BASE_URL_PROPERTY)
        assertEquals(listOf("latest", "latest"), heard)
        // Even with a firmware file present, neither empty result starts an update service.
        assertNull(shadowOf(host.app).nextStartedService)
    }
}
