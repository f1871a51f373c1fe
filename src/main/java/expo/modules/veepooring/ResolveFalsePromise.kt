/*
 * Ignores the options and always hands false to the promise's a.
 */
package expo.modules.veepooring

import Zb.t

class ResolveFalsePromise:(Array<Any?>, t) -> Unit {
    /**
     * An empty array or a non-map first element throws before a runs.
     */
    override fun invoke(os: Array<Any?>, promise: t) {
        // The first argument has to be an options map; its content is not used.
        os[0] as Map<*, *>?
        promise.a(false)
    }
}
