/*
 * Two-argument handler that ignores args and always rejects the passed promise with
 * ANDROID_NO_HRV, never resolving it.
 */
package expo.modules.veepooring

import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException

internal class NoHrvHandler : (Array<Any?>, Promise) -> Unit {
  override fun invoke(args: Array<Any?>, promise: Promise) {
    promise.reject(CodedException(
      "ANDROID_NO_HRV",
      "HRV 依赖厂商私有协议（iOS 端支持）；Android 标准蓝牙无 HRV 服务，绝不伪造数据",
      null
    ))
  }
}
