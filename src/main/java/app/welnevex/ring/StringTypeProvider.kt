/*
 * Singleton whose invoke returns the reflected KType of String.
 */
package app.welnevex.ring

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object StringTypeProvider : () -> KType {
    override fun invoke(): KType {
        return typeOf<String>()
    }
}
