package com.evbevia.app.data.remote

import android.webkit.CookieManager
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Bridges OkHttp's [PersistentCookieJar] with the Android [CookieManager] so the
 * in-app [android.webkit.WebView] shares the same cookies as the Retrofit calls.
 */
@Singleton
class CookieSyncManager @Inject constructor(
    private val cookieJar: PersistentCookieJar,
    private val endpoints: ApiEndpointManager
) {
    private val cookieManager: CookieManager = CookieManager.getInstance()

    /**
     * Push every cookie matching the active base URL's host into the Android
     * WebView cookie store.
     */
    fun syncToWebView() {
        cookieManager.setAcceptCookie(true)
        val baseUrl = endpoints.baseUrl()
        val httpBase = baseUrl.toHttpUrl()
        val host = httpBase.host

        // Accepts a cookie if it matches the base URL, or if its domain merely contains the host
        // text. For example, host "x.com" also admits a domain of "api.x.com".
        cookieJar.getAllCookies().forEach { cookie ->
            if (cookie.matches(httpBase) || cookie.domain.contains(host, ignoreCase = true)) {
                // Each cookie is set under the base URL and again under the bare https host root,
                // so both URL forms find it in WebView.
                cookieManager.setCookie(baseUrl, cookie.toWebViewString())
                cookieManager.setCookie("https://$host/", cookie.toWebViewString())
            }
        }
        // Writes the cookies to persistent storage right away rather than waiting for WebView to
        // do it.
        cookieManager.flush()
    }

    /**
     * Pull cookies for the currently active base URL out of WebView's store
     * and into our PersistentCookieJar.
     */
    fun syncFromWebView() {
        val baseUrl = endpoints.baseUrl()
        // Null means WebView has no cookies for this URL, so there is nothing to import.
        val cookieHeader = cookieManager.getCookie(baseUrl) ?: return
        val url = baseUrl.toHttpUrl()
        // WebView returns one header such as "a=1; b=2", so attributes like expiry or Secure are
        // not available.
        val parts = cookieHeader.split(";").map { it.trim() }.filter { it.contains("=") }
        parts.forEach { part ->
            val idx = part.indexOf('=')
            // Splits at the first '=' only, so "t=a=b" gives name "t" and value "a=b". Pairs like
            // "=x" have no name and are skipped.
            if (idx <= 0) return@forEach
            val name = part.substring(0, idx).trim()
            val value = part.substring(idx + 1).trim()
            if (name.isBlank()) return@forEach
            // Rebuilt from name and value alone, pinned to the host at path "/", with no expiry
            // set.
            val cookie = Cookie.Builder()
                .name(name)
                .value(value)
                .domain(url.host)
                .path("/")
                .build()
            cookieJar.saveFromResponse(url, listOf(cookie))
        }
    }

    /** Removes all cookies from the WebView cookie store. */
    fun clearWebViewCookies() {
        cookieManager.removeAllCookies(null)
        cookieManager.flush()
    }

    /**
     * Stores the user's language choice ("en", otherwise "fa") as a
     * `django_language` cookie, valid for one year, in both the cookie jar
     * and the WebView cookie store.
     */
    fun applyLanguage(lang: String) {
        // Any value other than "en" falls back to "fa".
        val target = if (lang == "en") "en" else "fa"
        val baseUrl = endpoints.baseUrl()
        // Plant the cookie directly in our jar so the next Retrofit request
        // carries it, and in WebView so both agree.
        val httpBase = baseUrl.toHttpUrl()
        val cookie = Cookie.Builder()
            .name("django_language")
            .value(target)
            .domain(httpBase.host)
            .path("/")
            .expiresAt(System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000)
            .build()
        cookieJar.saveFromResponse(httpBase, listOf(cookie))
        cookieManager.setAcceptCookie(true)
        // This WebView copy has no Expires, so WebView treats it as a session cookie.
        cookieManager.setCookie(baseUrl, "django_language=$target; Path=/")
        cookieManager.flush()
    }
}

internal fun Cookie.toWebViewString(): String = buildString {
    append("$name=$value")
    // Host-only cookies get no Domain attribute, so WebView also keeps them host-only.
    if (!hostOnly && domain.isNotBlank()) append("; Domain=$domain")
    append("; Path=${path.ifBlank { "/" }}")
    if (secure) append("; Secure")
    if (httpOnly) append("; HttpOnly")
}
