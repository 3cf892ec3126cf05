/*
 * Stamps each request with the X-Device-FP header, calling the provider anew for every request
 * instead of capturing one value.
 */
package com.evbevia.app.data.remote

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the X-Device-FP header to every request.
 */
class DeviceFpInterceptor(
    private val deviceFpProvider: () -> String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any existing X-Device-FP rather than adding a second.
        return chain.proceed(
            chain.request()
                .newBuilder()
                .header("X-Device-FP", deviceFpProvider())
                .build()
        )
    }
}
