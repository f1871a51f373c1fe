/*
 * Zero-argument function object returning the reflected KType of Promise on each call.
 */
package expo.modules.veepooring

import expo.modules.kotlin.Promise
import kotlin.reflect.KType
import kotlin.reflect.typeOf

internal object PromiseTypeProvider20 : () -> KType {
  override fun invoke(): KType = typeOf<Promise>()
}
