/*
 * Handles temperature measurement. Each testing callback reports progress and any reading, then
 * restarts a 3000 ms delayed read. resultData or error cancels that read and ends the measurement;
 * if neither comes, TemperatureDelayedReadTask sends the summary from lastTemperature. The timeout
 * lives in module.measureTimeout and is shared with that task.
 */
package app.welnevex.ring

import com.lm.sdk.lmApiInter.ITempListenerLite

internal class TemperatureListener(
    private val module: WelnevexRingModule
) : ITempListenerLite {

    private var testingCount = 0
    /**
     * Read by TemperatureDelayedReadTask; only positive readings are kept.
     */
    var lastTemperature = 0

    private fun scheduleTemperatureRead() {
        // Cancelling the task already queued means only the latest testing callback's deadline
        // counts, so the summary fires 3000 ms after readings stop.
        module.measureTimeout?.let {
            module.handler.removeCallbacks(it)
        }
        val task = TemperatureDelayedReadTask(module, this)
        module.measureTimeout = task
        module.handler.postDelayed(task, 3000L)
    }

    override fun testing(temp: Int) {
        if (temp > 0) lastTemperature = temp
        // The count grows with each testing callback and is never reset in this listener; the
        // third call gives 30 and the eleventh caps at 100.
        testingCount++
        val prog = (testingCount * 10).coerceAtMost(100)
        module.sendEvent(
            "onMeasurement",
            module.buildValueResultFor("progress:temperature", prog.toDouble(), 0, prog)
        )
        if (temp > 0) {
            // 体温回调值为实测值×100，先除以 100 再发出
            module.sendEvent(
                "onMeasurement",
                module.buildValueResultFor("temperature", temp / 100.0, 0, prog)
            )
        }
        scheduleTemperatureRead()
    }

    /**
     * Cancels the delayed read before sending the error, so no summary follows the error.
     */
    override fun error(code: Int) {
        android.util.Log.w(
            "WelnevexRingModule",
            "measureTemperature error code=$code"
        )
        module.measureTimeout?.let { module.handler.removeCallbacks(it) }
        module.measureTimeout = null
        module.isMeasuring = false
        module.sendEvent("onMeasurement", module.buildTempErrorResult(code))
    }

    override fun resultData(temp: Int) {
        if (temp > 0) lastTemperature = temp
        // Sends temp / 100.0 even when temp is 0 or below, but only positive values update
        // lastTemperature.
        module.sendEvent(
            "onMeasurement",
            module.buildValueResultFor("temperature", temp / 100.0, 0, 100)
        )
        // The timeout is cleared and isMeasuring set false before the summary, so
        // TemperatureDelayedReadTask cannot send a second one.
        module.measureTimeout?.let { module.handler.removeCallbacks(it) }
        module.measureTimeout = null
        module.isMeasuring = false
        module.sendEvent(
            "onMeasurement",
            module.buildMeasureResultFor(
                "temperature", 0, 0, 0,
                if (temp > 0) temp else lastTemperature
            )
        )
    }
}
