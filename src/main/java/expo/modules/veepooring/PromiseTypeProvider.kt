/*
 * Function object that returns the reflected KType of Promise when invoked.
 */
package expo.modules.veepooring

import expo.modules.kotlin.Promise
import kotlin.reflect.KType
import kotlin.reflect.typeOf

internal object PromiseTypeProvider : () -> KType {
  override fun invoke(): KType = typeOf<Promise>()
}
