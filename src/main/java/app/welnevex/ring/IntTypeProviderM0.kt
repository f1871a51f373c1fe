/*
 * Singleton whose invoke returns the reflected KType of Int.
 */
package app.welnevex.ring

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object IntTypeProviderM0 : () -> KType {
    override fun invoke(): KType {
        return typeOf<Int>()
    }
}
