/*
 * Sets up the SDK against a local StandInServer and turns its callback interfaces into plain
 * strings, so tests can compare answers as lists. A Web instance starts the server, points the
 * SDK's base URL at it, and offers answers(), which fires a call and advances the Robolectric main
 * looper until enough callback strings arrive. The factories token, history, steps and sleep each
 * wrap an emit function in an SDK listener. records and midnight build the history data and day
 * boundaries those calls send.
 */
package sdk.web

import android.os.Looper
import com.lm.sdk.LmAPILite
import com.lm.sdk.LogicalApi
import com.lm.sdk.inter.ICreateToken
import com.lm.sdk.inter.IWebHistoryResult
import com.lm.sdk.inter.IWebSleepResult
import com.lm.sdk.inter.IWebStepResult
import com.lm.sdk.library.AppConfig
import com.lm.sdk.library.http.ServerAPIClient
import com.lm.sdk.mode.HistoryDataBean
import com.lm.sdk.mode.Sleep2thBean
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.Firmware
import standin.server.StandInServer
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.concurrent.CopyOnWriteArrayList

const val KEY = "test-key"
const val MAC = "C0:11:22:33:44:55"
const val NO_TOKEN = "token无效，请调用createToken接口获取"

/** The SDK set up and pointed at a fresh stand-in server (close it after the test). */
class Web(firmware: Firmware? = null) : AutoCloseable {
    /**
     * Initialised before the init block runs, so server.baseUrl already exists when the SDK is
     * pointed at it.
     */
    val server = StandInServer(KEY, firmware).start()

    init {
        LmAPILite.init(RuntimeEnvironment.getApplication())
        // Order matters: the property is set before AppConfig.getBaseUrl() is copied into
        // ServerAPIClient.SERVER_URL.
        System.setProperty(AppConfig.BASE_URL_PROPERTY, server.baseUrl)
        ServerAPIClient.SERVER_URL = AppConfig.getBaseUrl()
    }

    override fun close() = server.close()

    /** Runs [call], letting main-looper time pass until it answered [count] times (15 s at most). */
    fun answers(count: Int = 1, call: ((String) -> Unit) -> Unit): List<String> {
        // A thread-safe list, since the SDK's listeners may fire off the test thread.
        val got = CopyOnWriteArrayList<String>()
        call { got += it }
        val deadline = System.nanoTime() + 15_000_000_000L
        // Each round advances the main looper by 10 ms of virtual time and sleeps 5 ms of real
        // time for background work; the do-while always runs at least one round, so a count of 0
        // still idles once.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        } while (got.size < count && System.nanoTime() < deadline)
        return got
    }

    fun signIn() = assertEquals(listOf("token"), answers { LogicalApi.createToken(KEY, "ann", token(it)) })

    /** Server log lines of [path]. */
    fun logOf(path: String) = server.log.filter { it.startsWith(path) }
}

/** Midnight of [date] at UTC+8 (the service's zone), in seconds. */
fun midnight(date: String) = LocalDate.parse(date).atStartOfDay().toEpochSecond(ZoneOffset.ofHours(8))

/** [count] records every 5 minutes from [start]: asleep (light/deep in turn) or awake with 50 steps each. */
fun records(start: Long, count: Int, asleep: Boolean) = List(count) { i ->
    HistoryDataBean().apply {
        mac = MAC
        time = start + 300L * i
        // Asleep records switch type every four: i 0 to 3 give 2, i 4 to 7 give 3, and i 8 to 11
        // give 2 again.
        sleepType = if (asleep) 2 + (i / 4) % 2 else 0
        stepCount = if (asleep) 0 else 50
        heartRate = 60 + i % 10
    }
}

fun token(emit: (String) -> Unit) = object : ICreateToken {
    override fun getTokenSuccess() = emit("token")
    override fun error(message: String) = emit("error($message)")
}

fun history(emit: (String) -> Unit) = object : IWebHistoryResult {
    override fun updateHistoryFinish() = emit("finish")
    override fun serviceError(message: String) = emit("error($message)")
}

fun steps(emit: (String) -> Unit) = object : IWebStepResult {
    override fun getCurrentSteps(steps: Double?) = emit("steps $steps")
    override fun error(message: String) = emit("error($message)")
}

fun sleep(emit: (String) -> Unit) = object : IWebSleepResult {
    override fun sleepDataSuccess(sleep: Sleep2thBean?) = emit(sleep?.let { night(it) } ?: "no night")
    override fun sleepDataBatchSuccess(sleeps: List<Sleep2thBean>) = emit(sleeps.joinToString { night(it) })
    private fun night(it: Sleep2thBean) = "${it.date} ${it.startTime}-${it.endTime} ${it.awakeMinutes}/${it.lightMinutes}/${it.deepMinutes}/${it.remMinutes}"
    override fun error(message: String) = emit("error($message)")
}
