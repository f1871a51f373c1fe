/*
 * Singleton whose invoke returns E_2.m called with the primitive Java class of Int.
 */
package app.welnevex.ring

import de.a_2
import ee.E_2
import le.n_2

object IntTypeProviderM0 : a_2<n_2> {
    override fun invoke(): n_2 {
        return E_2.m(Int::class.java)
    }
}
