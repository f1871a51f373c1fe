/*
 * Turns the SDK's heart-measurement callbacks into onMeasurement events. Every positive reading is
 * sent at once and also kept in a field; success then sends one summary built from the last
 * positive values. Success, stopHeart and error each clear the module's isMeasuring flag, which
 * marks the measurement as ended.
 */
package app.welnevex.ring

import com.lm.sdk.lmApiInter.IHeartListenerLite

internal class HeartRateListener(
    private val module: WelnevexRingModule
) : IHeartListenerLite {

    /**
     * Readings of zero or below never overwrite these, so the summary holds the last positive
     * value of each reading.
     */
    private var heartRate = 0
    private var hrvValue = 0
    private var stressValue = 0
    private var temperature = 0
    /**
     * Starts at -1 so the first progress of 0 is not taken for the 0 that follows a 100.
     */
    private var lastProgress = -1

    override fun resultData(heart: Int, hrv: Int, yali: Int, temp: Int) {
        android.util.Log.d(
            "WelnevexRingModule",
            "heart resultData: heart=$heart hrv=$hrv yali=$yali temp=$temp"
        )
        if (heart > 0) heartRate = heart
        if (hrv > 0) hrvValue = hrv
        if (yali > 0) stressValue = yali
        if (temp > 0) temperature = temp
        // Each reading is sent as its own event; the heart-rate event also carries the hrv value
        // of the same callback.
        if (heart > 0) {
            module.sendEvent("onMeasurement", module.buildValueResultFor("heartRate", heart, hrv, 0))
        }
        if (hrv > 0) {
            module.sendEvent("onMeasurement", module.buildValueResultFor("hrv", hrv, 0, 0))
        }
        if (yali > 0) {
            module.sendEvent("onMeasurement", module.buildValueResultFor("stress", yali, 0, 0))
        }
        if (temp > 0) {
            // 体温回调值为实测值×100（3675 = 36.75℃），先除以 100 再发出
            module.sendEvent(
                "onMeasurement",
                module.buildValueResultFor("temperature", temp / 100.0, 0, 0)
            )
        }
    }

    override fun waveformData(err: Int, len: Int, data: String?, results: List<*>?) {
    }

    override fun rriData(err: Int, rrCount: Int, data: String?) {
    }

    override fun progress(progress: Int) {
        // A 0 that comes right after 100 is dropped. For the sequence 90, 100, 0 only 90 and 100
        // are sent, and lastProgress stays 100.
        if (lastProgress == 100 && progress == 0) {
            return
        }
        lastProgress = progress
        module.sendEvent(
            "onMeasurement",
            module.buildValueResultFor("progress:heartRate", progress.toDouble(), 0, progress)
        )
    }

    /**
     * The summary passes the stored temperature as kept, not divided by 100 as in the live event.
     */
    override fun success() {
        module.isMeasuring = false
        module.sendEvent(
            "onMeasurement",
            module.buildMeasureResultFor(
                "heartRate", heartRate, hrvValue, stressValue, temperature
            )
        )
    }

    override fun stopHeart() {
        module.isMeasuring = false
    }

    override fun error(code: Int, message: String?) {
        module.isMeasuring = false
        android.util.Log.w(
            "WelnevexRingModule",
            "measureHeartRate error code=$code msg=$message"
        )
        // Code 0 sends an extra "wearing" event with value 0 before the error event; every other
        // code sends only the error.
        if (code == 0) {
            // 戒指未佩戴
            module.sendEvent("onMeasurement", module.buildValueResultFor("wearing", 0, 0, 0))
        }
        module.sendEvent("onMeasurement", module.buildErrorResultFor("heartRate", code, message))
    }
}
