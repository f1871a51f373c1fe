/*
 * Ends a version query that has run out of time. It resolves with partial results when either
 * stage already stored a string, and rejects otherwise.
 */
package app.welnevex.ring

import kotlin.jvm.internal.Ref

internal class VersionTimeoutTask(
    private val module: WelnevexRingModule,
    private val swRef: Ref.ObjectRef<String>,
    private val hwRef: Ref.ObjectRef<String>
) : Runnable {

    override fun run() {
        // The field is cleared first because this task is the timeout that has just fired; nothing
        // is left to cancel.
        module.versionTimeout = null
        // For example, software "1.2" with hardware still empty resolves as {software: "1.2",
        // hardware: ""} instead of rejecting.
        if (swRef.element.isNotEmpty() || hwRef.element.isNotEmpty()) {
            module.versionPromise?.resolve(mapOf("software" to swRef.element, "hardware" to hwRef.element))
        } else {
            module.versionPromise?.reject("ERR_RING_CMD_TIMEOUT", "查询版本超时", null)
        }
        // With the promise cleared, a VersionResultListener reply that arrives late resolves
        // nothing.
        module.versionPromise = null
    }
}
