/*
 * Singleton whose invoke returns the reflected KType of Promise.
 */
package app.welnevex.ring

import expo.modules.kotlin.Promise
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object PromiseTypeProvider : () -> KType {
    override fun invoke(): KType {
        return typeOf<Promise>()
    }
}
