/*
 * Rejects the pending capability query when its command timeout fires.
 */
package app.welnevex.ring

internal class RingCmdTimeoutTask(
    private val module: WelnevexRingModule
) : Runnable {

    override fun run() {
        module.capsPromise?.reject("ERR_RING_CMD_TIMEOUT", "查询设备能力超时", null)
        // After this the promise field is null, so a capability reply that arrives late has
        // nothing to settle.
        module.capsPromise = null
    }
}
