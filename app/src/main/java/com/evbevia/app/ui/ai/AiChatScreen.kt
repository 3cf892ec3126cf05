package com.evbevia.app.ui.ai

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evbevia.app.R
import com.evbevia.app.ui.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The assistant chat: whether the service is ready, the conversation, and the input row. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AiChatScreen(viewModel: MainViewModel, onBack: () -> Unit) {
    val okHttpClient = remember(viewModel) { viewModel.getHttpClient() }
    val apiBase = remember(viewModel) { viewModel.activeBaseUrl() }
    val messages = remember { mutableStateListOf<AiChatMessage>() }
    val input = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    val sessionId = remember { mutableStateOf("") }
    val serviceReady = remember { mutableStateOf(false) }
    val checked = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(apiBase) {
        serviceReady.value = withContext(Dispatchers.IO) { AiChatStatusProbe(okHttpClient, apiBase)(this) }
        checked.value = true
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.ai_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back))
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            val status = when {
                !checked.value -> R.string.ai_status_checking
                serviceReady.value -> R.string.ai_status_ready
                else -> R.string.ai_status_unavailable
            }
            Text(
                stringResource(status),
                Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = if (checked.value && !serviceReady.value) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            val keyAt = ItemKeyAt(DefaultItemKey, messages)
            LazyColumn(
                Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(12.dp),
            ) {
                items(
                    messages.size,
                    key = { keyAt(it) ?: messages[it].id },
                    contentType = ItemContentTypeAt(DefaultItemKey, messages),
                ) { AiChatItemContent(messages)(this, it) }
            }
            AiChatInputRow(scope, okHttpClient, apiBase, input, sending, messages, sessionId, serviceReady)
        }
    }
}

/** A message's text (an error in the error colour), then its suggestions and table rows. */
@Composable
fun AiChatBubbleContent(m: AiChatMessage) {
    Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
        SelectionContainer {
            Text(m.text, color = if (m.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)
        }
        m.rows.forEach { row ->
            Text(row.values.joinToString(" · "), style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 4.dp))
        }
        if (m.rowsDataTruncated) {
            Text(stringResource(R.string.ai_rows_truncated), style = MaterialTheme.typography.labelSmall)
        }
        if (m.suggestions.isNotEmpty()) {
            Text(
                stringResource(R.string.ai_suggestions, m.suggestions.joinToString("، ")),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.padding(top = 6.dp),
            )
        }
    }
}
