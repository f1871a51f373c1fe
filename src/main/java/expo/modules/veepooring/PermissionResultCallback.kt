/*
 * Reduces a permission request result to one boolean, resolving true only when every requested
 * permission is GRANTED.
 */
package expo.modules.veepooring

import expo.modules.interfaces.permissions.PermissionsResponse
import expo.modules.interfaces.permissions.PermissionsResponseListener
import expo.modules.interfaces.permissions.PermissionsStatus
import expo.modules.kotlin.Promise

internal class PermissionResultCallback(private val promise: Promise) : PermissionsResponseListener {
  override fun onResult(result: Map<String, PermissionsResponse>) {
    // An empty result map resolves true, because all() holds for no elements.
    val all = result.values.all { it.status == PermissionsStatus.GRANTED }
    promise.resolve(all)
  }
}
