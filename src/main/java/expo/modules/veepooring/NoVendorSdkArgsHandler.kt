/*
 * Rejects the Promise at args[0] with ANDROID_NO_VENDOR_SDK; an empty array or a non-Promise first
 * element throws instead.
 */
package expo.modules.veepooring

import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException

internal class NoVendorSdkArgsHandler : (Array<Any?>) -> Unit {
  override fun invoke(args: Array<Any?>) {
    (args[0] as Promise).reject(CodedException(
      "ANDROID_NO_VENDOR_SDK",
      "Android 端暂不支持历史数据聚合读取（需厂商私有协议），实时测量与电量均正常",
      null
    ))
  }
}
