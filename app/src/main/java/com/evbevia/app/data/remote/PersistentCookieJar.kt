package com.evbevia.app.data.remote

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Persistent cookie jar backed by SharedPreferences, keyed by host.
 * Expired cookies are dropped on restore, save and load.
 */
@Singleton
class PersistentCookieJar @Inject constructor(
    @ApplicationContext context: Context
) : CookieJar {
    /**
     * One preference entry per host, each holding that host's cookies as a string set; clear()
     * wipes the whole file.
     */
    private val prefs = context.getSharedPreferences("pharma_cookies", Context.MODE_PRIVATE)
    /**
     * Keyed by request host, not cookie domain, so a domain cookie set by one host is only sent
     * back to that same host.
     */
    private val store = ConcurrentHashMap<String, MutableList<Cookie>>()

    init {
        // Restore persisted cookies on startup
        prefs.all.forEach { (host, value) ->
            val cookies = (value as? Set<*>)
                ?.mapNotNull { (it as? String)?.toCookieOrNull() }
                ?.filterNot { it.hasExpired() }
                ?: emptyList()
            // Hosts whose cookies have all expired are not loaded, though their stale entry stays
            // in prefs until rewritten.
            if (cookies.isNotEmpty()) {
                store[host] = cookies.toMutableList()
            }
        }
    }

    // Each host's list is a plain MutableList, so every method that reads or changes the lists
    // holds the jar's lock; parallel requests on network threads then see whole updates.
    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val key = url.host
        val current = store.getOrPut(key) { mutableListOf() }
        cookies.forEach { newCookie ->
            // Remove old cookie with same name+domain, then add if not expired
            current.removeAll { it.name == newCookie.name && it.domain == newCookie.domain }
            // An already expired cookie still removes its namesake first, so a server can delete a
            // cookie by sending it expired.
            if (!newCookie.hasExpired()) {
                current.add(newCookie)
            }
        }
        // Writes the whole host set every time; apply() is asynchronous, so a crash right after
        // may lose this save.
        persist(key)
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val key = url.host
        // Filter out expired cookies on read
        val active = store[key]?.filter { !it.hasExpired() } ?: emptyList()
        // Update store to remove expired cookies
        if (store[key]?.size != active.size) {
            // Only persists when something expired, keeping ordinary reads free of disk writes.
            store[key] = active.toMutableList()
            persist(key)
        }
        // Expiry is filtered before matching; path, secure and domain rules come from
        // Cookie.matches.
        return active.filter { it.matches(url) }
    }

    @Synchronized
    fun getCsrfToken(): String? {
        // Searches every host; with several hosts holding a csrftoken, whichever the map iterates
        // first wins.
        return store.values.flatten().firstOrNull { it.name == "csrftoken" }?.value
    }

    @Synchronized
    fun getSessionId(): String? {
        return store.values.flatten().firstOrNull { it.name == "sessionid" }?.value
    }

    @Synchronized
    fun getAllCookies(): List<Cookie> {
        return store.values.flatten()
    }

    @Synchronized
    fun clear() {
        store.clear()
        prefs.edit().clear().apply()
    }

    /**
     * A host missing from the store is written as an empty set rather than removed.
     */
    private fun persist(host: String) {
        val cookies = store[host] ?: emptyList()
        prefs.edit()
            .putStringSet(host, cookies.map { it.toStorageString() }.toSet())
            .apply()
    }
}
