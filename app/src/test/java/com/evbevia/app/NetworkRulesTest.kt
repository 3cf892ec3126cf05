package com.evbevia.app

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.evbevia.app.data.remote.MobileApiProbe
import com.evbevia.app.data.remote.PersistentCookieJar
import com.evbevia.app.data.repository.ApiException
import java.net.Proxy
import java.net.UnknownHostException
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Dns
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The app's OkHttpClient against the stand-in; the other mirrors never resolve, so nothing leaves the machine. */
class NetworkRulesTest : AppTest() {
    private val tried = mutableSetOf<String>()
    /**
     * The client is lazy so vm exists before it is built. NO_PROXY sends requests directly, so the
     * custom DNS is the only lookup used.
     */
    private val client by lazy {
        vm.getHttpClient().newBuilder().proxy(Proxy.NO_PROXY).dns(object : Dns {
            override fun lookup(hostname: String) =
                if (hostname == "127.0.0.1") Dns.SYSTEM.lookup(hostname) else { tried += hostname; throw UnknownHostException(hostname) }
        }).build()
    }

    /**
     * Waits for initialization so activeBaseUrl() is settled. GET must have a null body, because
     * OkHttp rejects a GET with a body. Only the status code is returned, and use closes the
     * response.
     */
    private fun call(method: String, path: String, base: String? = null): Int {
        waitUntil(60_000) { vm.isInitialized.value }
        val body = if (method == "GET") null else "{}".toRequestBody("application/json".toMediaType())
        return client.newCall(Request.Builder().url((base ?: vm.activeBaseUrl()) + path).method(method, body).build())
            .execute().use { it.code }
    }

    /**
     * Login is expected to fail; any other outcome makes the cast to ApiException throw.
     */
    private fun login() = runBlocking { vm.authRepository.login(PHONE, PASSWORD) }.exceptionOrNull() as ApiException

    @Test fun knownMirrorsAreRewrittenToTheActiveBaseOthersAreNot() {
        // The known mirrors reach the local server with their query strings intact. An unknown
        // host goes to DNS unchanged and fails.
        assertEquals(200, call("GET", "/item/zinc-50/?ref=a&x=1", "https://shop.example"))
        assertEquals(200, call("GET", "/item/zinc-50/?ref=b", "https://catalog.example"))
        assertEquals(listOf("ref=a&x=1", "ref=b"), requests("/item/zinc-50/").map { it.query })
        assertThrows(UnknownHostException::class.java) { call("GET", "/item/zinc-50/", "https://elsewhere.example") }
        assertEquals(setOf("elsewhere.example"), tried)
    }

    @Test fun aGetFailingAfterRetriesIsTriedOnTheOtherMirrorsThenResent() {
        // All six injected 503s reach the local server. The two known mirrors are looked up along
        // the way, and the active base stays on the local server.
        server.failNext("/guide/", *IntArray(6) { 503 })
        assertEquals(503, call("GET", "/guide/"))
        assertEquals(6, requests("/guide/").size)
        assertEquals(setOf("shop.example", "catalog.example"), tried)
        assertEquals(server.baseUrl, vm.activeBaseUrl())
    }

    @Test fun only502To504OnAGetAreRetried() {
        server.failNext("/privacy/", 502, 504)
        assertEquals(200, call("GET", "/privacy/"))
        server.failNext("/guide/", 500)
        assertEquals(500, call("GET", "/guide/"))
        server.failNext("/api/mobile/coupon/remove/", 503)
        assertEquals(503, call("POST", "/api/mobile/coupon/remove/"))
        // Counts 3, 1 and 1: the two 502/504 failures are retried until a 200 arrives. A 500 on
        // GET and a 503 on POST are each sent once.
        assertEquals(listOf(3, 1, 1), listOf("/privacy/", "/guide/", "/api/mobile/coupon/remove/").map { requests(it).size })
        assertEquals(emptySet<String>(), tried)
    }

    @Test fun mutatingRequestsCarryTheCsrfTokenRefererAndOrigin() {
        // The same path is called with every method, GET last; the first call (POST) must succeed.
        val codes = listOf("POST", "PUT", "PATCH", "DELETE", "GET").map { call(it, "/api/mobile/coupon/remove/") }
        assertEquals(200, codes[0])
        val token = (vm.getHttpClient().cookieJar as PersistentCookieJar).getCsrfToken()!!
        val base = vm.activeBaseUrl()
        val sent = requests("/api/mobile/coupon/remove/")
        assertEquals(5, sent.size)
        // Mutating methods carry the CSRF token, a referer of base plus "/" and an origin of the
        // bare base; GET carries none of the three. The method is the assertion message.
        for (r in sent) assertEquals(r.method, if (r.method == "GET") listOf(null, null, null) else listOf(token, "$base/", base),
            listOf(r.headers["x-csrftoken"], r.headers["referer"], r.headers["origin"]))
    }

    @Test fun requestsCarryTheAgentLanguageAndDeviceFingerprint() {
        for ((lang, path) in listOf("en" to "/privacy/", "fa" to "/guide/")) {
            // The app locale is set before each call so each request's headers reflect one
            // language; it is reset afterwards so later tests start from an empty locale list.
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(lang))
            call("GET", path)
        }
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        val (en, fa) = listOf("/privacy/", "/guide/").map { requests(it).single().headers }
        assertEquals("en-US,en;q=0.9,fa;q=0.6", en["accept-language"])
        assertEquals("fa-IR,fa;q=0.9,en;q=0.6", fa["accept-language"])
        assertEquals(listOf("EvbeVia-Android/2.5.2", "XMLHttpRequest", vm.deviceFpHolder.fingerprint),
            listOf(fa["user-agent"], fa["x-requested-with"], fa["x-device-fp"]))
    }

    @Test fun aProbeCancelledWhileAskingIsNotRememberedAsUnavailable() {
        waitUntil(60_000) { vm.isInitialized.value }
        val probe = MobileApiProbe(vm.productRepository.api)
        runBlocking {
            // The child coroutine cancels its own job before asking, so the probe runs in a
            // cancelled context. The next call in a live scope must still return true.
            launch { coroutineContext.job.cancel(); probe.isMobileApiAvailable() }.join()
            assertTrue(probe.isMobileApiAvailable())
        }
    }

    @Test fun authErrorsBecomeApiExceptionsWithTheServerOrTheConnectionMessage() {
        waitUntil(60_000) { vm.isInitialized.value }
        server.failNext("/api/mobile/auth/login/", 401)
        assertEquals(401 to "Injected failure", login().let { it.statusCode to it.message })
        // With the server closed, login fails before any response arrives, so there is no status
        // code and the message is the connection-error string.
        server.close()
        assertEquals(null to str(R.string.web_connection_error), login().let { it.statusCode to it.message })
    }
}
