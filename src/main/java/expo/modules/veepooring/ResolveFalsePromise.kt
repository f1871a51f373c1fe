/*
 * Ignores the options and always resolves the promise with false.
 */
package expo.modules.veepooring

import expo.modules.kotlin.Promise

class ResolveFalsePromise:(Array<Any?>, Promise) -> Unit {
    /**
     * An empty array or a non-map first element throws before resolve runs.
     */
    override fun invoke(args: Array<Any?>, promise: Promise) {
        // The first argument has to be an options map; its content is not used.
        args[0] as Map<*, *>?
        promise.resolve(false)
    }
}
