/*
 * The ring SDK's example, a library's caller: under Robolectric it sets the SDK up as an app does
 * (LmAPILite.init), puts the stand-in ring (and, for the web part, the stand-in server) in reach and
 * runs the SDK's calls part by part, printing what each listener receives:
 *   mvn -q test -Dtest=SdkExample [-Dparts=ring,web,ota]
 */
package example.sdk

import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import com.lm.sdk.LmAPILite
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.PrintStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SdkExample {
    @Test
    fun run() {
        val host = SdkHost()
        for (part in (System.getProperty("parts") ?: "ring,web,ota").split(",")) {
            when (part.trim()) {
                "ring" -> RingJobs.run(host)
                "web" -> WebJobs.run(host)
                "ota" -> OtaJobs.run(host)
                else -> error("unknown part: $part")
            }
        }
    }
}

/** The app's side of a run: the Application the SDK is set up with, time, and the printed lines. */
class SdkHost(private val out: PrintStream = System.out) {
    val app: Application = RuntimeEnvironment.getApplication()
    /** Every line printed, for a caller that checks the run. */
    val lines = mutableListOf<String>()

    init {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        LmAPILite.init(app)
    }

    fun print(line: String) {
        lines += line
        out.println(line)
    }

    /** Lets [ms] of main-looper time pass, running what falls due. */
    fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
