/*
 * Collects records read from the ring's history into module.historyBuffer and settles
 * module.historyPromise. Each record restarts the module's history watchdog, and success,
 * noNewDataAvailable and error each cancel it before settling the promise once and clearing it.
 */
package app.welnevex.ring

import com.lm.sdk.lmApiInter.IHistoryListenerLite
import com.lm.sdk.mode.HistoryDataBean

internal class HistoryListener(
    private val module: WelnevexRingModule
) : IHistoryListenerLite {

    override fun progress(progress: Double, bean: HistoryDataBean?) {
        // A null bean adds nothing and does not restart the watchdog.
        if (bean != null) {
            module.historyBuffer.add(
                mapOf(
                    "time" to bean.getTime(),
                    "stepCount" to bean.getStepCount(),
                    "heartRate" to bean.getHeartRate(),
                    "bloodOxygen" to bean.getBloodOxygen(),
                    "heartRateVariability" to bean.getHeartRateVariability(),
                    "stressIndex" to bean.getStressIndex(),
                    "temperature" to bean.getTemperature(),
                    "exerciseIntensity" to bean.getExerciseIntensity(),
                    "sleepType" to bean.getSleepType()
                )
            )
            // Restarted after each record, so the watchdog measures the gap since the last record,
            // not since the read began.
            module.restartHistoryWatchdog()
        }
    }

    override fun success() {
        module.cancelHistoryWatchdog()
        val hist = IntArray(5) // 0 无效 1 清醒 2 浅睡 3 深睡 4 REM
        // The histogram is only logged and does not change what the promise receives.
        for (item in module.historyBuffer) {
            val st = item["sleepType"]
            // A sleepType that is not an Int counts as 0.
            val t = if (st is Int) st else 0
            // Values outside 0..4, such as 5 or -1, are left out of the histogram but still count
            // in total.
            if (t in 0..4) hist[t]++
        }
        android.util.Log.d(
            "WelnevexRing",
            "sleepType histogram: total=" + module.historyBuffer.size +
            " invalid=" + hist[0] + " awake=" + hist[1] +
            " light=" + hist[2] + " deep=" + hist[3] + " rem=" + hist[4]
        )
        // The promise receives a copy of the whole buffer, holding every record gathered during
        // this read.
        module.historyPromise?.resolve(module.historyBuffer.toList())
        module.historyPromise = null
    }

    /**
     * Settles exactly like success, with whatever has been buffered so far, which may be nothing.
     */
    override fun noNewDataAvailable() {
        module.cancelHistoryWatchdog()
        android.util.Log.d(
            "WelnevexRing",
            "readHistory: noNewDataAvailable, buffered=${module.historyBuffer.size}"
        )
        module.historyPromise?.resolve(module.historyBuffer.toList())
        module.historyPromise = null
    }

    /**
     * Rejects with the SDK code in the message and drops the buffered records from this result.
     */
    override fun error(code: Int) {
        module.cancelHistoryWatchdog()
        module.historyPromise?.reject("ERR_RING_HISTORY", "历史记录读取失败(code=$code)", null)
        module.historyPromise = null
    }

    override fun clearHistory() {
    }
}
