/*
 * Stand-in for the Expo modules core: an exception that carries the code JavaScript sees.
 */
package expo.modules.kotlin.exception

open class CodedException(val code: String, message: String?, cause: Throwable?) : Exception(message, cause)
