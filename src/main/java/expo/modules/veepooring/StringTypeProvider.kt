/*
 * Function object that returns the reflected KType of non-null String.
 */
package expo.modules.veepooring

import kotlin.reflect.KType
import kotlin.reflect.typeOf

internal object StringTypeProvider : () -> KType {
  override fun invoke(): KType = typeOf<String>()
}
