/*
 * Returns the reflected KType of ArrayList<String>, keeping its String type argument.
 */
package expo.modules.veepooring

import kotlin.reflect.KType
import kotlin.reflect.typeOf

internal object ArrayListStringTypeProvider : () -> KType {
  override fun invoke(): KType = typeOf<ArrayList<String>>()
}
