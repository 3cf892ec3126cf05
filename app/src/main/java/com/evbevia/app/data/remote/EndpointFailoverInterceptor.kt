/*
 * Retries a failed GET against the other mirror hosts and makes whichever mirror first answers
 * successfully the active base URL. Requests that are not GETs, or that go to unknown hosts, skip
 * this entirely.
 */
package com.evbevia.app.data.remote

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * If a GET to a known hostname fails (network error or HTTP 502–504),
 * tries the other mirrors in [ApiEndpointManager.CANDIDATES].
 */
class EndpointFailoverInterceptor(
    private val endpoints: ApiEndpointManager
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.method != "GET" || !endpoints.isKnownHost(request.url.host)) {
            return chain.proceed(request)
        }

        try {
            val response = chain.proceed(request)
            // Only 502, 503 and 504 trigger failover; any other status, including 500 or 4xx, is
            // returned as is. The failed response is closed so its connection is released.
            if (response.code !in 502..504) {
                return response
            }
            response.close()
        } catch (_: IOException) {
            // fall through to the other mirrors
        }

        val currentBase = endpoints.baseUrl()
        // Both sides are normalised so the active base is skipped even when its spelling differs.
        val candidates = ApiEndpointManager.CANDIDATES
            .map { ApiEndpointManager.normalizeBase(it) }
            .filter { it != ApiEndpointManager.normalizeBase(currentBase) }

        for (candidateBase in candidates) {
            val candidateUrl = runCatching {
                // Only scheme, host and port change, so the path and query carry over; a candidate
                // that cannot be parsed is skipped.
                candidateBase.toHttpUrl().let { altHttp ->
                    request.url.newBuilder()
                        .scheme(altHttp.scheme)
                        .host(altHttp.host)
                        .port(altHttp.port)
                        .build()
                }
            }.getOrNull() ?: continue

            try {
                val response = chain.proceed(
                    request.newBuilder().url(candidateUrl).build()
                )
                if (response.isSuccessful) {
                    // Records the mirror that succeeded as the active base; a mirror that answers
                    // with a non-2xx status is closed and the next one is tried.
                    endpoints.forceBaseUrl(candidateBase)
                    return response
                }
                response.close()
            } catch (_: IOException) {
                // try the next mirror
            }
        }

        // When every mirror fails, the original request is sent once more and its response or
        // exception reaches the caller.
        return chain.proceed(request)
    }
}
