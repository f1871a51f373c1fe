/*
 * Filters BLE scan results while the module is scanning and sends each new matching ring to JS as
 * an onScanResult event with its address, name and RSSI.
 */
package expo.modules.veepooring

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult

class RingScanCallback(private val module: VeepooRingModule) : ScanCallback() {
  override fun onScanResult(callbackType: Int, result: ScanResult) {
    if (!module.scanning) return
    // Reading the name can throw SecurityException when Bluetooth permission is missing; that
    // counts as no name, so the result is dropped.
    val name = try { result.device.name } catch (e: SecurityException) { null }
    val scanRecord = result.scanRecord?.bytes
    if (name.isNullOrBlank()) return
    if (!module.matchDevice(name, scanRecord)) return
    // Each address is reported only once
    if (!module.foundAddresses.add(result.device.address)) return
    module.sendEvent("onScanResult", mapOf(
      "address" to result.device.address,
      "name" to name,
      "rssi" to result.rssi,
    ))
  }
}
