/*
 * If a connect promise is still pending, rejects it with BLE_CONNECT_TIMEOUT and clears the field;
 * with none pending it does nothing.
 */
package expo.modules.veepooring

import expo.modules.kotlin.exception.CodedException

internal class ConnectTimeoutRunnable(private val module: VeepooRingModule) : Runnable {
  override fun run() {
    if (module.pendingConnect != null) {
      module.pendingConnect?.reject(CodedException("BLE_CONNECT_TIMEOUT", "连接超时：请确认戒指有电、戴在手上且靠近手机后重试", null))
      module.pendingConnect = null
    }
  }
}
