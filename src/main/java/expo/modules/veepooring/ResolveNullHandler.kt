/*
 * Ignores args and always resolves the passed promise with null.
 */
package expo.modules.veepooring

import expo.modules.kotlin.Promise

internal class ResolveNullHandler : (Array<Any?>, Promise) -> Unit {
  override fun invoke(args: Array<Any?>, promise: Promise) {
    promise.resolve(null)
  }
}
