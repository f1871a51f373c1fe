/*
 * Rejects the pending battery query once its timeout fires.
 */
package app.welnevex.ring

internal class BatteryTimeoutTask(
    private val module: WelnevexRingModule
) : Runnable {

    override fun run() {
        module.batteryPromise?.reject("ERR_RING_BATTERY_TIMEOUT", "查询电量超时", null)
        // The promise is cleared, so a battery reply that arrives late finds null in
        // BatteryListener and is dropped.
        module.batteryPromise = null
    }
}
