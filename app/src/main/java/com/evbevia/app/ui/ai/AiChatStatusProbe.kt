/*
 * Asks the AI service whether it is available, using one GET to the status path under apiBase, and
 * reports the answer as a suspending Boolean. Any exception, whether from the network or from
 * reading the response, makes the result false.
 */
package com.evbevia.app.ui.ai

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

internal class AiChatStatusProbe(
    private val okHttpClient: OkHttpClient,
    private val apiBase: String
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean =
        runCatching {
            // newBuilder shares the given client's connection pool and dispatcher, but the shorter
            // limits apply only to this probe.
            val client = okHttpClient.newBuilder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(8, TimeUnit.SECONDS)
                .callTimeout(10, TimeUnit.SECONDS)
                .build()
            val req = Request.Builder()
                .url("$apiBase/ai/api/status/")
                .get()
                .header("X-Requested-With", "XMLHttpRequest")
                .build()
            client.newCall(req).execute().use { res ->
                val bodyStr = res.body?.string()
                // An empty or non-JSON body leaves obj null, so all three checks below come out
                // false.
                val obj = runCatching { JSONObject(bodyStr ?: "") }.getOrNull()
                // Any one field is enough. For example, {"status":"online"} returns true without a
                // "ready" key. The HTTP status code itself is never checked.
                obj?.optBoolean("ready") == true ||
                    obj?.optString("status") == "online" ||
                    obj?.optBoolean("available") == true
            }
        }.getOrDefault(false)
}
