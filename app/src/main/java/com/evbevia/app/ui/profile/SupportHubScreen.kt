package com.evbevia.app.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evbevia.app.R

// Support hub: live support, guide, FAQ, the assistant and sharing the app.
@Composable
fun SupportHubScreen(
    siteName: String,
    onBack: () -> Unit,
    onLiveSupport: () -> Unit,
    onGuide: () -> Unit,
    onFaq: () -> Unit,
    onShare: () -> Unit,
    onAssistant: () -> Unit = {},
) {
    Scaffold(topBar = { ScBackTopBar(stringResource(R.string.nav_support), onBack) }) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(siteName.ifBlank { stringResource(R.string.app_name) }, style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(R.string.sc_support_intro))
            HubEntry(Icons.Filled.Phone, R.string.sc_support_live, R.string.sc_support_live_desc, onLiveSupport)
            HubEntry(Icons.AutoMirrored.Filled.Send, R.string.sc_support_assistant, R.string.sc_support_assistant_desc, onAssistant)
            HubEntry(Icons.Filled.Info, R.string.guide_title, R.string.sc_support_guide_desc, onGuide)
            HubEntry(Icons.Filled.Search, R.string.sc_faq_title, R.string.sc_support_faq_desc, onFaq)
            HubEntry(Icons.Filled.Share, R.string.share_app_title, R.string.sc_support_share_desc, onShare)
        }
    }
}

@Composable
private fun HubEntry(icon: ImageVector, titleRes: Int, descRes: Int, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        ListItem(
            headlineContent = { Text(stringResource(titleRes)) },
            supportingContent = { Text(stringResource(descRes)) },
            leadingContent = { Icon(icon, contentDescription = null) },
        )
    }
}
