package com.evbevia.app.ui.ai

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

private class AiChatSender(
    private val okHttpClient: OkHttpClient,
    private val text: String,
    private val currentSession: String?,
    private val apiBase: String
) : suspend (CoroutineScope) -> Triple<String, String?, Boolean?> {

    /**
     * Third value: true on success or an ordinary failure, false on 503/504, and null when the
     * call threw. A thrown call shows its message, or a fixed fallback if that is blank.
     */
    override suspend fun invoke(scope: CoroutineScope): Triple<String, String?, Boolean?> =
        runCatching {
            // A long readTimeout (70s) allows for slow replies. callTimeout caps the whole
            // exchange at 80s.
            val client = okHttpClient.newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(70, TimeUnit.SECONDS)
                .callTimeout(80, TimeUnit.SECONDS)
                .build()
            // With a null currentSession, JSONObject.put drops session_id rather than sending
            // null.
            val json = JSONObject().put("message", text).put("session_id", currentSession).toString()
            val req = Request.Builder()
                .url("$apiBase/ai/api/chat/")
                .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .build()
            client.newCall(req).execute().use { res ->
                val resJson = runCatching { JSONObject(res.body?.string() ?: "") }.getOrNull()
                if (resJson?.optBoolean("success") == true) {
                    // A blank session_id becomes null. A blank response becomes "…".
                    val sid = resJson.optString("session_id").ifBlank { null }
                    val replyText = resJson.optString("response").ifBlank { "…" }
                    Triple(replyText, sid, true)
                } else {
                    // The server's error text wins over the status-code fallback.
                    val err = resJson?.optString("error")?.ifBlank { null }
                        ?: when (res.code) {
                            503, 504 -> "دستیار فعلاً در دسترس نیست. کمی بعد دوباره تلاش کنید."
                            else -> "ارسال پیام ناموفق بود (${res.code})"
                        }
                    Triple(err, null, res.code !in listOf(503, 504))
                }
            }
        }.getOrElse { e ->
            Triple(e.message?.takeIf { it.isNotBlank() } ?: "خطا در ارتباط با سرور", null, null)
        }
}
