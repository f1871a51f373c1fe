/*
 * Sends the capability info from every bind, connect and refresh callback to
 * module.applyCapabilities. All three events are handled the same way, so the capability state
 * follows whichever of them arrived most recently.
 */
package app.welnevex.ring

import com.lm.sdk.lmApiInter.IBindConnectRefreshListenerLite
import com.lm.sdk.mode.SystemControlLiteBean

internal class BindRefreshListener(
    private val module: WelnevexRingModule
) : IBindConnectRefreshListenerLite {

    override fun appBind(info: SystemControlLiteBean) {
        module.applyCapabilities(info)
    }

    override fun appConnect(info: SystemControlLiteBean) {
        module.applyCapabilities(info)
    }

    override fun appRefresh(info: SystemControlLiteBean) {
        module.applyCapabilities(info)
    }
}
