/*
 * Runs the SDK's web-service calls against a StandInServer started with a fixed key and one
 * Firmware. It prints each listener's answers and then the server's new log entries. WebJobs.run
 * starts the server, points the SDK's base URL at it and runs Jobs, and use closes the server
 * afterwards. Jobs.run keeps a fixed order: account first, since the token that createToken stores
 * is what history() saves and restores, then the history upload, queries, measurement, goMore()
 * and OTA. Every call goes through job(), which waits on a CountDownLatch that answer() counts
 * down.
 */
package example.sdk

import android.app.Activity
import com.lm.sdk.DataApi
import com.lm.sdk.LogicalApi
import com.lm.sdk.OtaApi
import com.lm.sdk.inter.ICheckOtaVersion
import com.lm.sdk.inter.ICreateToken
import com.lm.sdk.inter.IWebBloodPressureAndSugarResult
import com.lm.sdk.inter.IWebCommonListener
import com.lm.sdk.inter.IWebFirmwareListResult
import com.lm.sdk.inter.IWebHistoryResult
import com.lm.sdk.inter.IWebLastTimeResult
import com.lm.sdk.inter.IWebSleepResult
import com.lm.sdk.inter.IWebStepResult
import com.lm.sdk.inter.IWebTimeLineResult
import com.lm.sdk.inter.VersionCallback
import com.lm.sdk.library.AppConfig
import com.lm.sdk.library.constant.Constant
import com.lm.sdk.library.http.ServerAPIClient
import com.lm.sdk.library.utils.PreferencesUtils
import com.lm.sdk.mode.FirmwareBean
import com.lm.sdk.mode.GoMoreSleep
import com.lm.sdk.mode.HistoryDataBean
import com.lm.sdk.mode.Sleep2thBean
import com.lm.sdk.utils.FileUtil
import com.lm.sdk.utils.GoMoreUtils
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import standin.server.Firmware
import standin.server.StandInServer
import java.io.File
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The web part of the SDK example: starts the stand-in web service, points the SDK at it and runs
 * each web-service call, printing what its listener receives (and what the server did with it).
 */
object WebJobs {
    /**
     * The server is started with this key; createToken is called once with it and once with
     * "wrong-key".
     */
    private const val KEY = "example-api-key"
    /**
     * The device address on every inserted and queried record and on both blood-pressure calls.
     */
    private const val MAC = "C0:11:22:33:44:55"
    private val ZONE = ZoneOffset.ofHours(8) // the service's zone, in which the SDK reads dates

    fun run(host: SdkHost) {
        // 4096 bytes where byte i is i*7 cut to 8 bits, so byte 40 is 280, which becomes 24. The
        // OTA step compares the downloaded file with these bytes.
        val firmware = Firmware("phy", "1.2.0", "ring-1.2.0.hex16", ByteArray(4096) { (it * 7).toByte() }, "steadier sleep staging")
        StandInServer(KEY, firmware).start().use { server ->
            System.setProperty(AppConfig.BASE_URL_PROPERTY, server.baseUrl)
            ServerAPIClient.SERVER_URL = AppConfig.getBaseUrl()
            host.print("web: stand-in server at ${server.baseUrl}")
            Jobs(host, server, firmware).run()
        }
    }

    private class Jobs(val host: SdkHost, val server: StandInServer, val firmware: Firmware) {
        /**
         * Index of the next server.log entry to print; job() advances it so each entry prints
         * once.
         */
        private var seen = 0
        /**
         * Yesterday as a date in ZONE, fixed when Jobs is built.
         */
        private val night = LocalDate.now(ZONE).minusDays(1)
        /**
         * Midnight at the start of night in epoch seconds at UTC+8. The records, the timeline
         * window and the inserted night are all offsets from it.
         */
        private val nightStart = night.atStartOfDay().toEpochSecond(ZONE)

        fun run() {
            account()
            history()
            queries()
            measurement()
            goMore()
            ota()
        }

        /**
         * Order matters: firmwareList runs with no token yet, then a wrong key, then the right
         * one.
         */
        private fun account() {
            job("firmwareList(\"phy\") before any token") { done -> LogicalApi.firmwareList("phy", firmwareListener(done)) }
            job("createToken(wrong key, \"ann\")") { done -> LogicalApi.createToken("wrong-key", "ann", tokenListener(done)) }
            job("createToken(key, \"ann\")") { done -> LogicalApi.createToken(KEY, "ann", tokenListener(done)) }
        }

