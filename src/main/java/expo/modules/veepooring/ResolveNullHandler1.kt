/*
 * Resolves the Promise at args[0] with null; args must hold one there.
 */
package expo.modules.veepooring

import expo.modules.kotlin.Promise

internal class ResolveNullHandler1 : (Array<Any?>) -> Unit {
  override fun invoke(args: Array<Any?>) {
    (args[0] as Promise).resolve(null)
  }
}
