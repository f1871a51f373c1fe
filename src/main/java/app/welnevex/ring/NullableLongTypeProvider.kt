/*
 * Singleton whose invoke returns the reflected KType of nullable Long.
 */
package app.welnevex.ring

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object NullableLongTypeProvider : () -> KType {
    override fun invoke(): KType {
        return typeOf<Long?>()
    }
}
