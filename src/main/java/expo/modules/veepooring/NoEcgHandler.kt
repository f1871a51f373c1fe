/*
 * Two-argument handler that ignores args and always rejects the passed promise with
 * ANDROID_NO_ECG, never resolving it.
 */
package expo.modules.veepooring

import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException

internal class NoEcgHandler : (Array<Any?>, Promise) -> Unit {
  override fun invoke(args: Array<Any?>, promise: Promise) {
    promise.reject(CodedException(
      "ANDROID_NO_ECG",
      "ECG 依赖厂商私有协议（iOS 端支持）；Android 标准蓝牙无 ECG 服务，绝不伪造数据",
      null
    ))
  }
}
