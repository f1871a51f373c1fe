package example.sdk

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.widget.TextView
import com.lm.sdk.LmAPILite
import com.lm.sdk.LogicalApi
import com.lm.sdk.OtaApi
import com.lm.sdk.R
import com.lm.sdk.RingLink
import com.lm.sdk.activity.ElectrocardiogramActivity
import com.lm.sdk.inter.ICreateToken
import com.lm.sdk.inter.LmOtaProgressListener
import com.lm.sdk.lmApiInter.IResponseListenerLite
import com.lm.sdk.library.AppConfig
import com.lm.sdk.library.constant.Constant
import com.lm.sdk.library.http.ServerAPIClient
import com.lm.sdk.library.utils.PreferencesUtils
import com.lm.sdk.utils.DfuService
import com.lm.sdk.utils.FileUtil
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.AmotaStandIn
import standin.DfuStandIn
import standin.DownloadsStandIn
import standin.LmRingReplies
import standin.LmRingStandIn
import standin.server.Firmware
import standin.server.StandInServer
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random

/**
 * The firmware-update part of the SDK example: one update per branch of OtaApi.otaUpdateWithVersion
 * (AMOTA for 7.x, the PHY OTA library for 1.x/2.x, Nordic DFU otherwise), each against its stand-in,
 * a DFU started without its file, an update found and downloaded through the stand-in web service
 * (otaUpdateWithCheckVersion), the ECG screen over the stand-in ring, and a finished APK
 * download handed to the installer.
 */
object OtaJobs {
    private const val KEY = "ota-example-key"

    fun run(host: SdkHost) {
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        amota(host, screen)
        phy(host, screen)
        dfu(host, screen)
        missingFile(host, screen)
        checked(host, screen)
        ecg(host, screen)
        apkInstall(host, screen)
    }

    /** Prints what the update reports; [done] once it completed or failed. */
    class Report(private val host: SdkHost, private val tag: String) : LmOtaProgressListener {
        val progress = mutableListOf<Int>()
        var done = false
        override fun upgradeDescribe(describe: String) = host.print("$tag describe: $describe")
        override fun onProgress(progress: Int) {
            if (this.progress.lastOrNull() != progress) this.progress += progress
        }
        override fun isLatestVersion() {
            host.print("$tag already the latest version")
            done = true
        }
        override fun onComplete() = finish("complete")
        override fun error(message: String) = finish("error: $message")
        private fun finish(outcome: String) {
            host.print("$tag progress: ${progress.joinToString(",")}")
            host.print("$tag $outcome")
            done = true
        }
    }

    private fun firmware(screen: Activity, name: String, bytes: ByteArray): String {
        OtaApi.fileName = name
        return FileUtil.getSDPath(screen, name).also { File(it).writeBytes(bytes) }
    }

    private fun lastMac(host: SdkHost) = host.app.getSharedPreferences("YtFrame", Context.MODE_PRIVATE).getString("LAST_MAC", null)

    internal fun amota(host: SdkHost, screen: Activity) {
        val ring = AmotaStandIn("C0:4E:30:00:07:01", "LM Ring").apply { start() }
        val body = Random(7).nextBytes(3000)
        firmware(screen, "ring-7.0.4.bin", AmotaStandIn.imageFile(body))
        val report = Report(host, "ota 7.0.4 (AMOTA)")
        OtaApi.otaUpdateWithVersion("7.0.4", "AMOTA image, ${body.size} bytes", ring.device, -60, screen, report)
        var waited = 0
        while (!report.done && waited < 20_000) {
            host.pass(100)
            waited += 100
        }
        host.print("ota 7.0.4 (AMOTA): ring holds the image sent: ${ring.installed?.contentEquals(body) == true}")
        OtaApi.destoryOta(screen)
    }

