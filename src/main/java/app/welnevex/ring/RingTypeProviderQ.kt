/*
 * Singleton whose invoke returns E_2.m called with the Java class of t.
 */
package app.welnevex.ring

import Zb.t
import de.a_2
import ee.E_2
import le.n_2

object RingTypeProviderQ : a_2<n_2> {
    override fun invoke(): n_2 {
        return E_2.m(t::class.java)
    }
}
