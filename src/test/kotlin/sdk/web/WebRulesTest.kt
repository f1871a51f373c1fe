/*
 * Tests drive the SDK's web calls through a Web helper whose server logs each request, and compare
 * what the callbacks report with that log. Each test gets a fresh Web, closed afterwards. The
 * tests also exercise the retry interceptor and the cookie jar directly.
 */
package sdk.web

import com.lm.sdk.DataApi
import com.lm.sdk.LogicalApi
import com.lm.sdk.library.http.CookieJarImpl
import com.lm.sdk.library.http.MemoryCookieStore
import com.lm.sdk.library.http.SmartRetryInterceptor
import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the web jobs rest on: the token gate, batches of 100, the retry interceptor, the cookie store. */
@RunWith(RobolectricTestRunner::class)
class WebRulesTest {
    private val web = Web()
    private val start = midnight("2026-03-10")

    @After
    fun stop() = web.close()

    @Test
    fun withoutATokenNothingIsSentAndAnUnknownTokenIsRefusedByTheServer() {
        assertEquals(listOf("error($NO_TOKEN)"), web.answers { LogicalApi.getSleepDataFromService("2026-03-10", sleep(it)) })
        // With no token the call fails locally, so the server log stays empty.
        assertEquals(emptyList<String>(), web.server.log)
        LogicalApi.setToken("forged")
        assertEquals(listOf("error(token invalid)"), web.answers { LogicalApi.getCurrentSteps(steps(it)) })
        assertEquals(listOf("error(token invalid)"), web.answers { LogicalApi.getSleepDataWithGoMoreBatch(listOf("2026-03-10"), sleep(it)) })
        // Both forged-token calls reached the server, and each was refused there.
        assertEquals(2, web.server.log.count { it.endsWith("refused: no valid token") })
    }

    @Test
    fun historyGoesUpInBatchesOf100AndNoRecordsSendNothing() {
        web.signIn()
        assertEquals(listOf("finish"), web.answers { LogicalApi.updateHistoryDataToServer(MAC, records(start, 250, false), history(it)) })
        // 250 records leave in slices of at most 100: 100, 100, then the remaining 50.
        assertEquals(listOf(100, 100, 50).map { "app/uploadHistory $it records" }, web.logOf("app/uploadHistory"))
        // answers(0) expects no callback at all for an empty list, and no upload may follow, as
        // the unchanged count of 3 confirms.
        assertEquals(emptyList<String>(), web.answers(0) { LogicalApi.updateHistoryDataToServer(MAC, emptyList(), history(it)) })
        assertEquals(3, web.logOf("app/uploadHistory").size)
    }

    @Test
    fun aFailedUploadIsKeptInTheErrorTableAndSentWithTheNextOne() {
        LogicalApi.setToken("forged")
        assertEquals(listOf("error(token invalid)"), web.answers { LogicalApi.updateHistoryDataToServer(MAC, records(start, 150, false), history(it)) })
        // All 150 records of the refused upload are kept for a later try.
        assertEquals(150, DataApi.instance.queryHistoryErrorAllData().size)
        web.signIn()
        // These 10 records start 86400 after start, so they are distinct from the 150 kept ones.
        assertEquals(listOf("finish"), web.answers { LogicalApi.updateHistoryDataToServer(MAC, records(start + 86400, 10, false), history(it)) })
        // drop(1) skips the refused upload; the 150 kept records plus 10 new ones make 160, which
        // go up as 100 then 60.
        assertEquals(listOf(100, 60).map { "app/uploadHistory $it records" }, web.logOf("app/uploadHistory").drop(1))
        // Once sent, the kept records leave the error table.
        assertEquals(0, DataApi.instance.queryHistoryErrorAllData().size)
    }

    @Test
    fun aFailingCallIsTriedThreeTimesMoreAfter1Then2Then4sAndTheFailureComesBackAtOnce() {
        web.signIn()
        // Four queued failures cover the first try and all three retries, so the call still fails.
        web.server.failNext("app/getCurrentSteps", 4)
        val began = System.nanoTime()
        assertEquals(listOf("error(HTTP 503 Service Unavailable)"), web.answers { LogicalApi.getCurrentSteps(steps(it)) })
        val waited = System.nanoTime() - began
        // The waits add up to 1 + 2 + 4 = 7 s; the upper bound of 12 s allows for slack.
        assertTrue("waited $waited ns", waited in 7_000_000_000L..12_000_000_000L)
        assertEquals(4, web.logOf("app/getCurrentSteps").size)
    }

    @Test
    fun eachFailedTryIsClosedBeforeTheNextOne() {
        web.server.failNext("app/getCurrentSteps", 2)
        val client = OkHttpClient.Builder().addInterceptor(SmartRetryInterceptor(3, 10)).build()
        // Two queued failures, so the third try succeeds.
        client.newCall(Request.Builder().url(web.server.baseUrl + "app/getCurrentSteps").build()).execute().use { assertEquals(200, it.code()) }
        assertEquals(3, web.logOf("app/getCurrentSteps").size)
        // Every pooled connection is idle, so no failed response was left holding one.
        assertEquals(client.connectionPool().connectionCount(), client.connectionPool().idleConnectionCount())
    }

    @Test
    fun theCookieStoreKeepsTheLatestCookieOfANameAndHandsOutLiveMatchingOnes() {
        val jar = CookieJarImpl(MemoryCookieStore())
        val url = HttpUrl.get("http://service.test/app/x")
        // Max-Age=0 makes "gone" expired on arrival, so it is never handed out.
        jar.saveFromResponse(url, listOf("session=a; Path=/app", "gone=x; Max-Age=0").map { Cookie.parse(url, it)!! })
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "session=b; Path=/app")!!))
        assertEquals(listOf("session=b"), jar.loadForRequest(url).map { "${it.name()}=${it.value()}" })
        assertEquals(emptyList<Cookie>(), jar.loadForRequest(HttpUrl.get("http://service.test/other")))
        assertEquals(emptyList<Cookie>(), jar.loadForRequest(HttpUrl.get("http://other.test/app/x")))
    }
}
