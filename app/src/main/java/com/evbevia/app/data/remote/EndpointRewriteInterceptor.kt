package com.evbevia.app.data.remote

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Rewrites any request whose host matches a known CMS mirror so that it
 * targets the currently-active base URL.
 */
class EndpointRewriteInterceptor(
    private val endpoints: ApiEndpointManager
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // Hosts that aren't known mirrors are never rewritten.
        if (!endpoints.isKnownHost(original.url.host)) {
            return chain.proceed(original)
        }
        val sessionUrl = endpoints.rewriteToActive(original.url)
        // Skips rebuilding the request when it already targets the active base.
        if (sessionUrl == original.url) {
            return chain.proceed(original)
        }
        return chain.proceed(original.newBuilder().url(sessionUrl).build())
    }
}
