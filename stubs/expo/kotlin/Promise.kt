/*
 * Stand-in for the Expo modules core (the host program that loads the modules): only the members
 * the modules call. A Promise is settled by the module; the host decides what to do with it.
 */
package expo.modules.kotlin

import android.content.Context
import expo.modules.interfaces.permissions.Permissions
import expo.modules.kotlin.exception.CodedException

interface Promise {
    fun resolve(value: Any?)

    fun resolve() = resolve(null)

    fun reject(code: String, message: String?, cause: Throwable?)

    fun reject(exception: CodedException) = reject(exception.code, exception.message, exception.cause)
}

/**
 * What a module sees of its host: the Android context, the permission service, and where its
 * events go (module name, event name, body).
 */
class AppContext(
    val reactContext: Context?,
    val permissions: Permissions?,
    val eventSink: (String, String, Map<String, Any?>?) -> Unit,
)
