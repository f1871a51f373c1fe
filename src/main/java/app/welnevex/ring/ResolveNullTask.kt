/*
 * Delayed task that clears the module's isFindRingFeedback flag and then resolves its own promise
 * with null.
 */
package app.welnevex.ring

import expo.modules.kotlin.Promise

internal class ResolveNullTask(
    private val module: WelnevexRingModule,
    private val promise: Promise
) : Runnable {

    override fun run() {
        // The flag is reset before resolve runs, so code that reacts to the resolution already
        // sees it as false.
        module.isFindRingFeedback = false
        promise.resolve(null)
    }
}
