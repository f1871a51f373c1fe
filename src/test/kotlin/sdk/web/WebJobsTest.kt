/*
 * Drives each web-service call of LogicalApi and OtaApi against the StandInServer and checks the
 * strings its listeners emit, plus what the server logged or the SDK stored. Every test gets its
 * own Web with one firmware entry and signs in first. Many tests read back data uploaded earlier
 * in the same test through signedInWithHistory. Expected sleep, step and timeline figures follow
 * from the fixed night and daytime records built by records().
 */
package sdk.web

import android.app.Activity
import com.lm.sdk.LogicalApi
import com.lm.sdk.OtaApi
import com.lm.sdk.inter.ICheckOtaVersion
import com.lm.sdk.inter.IWebBloodPressureAndSugarResult
import com.lm.sdk.inter.IWebCommonListener
import com.lm.sdk.inter.IWebFirmwareListResult
import com.lm.sdk.inter.IWebLastTimeResult
import com.lm.sdk.inter.IWebTimeLineResult
import com.lm.sdk.inter.VersionCallback
import com.lm.sdk.library.constant.Constant
import com.lm.sdk.library.utils.PreferencesUtils
import com.lm.sdk.mode.FirmwareBean
import com.lm.sdk.mode.GoMoreSleep
import com.lm.sdk.mode.HistoryDataBean
import com.lm.sdk.utils.FileUtil
import com.lm.sdk.utils.GoMoreUtils
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.server.Firmware
import java.io.File

