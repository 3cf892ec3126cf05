/*
 * Adds CSRF and same-origin headers to requests that change state. For POST, PUT, PATCH and DELETE
 * it copies the token from the shared cookie jar into X-CSRFToken and sets Referer and Origin from
 * the active base URL, while other methods pass through untouched.
 */
package com.evbevia.app.data.remote

import okhttp3.Interceptor
import okhttp3.Response

class CsrfInterceptor(
    private val cookieJar: PersistentCookieJar,
    private val endpoints: ApiEndpointManager
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val method = originalRequest.method
        val builder = originalRequest.newBuilder()

        // Attach CSRF token and Referer/Origin headers for state-changing methods
        if (method in MUTATING_METHODS) {
            cookieJar.getCsrfToken()?.let { token ->
                builder.header("X-CSRFToken", token)
            }
            val base = endpoints.baseUrl()
            // Referer gets a trailing slash but Origin is the bare base, as origins carry no path.
            builder.header("Referer", "$base/")
            builder.header("Origin", base)
        }

        return chain.proceed(builder.build())
    }

    companion object {
        private val MUTATING_METHODS = listOf("POST", "PUT", "PATCH", "DELETE")
    }
}
