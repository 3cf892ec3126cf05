package com.evbevia.app.data.remote

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Retries GET requests on transient failures (IOException, 502/503/504).
 * Uses exponential backoff: 200ms, 400ms (doubles per retry).
 */
class RetryInterceptor(
    private val maxRetries: Int = 2,
    private val initialBackoffMillis: Long = 200L
) : Interceptor {

    /**
     * With the defaults, a failing GET is tried at most 3 times, with 200 ms then 400 ms pauses
     * between tries.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Only retry idempotent GET requests
        if (request.method != "GET") return chain.proceed(request)

        var lastException: IOException? = null
        var lastResponse: Response? = null

        // Closing the previous retryable response releases its connection before the next proceed.
        repeat(maxRetries + 1) { attempt ->
            lastResponse?.close()
            try {
                val response = chain.proceed(request)
                // On the final attempt even a 502/503/504 is returned so the caller sees the real
                // status.
                if (response.code !in RETRYABLE_STATUSES || attempt == maxRetries) {
                    return response
                }
                lastResponse = response
            } catch (e: IOException) {
                lastException = e
                // IOExceptions from earlier attempts are swallowed and only the final one
                // propagates.
                if (attempt == maxRetries) throw e
            }
            // Blocks the OkHttp thread; with the defaults that is 600 ms at most.
            sleepBackoff(attempt)
        }

        // Unreachable in practice (loop always returns or throws), but required by compiler
        return lastResponse ?: throw (lastException ?: IOException("retry-failed"))
    }

    private fun sleepBackoff(attempt: Int) {
        // Shifts double the delay per attempt, e.g. 200 shl 1 = 400; large maxRetries would
        // overflow the Long.
        val backoff = initialBackoffMillis shl attempt // 200ms, 400ms, 800ms
        // An interrupt during sleep is ignored and the retry goes ahead immediately.
        runCatching { Thread.sleep(backoff) }
    }

    private companion object {
        private val RETRYABLE_STATUSES = setOf(502, 503, 504)
    }
}
