package com.evbevia.app.data.remote

import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Knows the shop's mirrors and which one is active. Requests to any known mirror are retargeted to
 * the active one (EndpointRewriteInterceptor), and a failing GET moves on to the others
 * (EndpointFailoverInterceptor).
 */
@Singleton
class ApiEndpointManager @Inject constructor() {
    @Volatile
    private var active: String = CANDIDATES.first()
    private var selected = false

    /** The active mirror, without a trailing slash. */
    fun baseUrl(): String = active

    fun isKnownHost(host: String): Boolean =
        CANDIDATES.any { it.toHttpUrlOrNull()?.host.equals(host, ignoreCase = true) }

    /** The same request on the active mirror: scheme, host and port swapped, path and query kept. */
    fun rewriteToActive(url: HttpUrl): HttpUrl {
        val base = active.toHttpUrl()
        return url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
    }

    fun forceBaseUrl(base: String) {
        active = normalizeBase(base)
    }

    /**
     * Takes the first mirror, in CANDIDATES order, whose mobile config answers; keeps the current
     * one when none does. Probes once unless forceRefresh is set.
     */
    suspend fun selectBestEndpoint(forceRefresh: Boolean) {
        if (selected && !forceRefresh) return
        val probe = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .callTimeout(8, TimeUnit.SECONDS)
            .build()
        val best = withContext(Dispatchers.IO) {
            CANDIDATES.firstOrNull { base ->
                runCatching {
                    probe.newCall(Request.Builder().url("$base/api/mobile/config/").build()).execute()
                        .use { it.isSuccessful }
                }.getOrDefault(false)
            }
        }
        best?.let { forceBaseUrl(it) }
        selected = true
    }

    companion object {
        /** The setting evbevia.api.base (a JVM system property), when set, comes first; read on each use. */
        val CANDIDATES: List<String>
            get() = listOfNotNull(
                System.getProperty("evbevia.api.base")?.takeIf { it.isNotBlank() },
                "https://shop.example",
                "https://catalog.example",
            ).map { normalizeBase(it) }.distinct()

        fun normalizeBase(url: String): String = url.trim().trimEnd('/')
    }
}
