/*
 * Stand-in for the ring SDK's web service, which can't be had here. It is not that service: a small
 * HTTP server on 127.0.0.1 (an ephemeral port) that answers the paths the SDK calls, keeps in memory
 * what is posted to it and answers from that. Sign-in is a plain stand-in (a token for the key the
 * server was started with, nothing for any other key); GoMore authorisation is a licence check and
 * is always refused. Start it, then point the SDK at baseUrl (system property com.lm.sdk.baseUrl,
 * read by AppConfig.getBaseUrl(), and ServerAPIClient.SERVER_URL, read once when that class loads).
 */
package standin.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream

/** A firmware file the server offers (firmwareList, checkDeviceVersion) and serves (download/NAME). */
class Firmware(val platform: String, val version: String, val fileName: String, val bytes: ByteArray, val describe: String)

class StandInServer(private val apiKey: String, firmware: Firmware?) : AutoCloseable {

    private class Account {
        /** History records by ring and time (an upload sent again replaces, it doesn't add). */
        val history = ConcurrentHashMap<String, JsonObject>()
        val measures = CopyOnWriteArrayList<JsonObject>()
        /** GoMore nights by their date. */
        val goMoreNights = ConcurrentHashMap<String, JsonObject>()
    }

    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val threads: ExecutorService = Executors.newFixedThreadPool(4) { r -> Thread(r, "stand-in server").apply { isDaemon = true } }
    private val accounts = ConcurrentHashMap<String, Account>()
    private val tokens = ConcurrentHashMap<String, String>()
    private val firmwares = listOfNotNull(firmware)
    private val failures = ConcurrentHashMap<String, Int>()

