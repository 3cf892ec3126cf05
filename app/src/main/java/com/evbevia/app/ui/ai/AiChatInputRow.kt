/*
 * Renders the chat input bar, a multi-line text field next to a round send button, and sends the
 * typed message. The keyboard Send action and the button both call sendMessage. sendMessage
 * appends the user's message, clears the field, marks a request in flight and launches a coroutine
 * that posts to AiChatRemote. When the reply arrives it appends the answer or an error, stores any
 * returned session id and clears the in-flight flag. All state lives in the MutableState and
 * SnapshotStateList values the caller passes in, so each change recomposes this row and anything
 * else reading them.
 */
package com.evbevia.app.ui.ai

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.evbevia.app.R
import com.evbevia.app.ui.theme.PharmaPrimary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

@Composable
@Suppress("LongParameterList")
internal fun AiChatInputRow(
    scope: CoroutineScope,
    okHttpClient: OkHttpClient,
    apiBase: String,
    input: MutableState<String>,
    sending: MutableState<Boolean>,
    messages: SnapshotStateList<AiChatMessage>,
    sessionId: MutableState<String>,
    serviceReady: MutableState<Boolean>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // The field is disabled while a request is in flight. The keyboard Send action skips the
        // canSend check, so sendMessage repeats its own guards.
        OutlinedTextField(
            value = input.value,
            onValueChange = { input.value = it },
            modifier = Modifier.weight(1f),
            enabled = !sending.value,
            singleLine = false,
            maxLines = 4,
            shape = RoundedCornerShape(22.dp),
            placeholder = { Text(AiChatUiNotes.INPUT_HINT) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
            keyboardActions = KeyboardActions(
                onSend = {
                    sendMessage(
                        messages,
                        scope,
                        input,
                        sending,
                        sessionId,
                        okHttpClient,
                        apiBase,
                        serviceReady,
                    )
                },
            ),
        )
        Spacer(Modifier.size(8.dp))
        // canSend ignores serviceReady, so the button can look enabled while the service is not
        // ready; a click then does nothing because sendMessage returns early.
        val canSend = !sending.value && input.value.isNotBlank()
        IconButton(
            onClick = {
                sendMessage(
                    messages,
                    scope,
                    input,
                    sending,
                    sessionId,
                    okHttpClient,
                    apiBase,
                    serviceReady,
                )
            },
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(
                    if (canSend) {
                        PharmaPrimary
                    } else {
                        MaterialTheme.colorScheme.surfaceVariant
                    },
                ),
            enabled = canSend,
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.Send,
                contentDescription = stringResource(R.string.send),
                tint = if (canSend) {
                    MaterialTheme.colorScheme.onPrimary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
        }
    }
}

private fun sendMessage(
    messages: SnapshotStateList<AiChatMessage>,
    scope: CoroutineScope,
    input: MutableState<String>,
    sending: MutableState<Boolean>,
    sessionId: MutableState<String>,
    okHttpClient: OkHttpClient,
    apiBase: String,
    serviceReady: MutableState<Boolean>,
) {
    val t = input.value.trim()
    // Blank trimmed text, a request already in flight or a service that is not ready returns
    // before any state changes; for example "   " trims to "" and is dropped.
    if (t.isBlank() || sending.value || !serviceReady.value) return
    // The user's trimmed text is shown before the network call, so it appears at once.
    messages.add(AiChatMessage(isUser = true, text = t))
    input.value = ""
    // Setting sending before launching the coroutine makes a second tap during the request fail
    // the guard above, and it disables the field.
    sending.value = true
    scope.launch {
        // A blank stored session id is sent as null, so the first message goes out without a
        // session.
        val body = AiChatRemote.postAssistantChat(
            okHttp = okHttpClient,
            apiBase = apiBase,
            message = t,
            sessionId = sessionId.value.ifBlank { null },
        )
        // A Fail reply becomes an error message built from FAIL_HTTP with its code and body. A
        // Success reply carries the reply text, suggestions, rows and the truncation flag.
        messages.add(
            when (body) {
                is AiChatReply.Fail -> AiChatMessage(
                    isUser = false,
                    text = AiChatUiStrings.FAIL_HTTP.format(body.code, body.body),
                    isError = true,
                )
                is AiChatReply.Success -> AiChatMessage(
                    isUser = false,
                    text = body.reply,
                    suggestions = body.suggestions,
                    rows = body.rows,
                    rowsDataTruncated = body.rowsDataTruncated,
                )
            },
        )
        // Only a non-blank session id from a successful reply replaces the stored one, so after a
        // failure the next message keeps the previous session.
        body.let { r ->
            if (r is AiChatReply.Success && r.sessionId.isNotBlank()) {
                sessionId.value = r.sessionId
            }
        }
        // Cleared after the reply is appended, which re-enables the field and the button.
        sending.value = false
    }
}
