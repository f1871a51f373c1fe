/*
 * Sends the temperature summary 3000 ms after the last testing callback if neither resultData nor
 * error has ended the measurement first.
 */
package app.welnevex.ring

internal class TemperatureDelayedReadTask(
    private val module: WelnevexRingModule,
    private val listener: TemperatureListener
) : Runnable {

    override fun run() {
        module.measureTimeout = null
        // isMeasuring already false means the measurement ended some other way, so no second
        // summary is sent.
        if (!module.isMeasuring) return
        module.isMeasuring = false
        module.sendEvent(
            "onMeasurement",
            module.buildMeasureResultFor(
                "temperature", 0, 0, 0, listener.lastTemperature
            )
        )
    }
}