    internal fun phy(host: SdkHost, screen: Activity) {
        val device = adapter(host).getRemoteDevice("C0:4E:30:00:02:01")
        val path = firmware(screen, "ring-2.1.0.bin", Random(2).nextBytes(10_000))
        OtaApi.setUpdateFile(path)
        val report = Report(host, "ota 2.1.0 (PHY OTA)")
        OtaApi.otaUpdateWithVersion("2.1.0", "PHY image, 10000 bytes", device, -58, screen, report)
        host.pass(60)
        host.print("ota 2.1.0 (PHY OTA): isUpgrade while sending: ${OtaApi.isUpgrade()}, LAST_MAC ${lastMac(host)}")
        host.pass(1000)
        host.print("ota 2.1.0 (PHY OTA): isUpgrade after: ${OtaApi.isUpgrade()}, LAST_MAC '${lastMac(host)}'")
    }

    internal fun dfu(host: SdkHost, screen: Activity) {
        val ring = DfuStandIn("C0:4E:30:00:05:01")
        val device = adapter(host).getRemoteDevice(ring.address)
        val image = Random(5).nextBytes(10_240)
        firmware(screen, "ring-5.3.0.zip", dfuZip(image))
        val report = Report(host, "ota 5.3.0 (Nordic DFU)")
        OtaApi.otaUpdateWithVersion("5.3.0", "DFU package, ${image.size} bytes", device, -55, screen, report)
        // The app's host creates the service the SDK started; the DFU work is the stand-in's.
        val started = shadowOf(host.app).nextStartedService
        val service = Robolectric.buildService(DfuService::class.java, started).create()
        ring.run(started)
        host.pass(2000)
        service.destroy()
        host.print("ota 5.3.0 (Nordic DFU): ring holds the image sent: ${ring.installed?.contentEquals(image) == true}, LAST_MAC '${lastMac(host)}'")
    }

    internal fun missingFile(host: SdkHost, screen: Activity) {
        OtaApi.fileName = "ring-5.3.1.zip"
        File(FileUtil.getSDPath(screen, OtaApi.fileName)).delete()
        val device = adapter(host).getRemoteDevice("C0:4E:30:00:05:01")
        OtaApi.otaUpdateWithVersion("5.3.1", "DFU package not downloaded", device, -55, screen, Report(host, "ota 5.3.1 (no file)"))
        host.pass(100)
        host.print("ota 5.3.1 (no file): toast '${ShadowToast.getTextOfLatestToast()}', service started: ${shadowOf(host.app).nextStartedService != null}")
    }

    internal fun checked(host: SdkHost, screen: Activity) {
        val image = Random(3).nextBytes(8192)
        val before = System.getProperty(AppConfig.BASE_URL_PROPERTY)
        StandInServer(KEY, Firmware("phy", "2.2.0", "ring-2.2.0.bin", image, "PHY image from the service")).start().use { server ->
            System.setProperty(AppConfig.BASE_URL_PROPERTY, server.baseUrl)
            ServerAPIClient.SERVER_URL = AppConfig.getBaseUrl()
            val token = CountDownLatch(1)
            LogicalApi.createToken(KEY, "ota", object : ICreateToken {
                override fun getTokenSuccess() = token.countDown()
                override fun error(message: String) = token.countDown()
            })
            val report = Report(host, "ota checked 2.1.0")
            host.until { token.count == 0L }
            host.print("ota checked 2.1.0: token stored: ${PreferencesUtils.getString(Constant.TOKEN) != null}")
            OtaApi.otaUpdateWithCheckVersion("2.1.0", screen, adapter(host).getRemoteDevice("C0:4E:30:00:02:02"), -58, report)
            host.until { report.done }
            val latest = Report(host, "ota checked 2.2.0")
            OtaApi.otaUpdateWithCheckVersion("2.2.0", screen, adapter(host).getRemoteDevice("C0:4E:30:00:02:02"), -58, latest)
            host.until { latest.done }
            host.print("ota checked 2.2.0: update started: ${latest.progress.isNotEmpty() || OtaApi.isUpgrade()}")
            server.log.forEach { host.print("ota checked: server: $it") }
        }
        if (before == null) System.clearProperty(AppConfig.BASE_URL_PROPERTY) else System.setProperty(AppConfig.BASE_URL_PROPERTY, before)
    }