        private fun history() {
            // records() gives 253 rows: 21 hours at 300 s is 252 steps, plus the first row.
            DataApi.instance.insertBatch(records())
            // The window's ends are exactly the first and last times of records().
            val stored = DataApi.instance.queryHistoryData(nightStart - 2 * 3600, nightStart + 19 * 3600, MAC)
            host.print("web: ${stored.size} history records of $night stored on the phone")
            // Keeps the issued token so it can be restored after the upload made with
            // "expired-token".
            val token = PreferencesUtils.getString(Constant.TOKEN)
            LogicalApi.setToken("expired-token")
            job("setToken(\"expired-token\"); updateHistoryDataToServer(${stored.size} records)") { done ->
                LogicalApi.updateHistoryDataToServer(MAC, stored, historyListener(done))
            }
            // The error table is counted after each upload, so the two lines show what each upload
            // left there.
            host.print("  error table now holds ${DataApi.instance.queryHistoryErrorAllData().size} records")
            LogicalApi.setToken(token)
            job("setToken(the issued token); updateHistoryDataToServer(no new records)") { done ->
                LogicalApi.updateHistoryDataToServer(MAC, emptyList(), historyListener(done))
            }
            host.print("  error table now holds ${DataApi.instance.queryHistoryErrorAllData().size} records")
        }

        private fun queries() {
            job("loadUserLatestHistory") { done ->
                LogicalApi.loadUserLatestHistory(object : IWebLastTimeResult {
                    override fun userLastHistoryTime(time: Long) = answer(done, "userLastHistoryTime($time)")
                    override fun error(message: String) = answer(done, "error($message)")
                })
            }
            job("firmwareList(\"phy\")") { done -> LogicalApi.firmwareList("phy", firmwareListener(done)) }
            job("getSleepDataFromService(\"$night\")") { done -> LogicalApi.getSleepDataFromService(night.toString(), sleepListener(done)) }
            job("getSleepDataBatchFromService([${night.minusDays(1)}, $night])") { done ->
                LogicalApi.getSleepDataBatchFromService(listOf(night.minusDays(1).toString(), night.toString()), sleepListener(done))
            }
            job("getCurrentSteps") { done ->
                LogicalApi.getCurrentSteps(object : IWebStepResult {
                    override fun getCurrentSteps(steps: Double?) = answer(done, "getCurrentSteps($steps)")
                    override fun error(message: String) = answer(done, "error($message)")
                })
            }
            // 12:00 of night at UTC+8; the timeline window is one hour.
            val noon = nightStart + 12 * 3600
            job("getTimeLineWithHistory($night 12:00, 13:00)") { done ->
                LogicalApi.getTimeLineWithHistory(noon, noon + 3600, object : IWebTimeLineResult {
                    // Heart rates print in the returned order, and stepCount is summed over all
                    // returned records.
                    override fun timelineResult(list: List<HistoryDataBean>) = answer(done,
                        "timelineResult(${list.size} records, heart rates ${list.map { it.heartRate }}, steps ${list.sumOf { it.stepCount }})")
                    override fun serviceError(message: String) = answer(done, "serviceError($message)")
                })
            }
        }

        private fun measurement() {
            // 64 samples of 2000 + 600·sin(0.8·i), cut to Int. Sample 0 is 2000, and sample 1 is
            // 2000 + 430.4, which gives 2430.
            val wave = (0 until 64).joinToString(",") { (2000 + 600 * Math.sin(it * 0.8)).toInt().toString() }
            // With answers = 2, job() waits for two listener calls on this one request; the
            // 3-sample call below waits for one.
            job("getBloodPressureOrSugar($MAC, 64-sample wave)", 2) { done -> LogicalApi.getBloodPressureOrSugar(MAC, wave, "$night 12:30:00", measureListener(done)) }
            job("getBloodPressureOrSugar($MAC, 3 samples)") { done -> LogicalApi.getBloodPressureOrSugar(MAC, "2000,2010,1990", "$night 12:31:00", measureListener(done)) }
        }