/** Each web-service job through the SDK's own calls against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class WebJobsTest {
    /**
     * 300 bytes counting up from zero, wrapping past 127, give the size 300 that firmwareList
     * reports and the content the OTA download must match.
     */
    private val firmware = Firmware("phy", "2.1.0", "ring.bin", ByteArray(300) { it.toByte() }, "fixes")
    /**
     * JUnit builds a new test instance per method, so each test starts its own server, and stop()
     * closes it.
     */
    private val web = Web(firmware)
    private val day = "2026-03-10"
    private val night = records(midnight(day) - 7200, 100, asleep = true) // 22:00 to 06:15
    private val daytime = records(midnight(day) + 8 * 3600, 20, asleep = false) // 08:00 to 09:35

    @After
    fun stop() = web.close()

    /**
     * Uploads the night and daytime records together, 120 in all, so later reads have both sleep
     * and step data.
     */
    private fun signedInWithHistory() {
        web.signIn()
        assertEquals(listOf("finish"), web.answers { LogicalApi.updateHistoryDataToServer(MAC, night + daytime, history(it)) })
    }

    @Test
    fun createToken() {
        assertEquals(listOf("error(apiKey or account refused)"), web.answers { LogicalApi.createToken("other-key", "ann", token(it)) })
        // A refused key must leave no token stored.
        assertNull(PreferencesUtils.getString(Constant.TOKEN))
        assertEquals(listOf("token"), web.answers { LogicalApi.createToken(KEY, "ann", token(it)) })
    }

    @Test
    fun setToken() {
        web.signIn()
        val issued = PreferencesUtils.getString(Constant.TOKEN)
        // An empty token makes the next call fail with NO_TOKEN. Restoring the issued token makes
        // it work again, giving zero steps because nothing was uploaded.
        LogicalApi.setToken("")
        assertEquals(listOf("error($NO_TOKEN)"), web.answers { LogicalApi.getCurrentSteps(steps(it)) })
        LogicalApi.setToken(issued)
        assertEquals(listOf("steps 0.0"), web.answers { LogicalApi.getCurrentSteps(steps(it)) })
    }

    @Test
    fun updateHistoryDataToServer() {
        signedInWithHistory()
        // The 120 records reach the server as two uploads, 100 then 20.
        assertEquals(listOf(100, 20).map { "app/uploadHistory $it records" }, web.logOf("app/uploadHistory"))
    }

    @Test
    fun aSecondUploadStartedWhileOneRunsLeavesItItsRecords() {
        web.signIn()
        val dayBefore = records(midnight(day) - 86400, 250, asleep = false)
        assertEquals(listOf("finish", "finish"), web.answers(2) {
            LogicalApi.updateHistoryDataToServer(MAC, dayBefore, history(it))
            LogicalApi.updateHistoryDataToServer(MAC, night, history(it))
        })
        // The 250 records split into uploads of 100, 100 and 50, and the night goes as one upload
        // of 100. The two jobs interleave, so the log is sorted before comparing; as strings, the
        // 50 sorts last.
        assertEquals(listOf(100, 100, 100, 50).map { "app/uploadHistory $it records" }, web.logOf("app/uploadHistory").sorted())
    }

    @Test
    fun loadUserLatestHistory() {
        web.signIn()
        val latest = { web.answers { emit -> LogicalApi.loadUserLatestHistory(object : IWebLastTimeResult {
            override fun userLastHistoryTime(time: Long) = emit("$time")
            override fun error(message: String) = emit("error($message)")
        }) } }
        // Zero before any upload, then the time of the last night record.
        assertEquals(listOf("0"), latest())
        assertEquals(listOf("finish"), web.answers { LogicalApi.updateHistoryDataToServer(MAC, night, history(it)) })
        assertEquals(listOf("${night.last().time}"), latest())
    }

    @Test
    fun firmwareList() {
        web.signIn()
        val list = { platform: String -> web.answers { emit -> LogicalApi.firmwareList(platform, object : IWebFirmwareListResult {
            override fun firmwareListResult(list: List<FirmwareBean>) = emit(list.joinToString { "${it.platform} ${it.version} ${it.fileName} ${it.size} ${it.upgradeDescribe}" })
            override fun serviceError(message: String) = emit("error($message)")
        }) } }
        assertEquals(listOf("phy 2.1.0 ring.bin 300 fixes"), list("phy"))
        // An unknown platform yields an empty list, which joinToString turns into an empty string.
        assertEquals(listOf(""), list("other"))
    }

    @Test
    fun getBloodPressureOrSugar() {
        web.signIn()
        val listener = { emit: (String) -> Unit -> object : IWebBloodPressureAndSugarResult {
            override fun bloodPressureResult(dbp: String, sbp: String) = emit("bp $sbp/$dbp")
            override fun bloodSugarResult(bloodSugar: String) = emit("sugar $bloodSugar")
            override fun serviceError(message: String) = emit("error($message)")
        } }
        val wave = "100,300,500,300,100,300,500,300,100,300"
        // The ten-sample wave gets two answers, pressure then sugar; the two-sample wave gets only
        // the server's error message.
        assertEquals(listOf("bp 138/83", "sugar 6.1"), web.answers(2) { LogicalApi.getBloodPressureOrSugar(MAC, wave, "$day 08:00:00", listener(it)) })
        assertEquals(listOf("error(请保持静止重新测量)"), web.answers { LogicalApi.getBloodPressureOrSugar(MAC, "100,300", "$day 08:01:00", listener(it)) })
    }

    @Test
    fun getSleepDataFromService() {
        signedInWithHistory()
        val start = midnight(day) - 7200
        // The night spans 99 five-minute steps from its first record. The 255 light and 240 deep
        // minutes make up those 495 minutes as 51 and 48 spans. A day with no data gives a null
        // bean, shown as no night.
        assertEquals(listOf("$day $start-${start + 99 * 300} 0/255/240/0"), web.answers { LogicalApi.getSleepDataFromService(day, sleep(it)) })
        assertEquals(listOf("no night"), web.answers { LogicalApi.getSleepDataFromService("2026-03-11", sleep(it)) })
    }

    @Test
    fun getSleepDataBatchFromService() {
        signedInWithHistory()
        val start = midnight(day) - 7200
        // Unlike the single query, the batch answers days without data with an all-zero entry
        // rather than leaving them out, in the order asked.
        assertEquals(listOf("2026-03-09 0-0 0/0/0/0, $day $start-${start + 99 * 300} 0/255/240/0, 2026-03-11 0-0 0/0/0/0"),
            web.answers { LogicalApi.getSleepDataBatchFromService(listOf("2026-03-09", day, "2026-03-11"), sleep(it)) })
    }

    @Test
    fun getCurrentSteps() {
        signedInWithHistory()
        // Only the 20 daytime records carry steps, 50 each: 20 × 50 = 1000.
        assertEquals(listOf("steps 1000.0"), web.answers { LogicalApi.getCurrentSteps(steps(it)) })
    }

    @Test
    fun getTimeLineWithHistory() {
        signedInWithHistory()
        val start = midnight(day) + 8 * 3600L
        // 08:00 to 08:30 covers the records at 0, 300, ..., 1800 s after 08:00, seven in all, with
        // both ends included.
        assertEquals(listOf("7 from ${daytime[0].time}"), web.answers { emit -> LogicalApi.getTimeLineWithHistory(start, start + 1800, object : IWebTimeLineResult {
            override fun timelineResult(list: List<HistoryDataBean>) = emit("${list.size} from ${list[0].time}")
            override fun serviceError(message: String) = emit("error($message)")
        }) })
    }

    @Test
    fun goMoreAuthorizationKeyIsRefused() {
        web.signIn()
        // The server refuses the GoMore key with code 403.
        assertEquals(listOf("error(403)"), web.answers { emit -> LogicalApi.goMoreAuthorizationKey("client", "secret", object : GoMoreUtils.IGomoreListener {
            override fun success() = emit("success")
            override fun error(code: Int, message: String) = emit("error($code)")
        }) })
    }

    @Test
    fun insertGomoreSleepListThenReadItBack() {
        web.signIn()
        val start = midnight(day) - 3600
        val night = GoMoreSleep().apply { date = day; sleepStart = start; sleepEnd = start + 8 * 3600; score = 80; deepMinutes = 90 }
        assertEquals(listOf("success"), web.answers { emit -> LogicalApi.insertGomoreSleepList(listOf(night), object : IWebCommonListener {
            override fun success() = emit("success")
            override fun error(code: Int, message: String) = emit("error($code)")
        }) })
        // The read-back keeps the sleep window and the deep minutes; the other minute fields come
        // back as zero.
        val kept = "$day $start-${start + 8 * 3600} 0/0/90/0"
        assertEquals(listOf(kept), web.answers { LogicalApi.getSleepFromServiceWithGomore(day, sleep(it)) })
        assertEquals(listOf("no night"), web.answers { LogicalApi.getSleepFromServiceWithGomore("2026-03-11", sleep(it)) })
        assertEquals(listOf("$kept, 2026-03-11 0-0 0/0/0/0"), web.answers { LogicalApi.getSleepDataWithGoMoreBatch(listOf(day, "2026-03-11"), sleep(it)) })
    }

    @Test
    fun otaChecksTheVersionAndDownloadsTheFirmware() {
        web.signIn()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals(listOf("true 2.1.0 fixes"), web.answers { emit ->
            OtaApi.checkCurrentVersionNeedUpdate("1.9.9", activity, ICheckOtaVersion { need, version, describe -> emit("$need $version $describe") })
        })
        // Asking with 1.9.9 reports the update and also downloads the firmware to OtaApi.fileName,
        // whose bytes must equal the server's.
        assertArrayEquals(firmware.bytes, File(FileUtil.getSDPath(activity, OtaApi.fileName)).readBytes())
        val version = { v: String, answers: Int -> web.answers(answers) { emit -> OtaApi.checkVersion(v, object : VersionCallback {
            override fun success(version: String, upgradeDescribe: String) = emit("success($version)")
            override fun error() = emit("error")
        }, activity) } }
        // Once the device version equals the server's, checkVersion errors and the need check
        // reports false with an empty version and text.
        assertEquals(listOf("error"), version("2.1.0", 1))
        assertEquals(listOf("false  "), web.answers { emit ->
            OtaApi.checkCurrentVersionNeedUpdate("2.1.0", activity, ICheckOtaVersion { need, version, describe -> emit("$need $version $describe") })
        })
        // An empty version gives no callback at all, since answers(0) idles one round, and shows
        // the missing-parameter toast instead.
        assertEquals(emptyList<String>(), version("", 0))
        assertEquals(activity.getString(com.lm.sdk.R.string.missing_parameter), ShadowToast.getTextOfLatestToast())
    }
}