    /** Lets main-looper and real time pass (the web calls run on okhttp's threads) until [done], at most 20 s. */
    private fun SdkHost.until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            pass(10)
            Thread.sleep(5)
        }
    }

    internal fun ecg(host: SdkHost, screen: Activity) {
        LmRingReplies.install()
        val ring = LmRingStandIn("C0:4E:30:00:0E:C6", "LM-R02", mutableMapOf("hr" to "66", "ecgRate" to "250", "ecgMs" to "800"))
        ring.start()
        // the app follows the ring link, as it does whenever it connects a ring
        LmAPILite.addWLSCmdListener(host.app, object : IResponseListenerLite {
            override fun lmBleConnecting(state: Int) {}
            override fun lmBleConnectionSucceeded(state: Int) = host.print("ecg: ring ${ring.address} connected ($state)")
            override fun lmBleConnectionFailed(state: Int) = host.print("ecg: ring link down ($state)")
            override fun timeOut(cmd: String) = host.print("ecg: no reply to $cmd")
            override fun saveData(hexString: String) {}
        })
        RingLink.connect(ring.address)
        host.pass(1000)
        LogicalApi.startECGActivity(screen)
        val opened = shadowOf(screen).nextStartedActivity
        host.print("ecg: ${screen.javaClass.simpleName} opens ${opened.component?.shortClassName}")
        val controller = Robolectric.buildActivity(ElectrocardiogramActivity::class.java, opened).setup()
        host.print("ecg: ring asked to start: ${hex(ring.received.last())}")
        for (step in 1..3) {
            host.pass(300)
            val view = controller.get().window.decorView
            val rate = view.findViewById<TextView>(R.id.ecg_sample_rate)!!.text
            val values = view.findViewById<TextView>(R.id.ecg_values)!!.text
            host.print("ecg: screen at ${step * 300} ms: '$rate' ${values.take(60)}…")
        }
        controller.pause().stop()
        host.pass(100)
        host.print("ecg: screen left, ring asked to stop: ${hex(ring.received.last())}")
        controller.destroy()
        RingLink.disconnect()
        host.pass(300)
    }

    private fun hex(frame: ByteArray) = frame.joinToString(" ") { String.format("%02x", it) }

    internal fun apkInstall(host: SdkHost, screen: Activity) {
        val downloads = DownloadsStandIn.install()
        val manager = host.app.getSystemService(DownloadManager::class.java)!!
        val id = manager.enqueue(
            DownloadManager.Request(Uri.parse(AppConfig.getBaseUrl() + "app/app-release.apk"))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "app-release.apk")
        )
        downloads.complete(id, Random(1).nextBytes(2048))
        host.pass(100)
        val install = shadowOf(screen).nextStartedActivity
        host.print("apk download $id complete: install ${install?.action} ${install?.data} ${install?.type} flags=0x${Integer.toHexString(install?.flags ?: 0)}")
    }

    /** A DFU package as the Nordic library reads it: manifest, image and init packet. */
    private fun dfuZip(image: ByteArray): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            fun entry(name: String, bytes: ByteArray) {
                zip.putNextEntry(ZipEntry(name)); zip.write(bytes); zip.closeEntry()
            }
            entry("manifest.json", """{"manifest":{"application":{"bin_file":"ring.bin","dat_file":"ring.dat"}}}""".toByteArray())
            entry("ring.bin", image)
            entry("ring.dat", DfuStandIn.initPacket(image))
        }
        return out.toByteArray()
    }

    private fun adapter(host: SdkHost) =
        (host.app.getSystemService(Context.BLUETOOTH_SERVICE) as android.bluetooth.BluetoothManager).adapter
}
