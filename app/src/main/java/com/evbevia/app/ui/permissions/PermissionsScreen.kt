/*
 * Shows a scrolling explanation page with one button and one help line for each SpecialPermission
 * entry, then a Continue button. The screen keeps no state of its own. A permission button only
 * passes its entry to onRequestSpecial, and Continue only calls onContinue. Whether a permission
 * was granted, and what happens next, are left to the caller.
 */
package com.evbevia.app.ui.permissions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evbevia.app.R
import com.evbevia.app.util.SpecialPermission

/** Explains why the app asks for permissions; one button per settings-page permission, then Continue. */
@Composable
fun PermissionsScreen(onContinue: () -> Unit, onRequestSpecial: (SpecialPermission) -> Unit) {
    Surface(Modifier.fillMaxSize()) {
        // verticalScroll comes before padding, so the 24dp inset sits inside the scrolled content
        // and moves with it.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(stringResource(R.string.sa_perm_title), style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(R.string.sa_perm_intro), style = MaterialTheme.typography.bodyMedium)
            // Entries are shown in declaration order. Because the when below is an exhaustive
            // expression, a new SpecialPermission value will not compile until it gets a label and
            // info string here.
            SpecialPermission.entries.forEach { permission ->
                val (label, info) = when (permission) {
                    // Each case yields a pair of string resource ids, destructured into label (the
                    // button text) and info (the note under the button).
                    SpecialPermission.NOTIFICATION_SETTINGS -> R.string.sa_perm_notifications to R.string.sa_perm_notifications_info
                    SpecialPermission.BATTERY_OPTIMIZATION -> R.string.sa_perm_battery to R.string.sa_perm_battery_info
                }
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    OutlinedButton(onClick = { onRequestSpecial(permission) }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(label))
                    }
                    Text(stringResource(info), style = MaterialTheme.typography.bodySmall)
                }
            }
            // Continue is always enabled and does not wait for any permission button to be pressed
            // or granted.
            Button(onClick = onContinue, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.sa_continue))
            }
        }
    }
}
