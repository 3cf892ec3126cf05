package com.evbevia.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.evbevia.app.R

// App preferences: language, theme, switches and a few maintenance actions.
@Composable
fun SettingsScreen(
    language: String,
    themeMode: String,
    notificationsEnabled: Boolean,
    cartReminderEnabled: Boolean,
    biometricUnlockEnabled: Boolean,
    catalogGridView: Boolean,
    isOnline: Boolean,
    onBack: () -> Unit,
    onLanguageChange: (String) -> Unit,
    onThemeModeChange: (String) -> Unit,
    onNotificationsChange: (Boolean) -> Unit,
    onCartReminderChange: (Boolean) -> Unit,
    onBiometricChange: (Boolean) -> Unit,
    onCatalogGridViewChange: (Boolean) -> Unit,
    onSyncCatalog: () -> Unit,
    onClearRecentSearches: () -> Unit,
    onClearRecentlyViewed: () -> Unit,
    onShareApp: () -> Unit,
) {
    Scaffold(topBar = { ScBackTopBar(stringResource(R.string.sc_settings), onBack) }) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (!isOnline) Text(stringResource(R.string.offline_notice), color = MaterialTheme.colorScheme.error)
            Text(stringResource(R.string.sc_language), style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(selected = language == "fa", onClick = { onLanguageChange("fa") }, label = { Text("فارسی") })
                FilterChip(selected = language == "en", onClick = { onLanguageChange("en") }, label = { Text("English") })
            }
            Text(stringResource(R.string.sc_theme), style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf(
                    "system" to R.string.sc_theme_system,
                    "light" to R.string.sc_theme_light,
                    "dark" to R.string.sc_theme_dark,
                ).forEach { (mode, label) ->
                    FilterChip(
                        selected = themeMode == mode,
                        onClick = { onThemeModeChange(mode) },
                        label = { Text(stringResource(label)) },
                    )
                }
            }
            HorizontalDivider()
            SwitchRow(R.string.sc_notifications, notificationsEnabled, onNotificationsChange)
            SwitchRow(R.string.sc_cart_reminder, cartReminderEnabled, onCartReminderChange)
            SwitchRow(R.string.sc_biometric_unlock, biometricUnlockEnabled, onBiometricChange)
            SwitchRow(R.string.sc_catalog_grid, catalogGridView, onCatalogGridViewChange)
            HorizontalDivider()
            SettingsAction(R.string.sc_sync_catalog, onSyncCatalog)
            SettingsAction(R.string.sc_clear_recent_searches, onClearRecentSearches)
            SettingsAction(R.string.sc_clear_recently_viewed, onClearRecentlyViewed)
            SettingsAction(R.string.share_app_title, onShareApp)
        }
    }
}

@Composable
private fun SwitchRow(labelRes: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row toggles, so the label and the switch act as one control.
    Row(
        Modifier.fillMaxWidth().toggleable(value = checked, onValueChange = onChange, role = Role.Switch),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(labelRes), Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

@Composable
private fun SettingsAction(labelRes: Int, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) { Text(stringResource(labelRes)) }
}
