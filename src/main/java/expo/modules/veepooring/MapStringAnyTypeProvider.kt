/*
 * Returns the reflected KType of Map<String, Any>, with non-null Any values.
 */
package expo.modules.veepooring

import kotlin.reflect.KType
import kotlin.reflect.typeOf

internal object MapStringAnyTypeProvider : () -> KType {
  override fun invoke(): KType = typeOf<Map<String, Any>>()
}
