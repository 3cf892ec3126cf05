/*
 * Builds the account tab as one scrolling column whose content depends on isLoggedIn. A signed-in
 * user sees a details card once user is loaded, order and favorite counts, a biometric-unlock
 * switch, shortcut buttons and Sign out. A guest sees a message, Sign in, Register, Settings and
 * About. Every control only calls back to the caller, and all data, including the switch state,
 * comes in as parameters, so nothing on screen changes until the caller recomposes. The version
 * line at the end is shared by both branches.
 */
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
import androidx.compose.material3.Button
import androidx.compose.material3.Card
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
import com.evbevia.app.domain.model.UserProfile

// Account tab: details and shortcuts for a signed-in user, sign-in and register for a guest.
@Composable
fun ProfileScreen(
    user: UserProfile?,
    isLoggedIn: Boolean,
    ordersCount: Int,
    favoritesCount: Int,
    biometricUnlockEnabled: Boolean,
    appVersion: String,
    onBiometricChange: (Boolean) -> Unit,
    onEditProfile: () -> Unit,
    onOrders: () -> Unit,
    onFavorites: () -> Unit,
    onWallet: () -> Unit,
    onSettings: () -> Unit,
    onAbout: () -> Unit,
    onBlog: () -> Unit,
    onSignOut: () -> Unit,
    onLogin: () -> Unit,
    onRegister: () -> Unit,
) {
    // Passing null for onBack makes ScBackTopBar leave out the back arrow on this tab root.
    Scaffold(topBar = { ScBackTopBar(stringResource(R.string.nav_profile), null) }) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (isLoggedIn) {
                // When the user is logged in but the profile is not yet loaded, a loading text
                // replaces the card. The counts, switch and buttons below still appear.
                if (user == null) {
                    Text(stringResource(R.string.loading))
                } else {
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // Joining with a space and then trimming handles a missing part: first
                            // "A" and last "" give "A", and both empty give "", which falls back
                            // to sc_no_name.
                            val name = "${user.firstName} ${user.lastName}".trim()
                            Text(name.ifBlank { stringResource(R.string.sc_no_name) }, style = MaterialTheme.typography.titleLarge)
                            // Phone is always shown, even when blank, while email and address
                            // lines appear only when non-blank.
                            Text(stringResource(R.string.sc_profile_phone, user.phone))
                            if (user.email.isNotBlank()) Text(stringResource(R.string.sc_profile_email, user.email))
                            if (user.address.isNotBlank()) Text(stringResource(R.string.sc_profile_address, user.address))
                            // The balance appears only when walletEnabled is true, but the Wallet
                            // shortcut below is shown regardless.
                            if (user.walletEnabled) Text(stringResource(R.string.sc_wallet_balance, user.walletBalance))
                        }
                    }
                }
                // Both counts come from parameters, not from the user object.
                Text(stringResource(R.string.sc_orders_count, ordersCount))
                Text(stringResource(R.string.sc_favorites_count, favoritesCount))
                // The whole row is toggleable with Role.Switch, so a tap anywhere on it calls
                // onBiometricChange with the flipped value, and accessibility services treat the
                // row as one switch.
                Row(
                    Modifier.fillMaxWidth()
                        .toggleable(value = biometricUnlockEnabled, onValueChange = onBiometricChange, role = Role.Switch),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(stringResource(R.string.sc_biometric_unlock), Modifier.weight(1f))
                    // onCheckedChange = null makes the Switch display-only, so input is handled
                    // once by the row's toggleable.
                    Switch(checked = biometricUnlockEnabled, onCheckedChange = null)
                }
                ProfileAction(R.string.sc_edit_profile, onEditProfile)
                ProfileAction(R.string.sc_orders, onOrders)
                ProfileAction(R.string.sc_favorites, onFavorites)
                ProfileAction(R.string.wallet_title, onWallet)
                ProfileAction(R.string.sc_settings, onSettings)
                ProfileAction(R.string.sc_about_title, onAbout)
                ProfileAction(R.string.blog_title, onBlog)
                // Sign out only calls onSignOut, and no confirmation is asked here.
                Button(onClick = onSignOut, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.sc_sign_out)) }
            } else {
                // In the guest branch, Sign in is the only filled button, and Register, Settings
                // and About use the outlined style.
                Text(stringResource(R.string.sc_guest_message))
                Button(onClick = onLogin, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.sc_sign_in)) }
                ProfileAction(R.string.sc_register, onRegister)
                ProfileAction(R.string.sc_settings, onSettings)
                ProfileAction(R.string.sc_about_title, onAbout)
            }
            // The version line is hidden when appVersion is blank, in both branches.
            if (appVersion.isNotBlank()) {
                Text(
                    stringResource(R.string.sc_app_version, appVersion),
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                )
            }
        }
    }
}

/**
 * Full-width outlined button with a string-resource label. It is used for every shortcut except
 * Sign in and Sign out, which are filled Buttons.
 */
@Composable
private fun ProfileAction(labelRes: Int, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) { Text(stringResource(labelRes)) }
}
