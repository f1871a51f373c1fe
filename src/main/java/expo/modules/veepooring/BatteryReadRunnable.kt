/*
 * Settles a battery read: resolves with lastBattery when it is zero or more, otherwise rejects
 * with BLE_READ_TIMEOUT, so negatives mean no reading.
 */
package expo.modules.veepooring

import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException

internal class BatteryReadRunnable(private val module: VeepooRingModule, private val promise: Promise) : Runnable {
  override fun run() {
    if (module.lastBattery >= 0) promise.resolve(module.lastBattery)
    else promise.reject(CodedException("BLE_READ_TIMEOUT", "电量读取超时", null))
  }
}
