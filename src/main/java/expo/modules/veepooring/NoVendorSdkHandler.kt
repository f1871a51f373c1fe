/*
 * Two-argument handler that ignores args and always rejects the passed promise with
 * ANDROID_NO_VENDOR_SDK, never resolving it.
 */
package expo.modules.veepooring

import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException

internal class NoVendorSdkHandler : (Array<Any?>, Promise) -> Unit {
  override fun invoke(args: Array<Any?>, promise: Promise) {
    promise.reject(CodedException(
      "ANDROID_NO_VENDOR_SDK",
      "Android 端暂不支持历史数据聚合读取（需厂商私有协议），实时测量与电量均正常",
      null
    ))
  }
}