        private fun goMore() {
            job("goMoreAuthorizationKey(\"client\", \"secret\")") { done ->
                LogicalApi.goMoreAuthorizationKey("client", "secret", object : GoMoreUtils.IGomoreListener {
                    override fun success() = answer(done, "success")
                    override fun error(code: Int, message: String) = answer(done, "error($code, $message)")
                })
            }
            // One night from 22:00 before night (nightStart − 7200) to 07:00, with score 81 and 96
            // deep minutes.
            val nights = listOf(GoMoreSleep().apply {
                date = night.toString()
                sleepStart = nightStart - 7200
                sleepEnd = nightStart + 7 * 3600
                score = 81
                deepMinutes = 96
            })
            job("insertGomoreSleepList(1 night of $night)") { done ->
                LogicalApi.insertGomoreSleepList(nights, object : IWebCommonListener {
                    override fun success() = answer(done, "success")
                    override fun error(code: Int, message: String) = answer(done, "error($code, $message)")
                })
            }
            job("getSleepFromServiceWithGomore(\"$night\")") { done -> LogicalApi.getSleepFromServiceWithGomore(night.toString(), sleepListener(done)) }
            // The batch includes night + 1, which is today in ZONE.
            job("getSleepDataWithGoMoreBatch([$night, ${night.plusDays(1)}])") { done ->
                LogicalApi.getSleepDataWithGoMoreBatch(listOf(night.toString(), night.plusDays(1).toString()), sleepListener(done))
            }
        }

        private fun ota() {
            // A started Activity is passed to the OtaApi calls and to FileUtil.getSDPath.
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            host.print("web: OtaApi.checkVersion(\"\") (an empty version)")
            // Called outside job(), so its latch is never awaited. Only 10 ms pass, and the
            // printed line is the latest toast's text, not a callback.
            OtaApi.checkVersion("", versionListener(CountDownLatch(1)), activity)
            host.pass(10)
            host.print("  toast: ${ShadowToast.getTextOfLatestToast()}")
            job("OtaApi.checkCurrentVersionNeedUpdate(\"1.0.3\")") { done ->
                OtaApi.checkCurrentVersionNeedUpdate("1.0.3", activity, ICheckOtaVersion { needUpdate, version, describe ->
                    answer(done, "checkVersionResult($needUpdate, $version, $describe)")
                })
            }
            // Read after the 1.0.3 check returns; its length and bytes are compared with the 4096
            // bytes given to the server.
            val file = File(FileUtil.getSDPath(activity, OtaApi.fileName))
            host.print("  downloaded ${file.name}: ${file.length()} bytes, same as the server's: ${file.readBytes().contentEquals(firmware.bytes)}")
            // 1.2.0 equals the version of the server's firmware.
            job("OtaApi.checkCurrentVersionNeedUpdate(\"1.2.0\") (up to date)") { done ->
                OtaApi.checkCurrentVersionNeedUpdate("1.2.0", activity, ICheckOtaVersion { needUpdate, version, describe ->
                    answer(done, "checkVersionResult($needUpdate, \"$version\", \"$describe\")")
                })
            }
        }

        /** Prints the call, runs it and lets time pass until its listener answered [answers] times. */
        private fun job(title: String, answers: Int = 1, call: (CountDownLatch) -> Unit) {
            host.print("web: $title")
            val done = CountDownLatch(answers)
            call(done)
            // The deadline is 20 s of wall time, not looper time.
            val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
            // Each turn runs main-looper work due within 10 ms, then sleeps 5 ms of real time.
            // Answers posted to the looper and answers from other threads both get a chance, and
            // the loop ends when the latch reaches zero or the deadline passes.
            while (done.count > 0 && System.nanoTime() < deadline) {
                host.pass(10)
                Thread.sleep(5)
            }
            // A missing answer is printed, not thrown, so the remaining jobs still run.
            if (done.count > 0) host.print("  (no answer)")
            // Prints every entry logged since the previous job's print, which can include late
            // entries from an earlier call.
            while (seen < server.log.size) host.print("  server: ${server.log[seen++]}")
        }

        private fun answer(done: CountDownLatch, line: String) {
            host.print("  -> $line")
            // countDown at zero has no effect, so an extra callback prints but does not change any
            // waiting.
            done.countDown()
        }

        private fun tokenListener(done: CountDownLatch) = object : ICreateToken {
            // Reports whether PreferencesUtils holds a value under Constant.TOKEN at the moment
            // success is called.
            override fun getTokenSuccess() = answer(done, "getTokenSuccess (token stored: ${PreferencesUtils.getString(Constant.TOKEN) != null})")
            override fun error(message: String) = answer(done, "error($message)")
        }

        private fun historyListener(done: CountDownLatch) = object : IWebHistoryResult {
            override fun updateHistoryFinish() = answer(done, "updateHistoryFinish")
            override fun serviceError(message: String) = answer(done, "serviceError($message)")
        }

