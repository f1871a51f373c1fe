/*
 * First stage of the version query. It records this reply in holders it shares with later stages,
 * then issues GET_VERSION(false, …) whose reply VersionResultListener handles.
 */
package app.welnevex.ring

import com.lm.sdk.LmAPILite
import com.lm.sdk.lmApiInter.IVersionListenerLite
import kotlin.jvm.internal.Ref

internal class VersionListener(
    private val swRef: Ref.ObjectRef<String>,
    private val hwRef: Ref.ObjectRef<String>,
    private val module: WelnevexRingModule
) : IVersionListenerLite {

    override fun versionResult(software: String?, hardware: String?) {
        // Software is always overwritten, and null becomes "", so VersionResultListener can fill
        // it in when the first reply had none.
        swRef.element = software ?: ""
        if (!hardware.isNullOrEmpty()) hwRef.element = hardware
        // The same holder objects are passed on, so values stored here stay visible to the second
        // stage and to VersionTimeoutTask.
        LmAPILite.GET_VERSION(false, VersionResultListener(hwRef, swRef, module))
    }
}
