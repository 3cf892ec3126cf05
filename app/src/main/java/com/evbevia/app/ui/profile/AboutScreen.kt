/*
 * Renders the About page and the top bar shared by the profile-area screens. AboutScreen draws a
 * centered column under ScBackTopBar with the shop name, a fixed description, the version text and
 * a button that hands off to onPrivacy. All values come from parameters, so the screen holds no
 * state. ScBackTopBar shows a back arrow only when onBack is non-null, so a tab root can pass null
 * and get a title-only bar.
 */
package com.evbevia.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evbevia.app.R

// About page: the shop's name, the installed app version and the privacy page.
@Composable
fun AboutScreen(siteName: String, appVersion: String, onBack: () -> Unit, onPrivacy: () -> Unit) {
    Scaffold(topBar = { ScBackTopBar(stringResource(R.string.sc_about_title), onBack) }) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A siteName that is empty or whitespace only falls back to the app_name string.
            Text(siteName.ifBlank { stringResource(R.string.app_name) }, style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(R.string.sc_about_text))
            // appVersion is the format argument of sc_app_version. Unlike ProfileScreen, this line
            // is shown even when appVersion is blank.
            Text(stringResource(R.string.sc_app_version, appVersion), style = MaterialTheme.typography.bodySmall)
            OutlinedButton(onClick = onPrivacy) { Text(stringResource(R.string.privacy_title)) }
        }
    }
}

/** Top bar with a title and, when onBack is given, a back arrow; shared by the profile-area screens. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ScBackTopBar(title: String, onBack: (() -> Unit)?) {
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            if (onBack != null) {
                // This is reached only when onBack is non-null, and the smart cast lets it be
                // passed directly as the click handler. With null, the navigation slot stays
                // empty.
                IconButton(onClick = onBack) {
                    // The AutoMirrored icon flips in right-to-left layouts. The content
                    // description gives screen readers the localized back label.
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                }
            }
        },
    )
}
