/*
 * Tests the network helpers one at a time under the Android JUnit runner, with StubBackendRule
 * serving a local backend: how ApiEndpointManager picks a base URL, how PersistentCookieJar stores
 * and expires cookies, and how extractApiErrorMessage reads error bodies. Each cookie test builds
 * its jars over the application context. A jar built later therefore reads back what an earlier
 * jar saved.
 */
package com.evbevia.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evbevia.app.data.remote.ApiEndpointManager
import com.evbevia.app.data.remote.PersistentCookieJar
import com.evbevia.app.data.repository.extractApiErrorMessage
import java.net.ServerSocket
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The network parts on their own: endpoint selection, the cookie jar, error messages. */
@RunWith(AndroidJUnit4::class)
class NetworkPartsTest {
    @get:Rule val backend = StubBackendRule()
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Every test cookie has the value "v-" plus its name, so getCsrfToken returning "v-csrftoken"
     * shows it read the cookie named csrftoken.
     */
    private val url = "https://shop.example/".toHttpUrl()
    private fun cookie(name: String, expiresAt: Long) =
        Cookie.Builder().name(name).value("v-$name").domain("shop.example").expiresAt(expiresAt).build()

    /**
     * Forces the starting base, then runs selection with forceRefresh so an earlier choice is not
     * reused, and returns whatever baseUrl() holds afterwards.
     */
    private fun selectFrom(current: String) = ApiEndpointManager().apply {
        forceBaseUrl(current)
        runBlocking { selectBestEndpoint(forceRefresh = true) }
    }.baseUrl()

    @Test fun selectionTakesTheSettingWhenItsConfigAnswers() {
        assertEquals(backend.server.baseUrl, selectFrom("https://catalog.example"))
    }

    @Test fun selectionKeepsTheCurrentBaseWhenNoMirrorAnswers() {
        // ServerSocket(0) takes a free port and closes it at once, so the configured base points
        // at a port where nothing listens. Selection then keeps the current base, which comes back
        // without its trailing slash.
        System.setProperty("evbevia.api.base", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        assertEquals("https://catalog.example", selectFrom("https://catalog.example/"))
    }

    @Test fun cookiesOutliveTheJarButExpiredOnesAreDropped() {
        val now = System.currentTimeMillis()
        val first = PersistentCookieJar(ctx).apply { saveFromResponse(url, listOf(cookie("csrftoken", now + 3_600_000), cookie("short", now + 50))) }
        // 100 ms is longer than the 50 ms life of "short", so it has expired before the second jar
        // loads; only csrftoken remains in memory and in storage.
        Thread.sleep(100)
        val second = PersistentCookieJar(ctx)
        assertEquals("v-csrftoken", second.getCsrfToken())
        assertEquals(listOf("csrftoken"), second.getAllCookies().map { it.name })
        assertEquals(listOf("csrftoken"), first.loadForRequest(url).map { it.name })
    }

    @Test fun aCookieSentExpiredDeletesItsNamesake() {
        val jar = PersistentCookieJar(ctx)
        jar.saveFromResponse(url, listOf(cookie("csrftoken", Long.MAX_VALUE)))
        // An expiry of 1 ms after the epoch is in the past, so this save removes the earlier
        // csrftoken. A fresh jar returning null shows the removal was also persisted.
        jar.saveFromResponse(url, listOf(cookie("csrftoken", 1)))
        assertEquals(emptyList<Cookie>(), jar.loadForRequest(url))
        assertNull(PersistentCookieJar(ctx).getCsrfToken())
    }

    @Test fun parallelSavesAndLoadsOnOneHostKeepEveryCookie() {
        val jar = PersistentCookieJar(ctx)
        // 8 threads each save 100 distinct names while loading in between, so exactly 800 cookies
        // must survive if no concurrent write is lost.
        val pool = Executors.newFixedThreadPool(8)
        (0 until 8).map { t ->
            pool.submit { repeat(100) { i -> jar.saveFromResponse(url, listOf(cookie("c$t-$i", Long.MAX_VALUE))); jar.loadForRequest(url) } }
        }.forEach { it.get() }
        pool.shutdown()
        assertEquals(800, jar.loadForRequest(url).size)
    }

    @Test fun apiErrorMessageIsTheFirstNonBlankOfMessageErrorDetail() {
        assertEquals("m", extractApiErrorMessage("""{"message":"m","error":"e","detail":"d"}"""))
        assertEquals("e", extractApiErrorMessage("""{"message":" ","error":"e","detail":"d"}"""))
        assertEquals("d", extractApiErrorMessage("""{"message":null,"detail":"d"}"""))
        // Each body here must give null; the body itself is the assertion message, so a failure
        // names the case.
        for (body in listOf("""{"detail":""}""", "<html>Bad gateway</html>", " ", null)) assertNull(body, extractApiErrorMessage(body))
    }
}
