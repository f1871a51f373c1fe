/*
 * Rejects the Promise at args[0] with ANDROID_NO_ECG; an empty array or a non-Promise first
 * element throws instead.
 */
package expo.modules.veepooring

import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException

internal class NoEcgArgsHandler : (Array<Any?>) -> Unit {
  override fun invoke(args: Array<Any?>) {
    (args[0] as Promise).reject(CodedException(
      "ANDROID_NO_ECG",
      "ECG 依赖厂商私有协议（iOS 端支持）；Android 标准蓝牙无 ECG 服务，绝不伪造数据",
      null
    ))
  }
}