        private fun firmwareListener(done: CountDownLatch) = object : IWebFirmwareListResult {
            override fun firmwareListResult(list: List<FirmwareBean>) = answer(done, "firmwareListResult(${list.size} entries)" +
                list.joinToString("") { "\n     ${it.platform} ${it.version}: ${it.fileName}, ${it.size} bytes at ${it.download}, \"${it.upgradeDescribe}\"" })
            override fun serviceError(message: String) = answer(done, "serviceError($message)")
        }

        private fun sleepListener(done: CountDownLatch) = object : IWebSleepResult {
            // A null bean prints "no night".
            override fun sleepDataSuccess(sleep: Sleep2thBean?) = answer(done, "sleepDataSuccess(${sleep?.let { describe(it) } ?: "no night"})")
            override fun sleepDataBatchSuccess(sleeps: List<Sleep2thBean>) = answer(done, "sleepDataBatchSuccess(${sleeps.size} days)" +
                sleeps.joinToString("") { "\n     " + describe(it) })
            override fun error(message: String) = answer(done, "error($message)")
        }

        private fun describe(sleep: Sleep2thBean): String {
            // LocalDateTime.toString drops zero seconds, so 07:00:00 prints as "07:00", and the T
            // between date and time becomes a space.
            val clock = { seconds: Long -> java.time.Instant.ofEpochSecond(seconds).atOffset(ZONE).toLocalDateTime().toString().replace('T', ' ') }
            // A startTime of 0 is printed as a day without sleep, with no end time or stage
            // minutes.
            return if (sleep.startTime == 0L) "${sleep.date}: no sleep" else "${sleep.date}: ${clock(sleep.startTime)} to ${clock(sleep.endTime)}, " +
                "awake ${sleep.awakeMinutes} m, light ${sleep.lightMinutes} m, deep ${sleep.deepMinutes} m, REM ${sleep.remMinutes} m"
        }

        private fun measureListener(done: CountDownLatch) = object : IWebBloodPressureAndSugarResult {
            override fun bloodPressureResult(dbp: String, sbp: String) = answer(done, "bloodPressureResult(dbp $dbp, sbp $sbp)")
            override fun bloodSugarResult(bloodSugar: String) = answer(done, "bloodSugarResult($bloodSugar mmol/L)")
            override fun serviceError(message: String) = answer(done, "serviceError($message)")
        }

        private fun versionListener(done: CountDownLatch) = object : VersionCallback {
            override fun success(version: String, upgradeDescribe: String) = answer(done, "success(\"$version\", \"$upgradeDescribe\")")
            override fun error() = answer(done, "error")
        }

        /**
         * A day of ring history every 5 minutes: the night from 22:00 before [night] to 07:00
         * (awake, then light, deep, light, REM in turn, awake again), then the day to 19:00 with steps.
         */
        private fun records(): List<HistoryDataBean> {
            val list = mutableListOf<HistoryDataBean>()
            var time = nightStart - 2 * 3600
            var i = 0
            // The end is inclusive, so 19:00 is the last record.
            while (time <= nightStart + 19 * 3600) {
                // Asleep runs from 10 minutes after 22:00 to 10 minutes before 07:00, both ends
                // included: 22:10 to 06:50.
                val asleep = time in (nightStart - 2 * 3600 + 600)..(nightStart + 7 * 3600 - 600)
                list += HistoryDataBean().apply {
                    mac = MAC
                    this.time = time
                    timeZone = 8
                    // After 07:00 the type is 0, while 07:00 itself lies outside asleep and is 1.
                    // While asleep, each stage holds for 6 records (30 minutes) in the order 2, 3,
                    // 2, 4. Record 2 at 22:10 gives (2/6)%4 = 0, stage 2, and record 6 gives stage
                    // 3.
                    sleepType = if (time > nightStart + 7 * 3600) 0 else if (asleep) intArrayOf(2, 3, 2, 4)[(i / 6) % 4] else 1
                    // Any sleepType above 0, the night's awake records included, takes 52 to 57;
                    // the day takes 70 to 84.
                    heartRate = if (sleepType > 0) 52 + i % 6 else 70 + i % 15
                    bloodOxygen = 96 + i % 3
                    // Steps appear only in the day, from 40 to 100 in tens.
                    stepCount = if (sleepType > 0) 0 else 40 + (i % 7) * 10
                }
                time += 300
                i++
            }
            return list
        }
    }
}
