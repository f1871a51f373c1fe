/*
 * Resolves the Promise at args[0] with null; args must hold one there.
 */
package expo.modules.veepooring

import expo.modules.kotlin.Promise

internal class ResolveNullArgsHandler : (Array<Any?>) -> Unit {
  override fun invoke(args: Array<Any?>) {
    (args[0] as Promise).resolve(null)
  }
}
