/*
 * Settles the wearing check as INDETERMINATE with the same done flag, handler and promise that
 * HeartWornListener uses.
 */
package app.welnevex.ring

import expo.modules.kotlin.Promise
import android.os.Handler
import java.util.concurrent.atomic.AtomicBoolean

internal class IndeterminateTask(
    private val done: AtomicBoolean,
    private val handler: Handler,
    private val module: WelnevexRingModule,
    private val promise: Promise
) : Runnable {

    override fun run() {
        module.completeWearingCheck(
            done, handler, promise, false, 0, "INDETERMINATE"
        )
    }
}
