/*
 * Completes a pending battery query on the module when the ring reports its battery level. It
 * cancels the module's battery timeout and clears the promise, so only one of this callback and
 * BatteryTimeoutTask ever settles a given query.
 */
package app.welnevex.ring

import com.lm.sdk.lmApiInter.IBatteryListenerLite

internal class BatteryListener(
    private val module: WelnevexRingModule
) : IBatteryListenerLite {

    override fun battery(status: Int, battery: Int) {
        // Only status 0 completes the query; any other status leaves both the promise and the
        // timeout pending.
        if (status == 0) {
            module.batteryTimeout?.let {
                module.handler.removeCallbacks(it)
            }
            // The timeout is cancelled before the promise is settled, so BatteryTimeoutTask cannot
            // also reject a query that this callback has already answered.
            module.batteryTimeout = null
            module.batteryPromise?.resolve(battery)
            // Clearing the promise means a repeated battery report finds null and settles nothing.
            module.batteryPromise = null
        }
    }

    /**
     * Pushed battery updates are ignored; only query replies reach battery above.
     */
    override fun battery_push(status: Int, battery: Int) {
    }
}
