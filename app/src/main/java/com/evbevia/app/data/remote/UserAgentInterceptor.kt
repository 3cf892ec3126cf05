/*
 * Adds fixed identification and content-negotiation headers to every outgoing request, choosing
 * the Accept-Language preference by whether currentUiLanguage() returns "en".
 */
package com.evbevia.app.data.remote

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Any value other than "en" falls back to Persian-first ordering.
        val lang = if (currentUiLanguage() == "en") "en-US,en;q=0.9,fa;q=0.6" else "fa-IR,fa;q=0.9,en;q=0.6"
        val request = chain.request().newBuilder()
            .header("User-Agent", "EvbeVia-Android/2.5.2")
            .header("Accept-Language", lang)
            .header("Accept", "application/json, text/plain, */*")
            .header("X-Requested-With", "XMLHttpRequest")
            .build()
        return chain.proceed(request)
    }
}