    /** One line per request answered: its path and what it did. */
    val log = CopyOnWriteArrayList<String>()

    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}/"

    init {
        http.executor = threads
        http.createContext("/") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
    }

    fun start(): StandInServer = apply { http.start() }

    override fun close() {
        http.stop(0)
        threads.shutdown()
    }

    /** The next [count] requests to [path] fail with HTTP 503, as an overloaded service's would. */
    fun failNext(path: String, count: Int) {
        failures[path] = count
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        val left = failures[path] ?: 0
        if (left > 0) {
            failures[path] = left - 1
            log += "$path failed (503)"
            return send(exchange, 503, "application/json", """{"status":503,"message":"unavailable"}""".toByteArray())
        }
        if (exchange.requestMethod == "GET" && path.startsWith("download/")) {
            val name = path.removePrefix("download/")
            val file = firmwares.lastOrNull { it.fileName == name }
            log += "$path ${file?.bytes?.size ?: "no such file"}"
            return if (file == null) send(exchange, 404, "text/plain", "no such file".toByteArray())
            else send(exchange, 200, "application/octet-stream", file.bytes)
        }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val request = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        val reply = when (path) {
            "app/createTokenForThirdPartCompany" -> createToken(request)
            "app/checkDeviceVersion" -> checkDeviceVersion(request)
            else -> {
                val account = account(exchange)
                if (account == null) {
                    log += "$path refused: no valid token"
                    envelope(401, "token invalid", JsonNull.INSTANCE)
                } else {
                    signedIn(path, account, request) ?: return send(exchange, 404, "text/plain", "no such path".toByteArray())
                }
            }
        }
        send(exchange, 200, "application/json", reply.toString().toByteArray())
    }

    /** The paths behind the token check. */
    private fun signedIn(path: String, account: Account, request: JsonObject): JsonObject? = when (path) {
        "app/uploadHistory" -> {
            val mac = request.string("mac")
            val records = request.getAsJsonArray("historyData") ?: JsonArray()
            for (record in records) {
                val r = record.asJsonObject
                if (!r.has("mac") && mac != null) r.addProperty("mac", mac)
                account.history["${r.string("mac")}@${r.long("time")}"] = r
            }
            log += "$path ${records.size()} records"
            ok(count(records.size()))
        }
        "app/loadUserLatestHistory" -> {
            val latest = account.history.values.maxOfOrNull { it.long("time") }
            log += "$path ${latest ?: "none"}"
            ok(latest?.let { JsonObject().apply { addProperty("time", it) } } ?: JsonNull.INSTANCE)
        }
        "app/timeline" -> {
            val records = recordsBetween(account, request.long("beginTime"), request.long("endTime"))
            log += "$path ${records.size} records"
            ok(gson.toJsonTree(records))
        }
        "app/getCurrentSteps" -> {
            // the steps of the latest day (UTC+8, the service's zone) the account has records for
            val latest = account.history.values.maxOfOrNull { it.long("time") }
            val day = latest?.let { dayOf(it) }
            val steps = account.history.values.filter { dayOf(it.long("time")) == day }.sumOf { it.int("stepCount") }
            log += "$path $steps"
            ok(gson.toJsonTree(steps))
        }
        "app/sleepData" -> {
            val night = night(account, request.long("beginTime"), request.long("endTime"))
            log += "$path ${if (night.isJsonNull) "no sleep" else "a night $night"}"
            ok(night)
        }
        "app/loadSleepDataBatch" -> {
            val nights = JsonArray()
            for (date in request.strings("dates")) {
                val (begin, end) = window(date) ?: continue
                nights.add(night(account, begin, end).takeUnless { it.isJsonNull } ?: JsonObject().apply { addProperty("date", date) })
            }
            log += "$path ${nights.size()} days"
            ok(nights)
        }
        "app/insertGomoreSleepList" -> {
            val list = request.getAsJsonArray("sleepList") ?: JsonArray()
            var kept = 0
            for (night in list) {
                val date = night.asJsonObject.string("date") ?: continue
                account.goMoreNights[date] = night.asJsonObject
                kept++
            }
            log += "$path $kept of ${list.size()} nights kept"
            ok(count(kept))
        }
        "app/getSleepDataWithGoMore" -> {
            // the night a window belongs to is the date its end (18:00 UTC+8) falls on
            val night = account.goMoreNights[dayOf(request.long("endTime")).toString()]?.let { asSleep(it) }
            log += "$path ${if (night == null) "no night" else "a night $night"}"
            ok(night ?: JsonNull.INSTANCE)
        }
        "app/getSleepDataWithGoMoreBatch" -> {
            val nights = JsonArray()
            for (date in request.strings("dates")) {
                nights.add(account.goMoreNights[date]?.let { asSleep(it) } ?: JsonObject().apply { addProperty("date", date) })
            }
            log += "$path ${nights.size()} days"
            ok(nights)
        }
        "app/firmwareList" -> {
            val platform = request.string("platform")
            val list = JsonArray()
            firmwares.filter { platform.isNullOrEmpty() || it.platform == platform }.forEach { list.add(describe(it)) }
            log += "$path ${list.size()} entries $list"
            ok(list)
        }
        "app/insertMeasureRecord" -> measure(account, request)
        "app/goMoreAuthorization" -> {
            log += "$path refused: no licence"
            envelope(403, "GoMore authorisation refused: no licence", JsonNull.INSTANCE)
        }
        else -> null
    }

    private fun createToken(request: JsonObject): JsonObject {
        val username = request.string("username")
        if (request.string("apiKey") != apiKey || username.isNullOrEmpty()) {
            log += "app/createTokenForThirdPartCompany refused"
            return envelope(401, "apiKey or account refused", JsonNull.INSTANCE)
        }
        val token = UUID.randomUUID().toString()
        tokens[token] = username
        accounts.computeIfAbsent(username) { Account() }
        log += "app/createTokenForThirdPartCompany token for $username"
        return ok(JsonObject().apply { addProperty("token", token) })
    }

    /** The newest firmware above the posted version, or status 201 ("nothing newer") when there is none. */
    private fun checkDeviceVersion(request: JsonObject): JsonObject {
        val current = request.string("version").orEmpty()
        val newer = firmwares.filter { compareVersions(it.version, current) > 0 }
            .maxWithOrNull { a, b -> compareVersions(a.version, b.version) }
        log += "app/checkDeviceVersion $current -> ${newer?.version ?: "up to date"}"
        return if (newer == null) envelope(201, "already the latest version", JsonNull.INSTANCE) else ok(describe(newer))
    }

    /**
     * Keeps the measurement and answers an estimate computed from its samples (the numbers in the
     * gzip-compressed, hex-written content). This is not a medical estimate, only the stand-in's
     * arithmetic: pressures rise with the wave's relative swing, sugar with its mean level. Too few
     * samples or a flat wave give the service's calculation-error text.
     */
    private fun measure(account: Account, request: JsonObject): JsonObject {
        val text = try {
            val hex = request.string("content").orEmpty()
            val bytes = ByteArray(hex.length / 2) { hex.substring(2 * it, 2 * it + 2).toInt(16).toByte() }
            GZIPInputStream(ByteArrayInputStream(bytes)).readBytes().toString(Charsets.UTF_8)
        } catch (e: Exception) {
            ""
        }
        account.measures += JsonObject().apply {
            addProperty("mac", request.string("mac"))
            addProperty("measureTime", request.string("measureTime"))
            addProperty("content", text)
        }
        val samples = Regex("-?\\d+(\\.\\d+)?").findAll(text).map { it.value.toDouble() }.toList()
        val max = samples.maxOrNull() ?: 0.0
        val min = samples.minOrNull() ?: 0.0
        if (samples.size < 8 || max <= min || max <= 0) {
            log += "app/insertMeasureRecord record ${account.measures.size}, ${samples.size} samples: calculation error"
            return ok(JsonPrimitive("计算出错"))
        }
        val swing = ((max - min) / max).coerceIn(0.0, 1.0)
        val level = (samples.average() / max).coerceIn(0.0, 1.0)
        val result = JsonObject().apply {
            addProperty("sbp", (90 + 60 * swing).toInt().toString())
            addProperty("dbp", (55 + 35 * swing).toInt().toString())
            addProperty("mean_mmol_l", String.format(java.util.Locale.US, "%.1f", 3.9 + 3.9 * level))
        }
        log += "app/insertMeasureRecord record ${account.measures.size}, ${samples.size} samples: $result"
        return ok(result)
    }

    /** A night summed up from the sleep types of the records in the window, or null when none slept. */
    private fun night(account: Account, begin: Long, end: Long): JsonElement {
        val asleep = recordsBetween(account, begin, end).filter { it.int("sleepType") > 0 }
        if (asleep.none { it.int("sleepType") > 1 }) return JsonNull.INSTANCE
        val minutes = IntArray(5)
        asleep.zipWithNext { a, b -> minutes[a.int("sleepType").coerceAtMost(4)] += ((b.long("time") - a.long("time")) / 60).toInt() }
        return JsonObject().apply {
            addProperty("date", dayOf(end).toString())
            addProperty("startTime", asleep.first().long("time"))
            addProperty("endTime", asleep.last().long("time"))
            addProperty("awakeMinutes", minutes[1])
            addProperty("lightMinutes", minutes[2])
            addProperty("deepMinutes", minutes[3])
            addProperty("remMinutes", minutes[4])
        }
    }

    /** A kept GoMore night in the shape of the SDK's night (Sleep2thBean), which the SDK reads it into. */
    private fun asSleep(night: JsonObject) = JsonObject().apply {
        addProperty("date", night.string("date"))
        addProperty("startTime", night.long("sleepStart"))
        addProperty("endTime", night.long("sleepEnd"))
        addProperty("deepMinutes", night.int("deepMinutes"))
        addProperty("score", night.int("score"))
    }

    private fun recordsBetween(account: Account, begin: Long, end: Long): List<JsonObject> =
        account.history.values.filter { it.long("time") in begin..end }.sortedBy { it.long("time") }

    private fun describe(firmware: Firmware) = JsonObject().apply {
        addProperty("platform", firmware.platform)
        addProperty("version", firmware.version)
        addProperty("fileName", firmware.fileName)
        addProperty("size", firmware.bytes.size)
        addProperty("upgradeDescribe", firmware.describe)
        addProperty("download", baseUrl + "download/" + firmware.fileName)
    }

    /** The account of the token the SDK sends as "Authorization: Bearer TOKEN", or null. */
    private fun account(exchange: HttpExchange): Account? {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        return tokens[token.orEmpty()]?.let { accounts[it] }
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun ok(result: JsonElement) = envelope(200, "success", result)

    private fun envelope(status: Int, message: String, result: JsonElement) = JsonObject().apply {
        addProperty("status", status)
        addProperty("message", message)
        add("result", result)
    }

    private fun count(n: Int) = JsonObject().apply { addProperty("count", n) }

    private fun JsonObject.string(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
    private fun JsonObject.long(name: String): Long = get(name)?.takeUnless { it.isJsonNull }?.asLong ?: 0L
    private fun JsonObject.int(name: String): Int = get(name)?.takeUnless { it.isJsonNull }?.asInt ?: 0
    private fun JsonObject.strings(name: String): List<String> = getAsJsonArray(name)?.map { it.asString } ?: emptyList()

    companion object {
        /** The service's zone: the SDK reads dates at UTC+8. */
        private val ZONE = ZoneOffset.ofHours(8)

        private fun dayOf(seconds: Long): LocalDate = Instant.ofEpochSecond(seconds).atOffset(ZONE).toLocalDate()

        /** The sleep window of a date as the SDK builds it: 18:00 the day before to 18:00, in seconds. */
        private fun window(date: String): Pair<Long, Long>? = try {
            val start = LocalDate.parse(date).atStartOfDay().toEpochSecond(ZONE)
            Pair(start - 6 * 3600, start + 18 * 3600)
        } catch (e: Exception) {
            null
        }

        /** Compares the numbers in two version texts, group by group ("1.10" above "1.9"). */
        private fun compareVersions(a: String, b: String): Int {
            val x = Regex("\\d+").findAll(a).map { it.value.toLong() }.toList()
            val y = Regex("\\d+").findAll(b).map { it.value.toLong() }.toList()
            for (i in 0 until maxOf(x.size, y.size)) {
                val c = (x.getOrElse(i) { 0 }).compareTo(y.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }
    }
}
