package com.evbevia.app.data.remote

import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Wrapper around PersistentCookieJar that owns the session state: the cookies
 * and the CSRF readiness flag, both reset by clearSession().
 */
@Singleton
class SessionManager @Inject constructor(
    private val cookieJar: PersistentCookieJar
) {
    /**
     * Resets to false on each process start, as it is not persisted, even though the cookies are.
     */
    private val csrfReady = AtomicReference(false)

    fun isCsrfReady(): Boolean = csrfReady.get()

    fun markCsrfReady() {
        csrfReady.set(true)
    }

    /**
     * The cookies are cleared first, so the flag is never left true while the token is already
     * gone.
     */
    fun clearSession() {
        cookieJar.clear()
        csrfReady.set(false)
    }
}
