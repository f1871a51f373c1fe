/*
 * Singleton whose invoke returns E_2.e called with the boxed Java class of Long.
 */
package app.welnevex.ring

import de.a_2
import ee.E_2
import le.n_2

object LongTypeProviderO0 : a_2<n_2> {
    override fun invoke(): n_2 {
        return E_2.e(Long::class.javaObjectType)
    }
}
