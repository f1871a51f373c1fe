/*
 * Second stage of the two-step version query started by VersionListener. It merges this reply into
 * the shared software and hardware holders, cancels the version timeout and resolves the pending
 * promise with both strings.
 */
package app.welnevex.ring

import com.lm.sdk.lmApiInter.IVersionListenerLite
import kotlin.jvm.internal.Ref

internal class VersionResultListener(
    private val hwRef: Ref.ObjectRef<String>,
    private val swRef: Ref.ObjectRef<String>,
    private val module: WelnevexRingModule
) : IVersionListenerLite {

    override fun versionResult(software: String?, hardware: String?) {
        // A non-empty hardware value always overwrites the earlier one; an empty or null value
        // keeps what the first stage stored.
        if (!hardware.isNullOrEmpty()) hwRef.element = hardware
        // Software is filled only if the first stage left it empty. For example, if the first
        // reply gave "1.2" and this one gives "1.3", the result keeps "1.2".
        if (swRef.element.isEmpty() && !software.isNullOrEmpty()) swRef.element = software
        module.versionTimeout?.let { module.handler.removeCallbacks(it) }
        // The timeout is removed before the promise is resolved, so VersionTimeoutTask cannot also
        // settle this query.
        module.versionTimeout = null
        module.versionPromise?.resolve(mapOf("software" to swRef.element, "hardware" to hwRef.element))
        // A second reply after the promise has been cleared changes the holders but resolves
        // nothing.
        module.versionPromise = null
    }
}
