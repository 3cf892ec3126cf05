/*
 * Persists OkHttp cookies as text and reports the UI language. A cookie becomes eight TAB-joined
 * fields, with the text fields URL-encoded so an embedded TAB cannot break the split.
 */
package com.evbevia.app.data.remote

import androidx.appcompat.app.AppCompatDelegate
import okhttp3.Cookie
import java.net.URLDecoder
import java.net.URLEncoder

private const val COOKIE_PREFS_NAME = "pharma_cookies"

// Stored cookie fields are joined with a TAB separator.
private const val FIELD_SEPARATOR = "\t"

/**
 * Expiry equal to the current millisecond already counts as expired.
 */
internal fun Cookie.hasExpired(): Boolean = expiresAt <= System.currentTimeMillis()

private fun urlEncode(value: String): String = URLEncoder.encode(value, "UTF-8")
private fun urlDecode(value: String): String = URLDecoder.decode(value, "UTF-8")

/**
 * Serialise [Cookie] to storable string.
 * Format: URL-encoded name, value, domain and path, then expiresAt, secure,
 * httpOnly and hostOnly, separated by TAB.
 */
fun Cookie.toStorageString(): String = listOf(
    urlEncode(name),
    urlEncode(value),
    urlEncode(domain),
    urlEncode(path),
    expiresAt.toString(),
    secure.toString(),
    httpOnly.toString(),
    hostOnly.toString()
).joinToString(FIELD_SEPARATOR)

/**
 * Returns null for a line without exactly eight fields or one the builder rejects, so a corrupt
 * entry is dropped rather than thrown.
 */
fun String.toCookieOrNull(): Cookie? {
    val parts = split(FIELD_SEPARATOR)
    if (parts.size != 8) return null
    return runCatching {
        Cookie.Builder()
            .name(urlDecode(parts[0]))
            .value(urlDecode(parts[1]))
            .path(urlDecode(parts[3]))
            .expiresAt(parts[4].toLongOrNull() ?: Long.MAX_VALUE)
            .apply {
                val cookieDomain = urlDecode(parts[2])
                // Restoring hostOnly through hostOnlyDomain keeps the cookie matching only its
                // exact host.
                if (parts[7].toBoolean()) hostOnlyDomain(cookieDomain) else domain(cookieDomain)
                if (parts[5].toBoolean()) secure()
                if (parts[6].toBoolean()) httpOnly()
            }
            .build()
    }.getOrNull()
}

/**
 * Only English yields en; any other or missing locale falls back to fa.
 */
fun currentUiLanguage(): String =
    AppCompatDelegate.getApplicationLocales().get(0)?.language?.takeIf { it == "en" } ?: "fa"
