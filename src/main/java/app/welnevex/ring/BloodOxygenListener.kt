/*
 * Turns the SDK's blood-oxygen callbacks into onMeasurement events. Live readings are sent at once
 * with progress 100 and kept as the last positive values, and success sends a summary with the
 * blood oxygen value as an extra argument. Success, stopQ2 and error each clear isMeasuring.
 */
package app.welnevex.ring

import com.lm.sdk.lmApiInter.IBloodOxygenListenerLite

internal class BloodOxygenListener(
    private val module: WelnevexRingModule
) : IBloodOxygenListenerLite {

    /**
     * Readings of zero or below are ignored, so each field holds the last positive value seen.
     */
    private var heartRate = 0
    private var bloodOxygen = 0
    private var temperature = 0
    private var lastProgress = -1

    override fun resultData(heart: Int, q2: Int, temp: Int) {
        android.util.Log.d(
            "WelnevexRingModule",
            "q2 resultData: heart=$heart q2=$q2 temp=$temp"
        )
        if (q2 > 0) bloodOxygen = q2
        if (heart > 0) heartRate = heart
        if (temp > 0) temperature = temp
        // Each positive reading is sent separately, always with 100 as the progress argument.
        if (q2 > 0) {
            module.sendEvent(
                "onMeasurement",
                module.buildValueResultFor("bloodOxygen", q2, 0, 100)
            )
        }
        if (heart > 0) {
            module.sendEvent(
                "onMeasurement",
                module.buildValueResultFor("heartRate", heart, 0, 100)
            )
        }
        if (temp > 0) {
            // 体温回调值为实测值×100（3675 = 36.75℃），先除以 100 再发出
            module.sendEvent(
                "onMeasurement",
                module.buildValueResultFor("temperature", temp / 100.0, 0, 100)
            )
        }
    }

    override fun waveformData(err: Int, len: Int, data: String?, results: List<*>?) {
    }

    override fun progress(progress: Int) {
        // Drops a 0 that follows 100, so a measurement that has just finished does not report its
        // progress falling back to 0.
        if (lastProgress == 100 && progress == 0) {
            return
        }
        lastProgress = progress
        module.sendEvent(
            "onMeasurement",
            module.buildValueResultFor("progress:bloodOxygen", progress.toDouble(), 0, progress)
        )
    }

    override fun success() {
        module.isMeasuring = false
        // No hrv or stress is measured here, so their two slots are 0 and bloodOxygen goes in the
        // extra last argument.
        module.sendEvent(
            "onMeasurement",
            module.buildMeasureResultFor(
                "bloodOxygen", heartRate, 0, 0, temperature, bloodOxygen
            )
        )
    }

    override fun stopQ2() {
        module.isMeasuring = false
    }

    override fun error(code: Int, message: String?) {
        module.isMeasuring = false
        android.util.Log.w(
            "WelnevexRingModule",
            "measureBloodOxygen error code=$code msg=$message"
        )
        // Code 0 also sends a "wearing" event with value 0 before the error event.
        if (code == 0) {
            // 戒指未佩戴
            module.sendEvent("onMeasurement", module.buildValueResultFor("wearing", 0, 0, 0))
        }
        module.sendEvent("onMeasurement", module.buildErrorResultFor("bloodOxygen", code, message))
    }
}
