/*
 * Stand-in for the Expo modules core: a module, its definition builder, and the registry that
 * lets the host look a function up by name and call it with arguments decoded from JSON.
 */
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import org.json.JSONArray
import org.json.JSONObject
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.typeOf

abstract class Module {
    lateinit var appContext: AppContext
    val definitionData by lazy { definition() }

    abstract fun definition(): ModuleDefinitionData

    fun sendEvent(name: String, body: Map<String, Any?>? = null) {
        require(name in definitionData.events) { "event $name is not declared by ${definitionData.name}" }
        appContext.eventSink(definitionData.name, name, body)
    }
}

class ModuleFunction(val async: Boolean, val argTypes: List<KType>, val body: (Array<Any?>) -> Any?)

class ModuleDefinitionData(
    val name: String,
    val events: Set<String>,
    val functions: Map<String, ModuleFunction>,
    val onCreate: () -> Unit,
    val onDestroy: () -> Unit,
) {
    /**
     * Calls [function] with [json] as its arguments. The Promise parameter, if any, is [promise];
     * a synchronous function's return value resolves it, and a CodedException thrown by either rejects it.
     */
    fun call(function: String, json: JSONArray, promise: Promise) {
        val f = functions[function] ?: throw IllegalArgumentException("$name has no function $function")
        var next = 0
        val args = f.argTypes.map { type ->
            if (type.classifier == Promise::class) promise else decode(json.opt(next++), type)
        }.toTypedArray()
        require(next == json.length()) { "$name.$function takes $next arguments, got ${json.length()}" }
        // Only a CodedException rejects the promise in this stub, and any other exception reaches
        // the caller; Expo turns any exception into a coded one and rejects with it.
        try {
            // The body runs at once on the calling thread here, while Expo runs an async function
            // on its background queue.
            val result = f.body(args)
            if (f.argTypes.none { it.classifier == Promise::class }) promise.resolve(if (result == Unit) null else result)
        } catch (e: CodedException) {
            promise.reject(e)
        }
    }

    private fun decode(value: Any?, type: KType): Any? {
        if (value == null || value == JSONObject.NULL) {
            require(type.isMarkedNullable) { "null given for $type" }
            return null
        }
        return when (val k = type.classifier as KClass<*>) {
            String::class -> value as String
            Int::class -> (value as Number).toInt()
            Long::class -> (value as Number).toLong()
            Double::class -> (value as Number).toDouble()
            Boolean::class -> value as Boolean
            List::class, ArrayList::class -> (value as JSONArray).let { a ->
                ArrayList((0 until a.length()).map { decode(a.get(it), type.arguments[0].type!!) })
            }
            Map::class -> (value as JSONObject).let { o ->
                o.keys().asSequence().associateWith { decode(o.get(it), typeOf<Any?>()) }
            }
            Any::class -> if (value is JSONObject) decode(value, typeOf<Map<String, Any?>>())
                else if (value is JSONArray) decode(value, typeOf<List<Any?>>()) else value
            else -> throw IllegalArgumentException("cannot decode $k")
        }
    }
}

class ModuleDefinitionBuilder {
    private var name = ""
    private val events = mutableSetOf<String>()
    val functions = mutableMapOf<String, ModuleFunction>()
    private var onCreate: () -> Unit = {}
    private var onDestroy: () -> Unit = {}

    fun Name(name: String) { this.name = name }

    fun Events(vararg names: String) { events += names }

    fun OnCreate(body: () -> Unit) { onCreate = body }

    fun OnDestroy(body: () -> Unit) { onDestroy = body }

    /**
     * Only synchronous functions without parameters can be declared in this stub, while Expo's
     * builder also takes synchronous functions with parameters.
     */
    inline fun <reified R> Function(name: String, crossinline body: () -> R) {
        functions[name] = ModuleFunction(false, emptyList()) { body() }
    }

    inline fun <reified R, reified P0> AsyncFunction(name: String, crossinline body: (P0) -> R) {
        functions[name] = ModuleFunction(true, listOf(typeOf<P0>())) { a -> body(a[0] as P0) }
    }

    inline fun <reified R, reified P0, reified P1> AsyncFunction(name: String, crossinline body: (P0, P1) -> R) {
        functions[name] = ModuleFunction(true, listOf(typeOf<P0>(), typeOf<P1>())) { a -> body(a[0] as P0, a[1] as P1) }
    }

    fun build() = ModuleDefinitionData(name, events, functions, onCreate, onDestroy)
}

@Suppress("FunctionName")
fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
    ModuleDefinitionBuilder().apply(block).build()
