/*
 * A lock gate that asks the system prompt to confirm the user by biometric or by device screen
 * lock, once when the screen first composes and again on each tap of the unlock button. A
 * successful check calls onUnlocked; a prompt error, or a prompt that cannot be started, is shown
 * as red text above the buttons. showPrompt builds and launches the prompt and reports through two
 * callbacks plus a Boolean result, which the screen turns into its single error state. Signing out
 * is handed to the caller without any check.
 */
package com.evbevia.app.ui.auth

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.evbevia.app.R

/** Lock screen: asks for the device unlock (biometric or screen lock) on entry and on "Unlock". */
@Composable
fun BiometricLockScreen(onUnlocked: () -> Unit, onSignOut: () -> Unit) {
    // Null when the composition's context is not a FragmentActivity; the prompt needs one, so that
    // case goes straight to the unavailable message.
    val activity = LocalContext.current as? FragmentActivity
    val title = stringResource(R.string.sa_lock_prompt_title)
    val subtitle = stringResource(R.string.sa_lock_prompt_subtitle)
    val unavailable = stringResource(R.string.sa_lock_unavailable)
    // The prompt's success callback fires later, so it reads the latest onUnlocked through this
    // state instead of the lambda captured at first composition.
    val unlocked by rememberUpdatedState(onUnlocked)
    var error by remember { mutableStateOf<String?>(null) }
    // Clears any earlier message first, so a retry shows only the result of this attempt; a false
    // result from showPrompt, or no activity, sets the unavailable text.
    val authenticate: () -> Unit = {
        error = null
        val started = activity != null && showPrompt(activity, title, subtitle, { unlocked() }, { error = it })
        if (!started) error = unavailable
    }
    // Keyed on Unit, so the prompt opens automatically only once per entry into composition, not
    // on every recomposition.
    LaunchedEffect(Unit) { authenticate() }
    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(48.dp))
            Text(stringResource(R.string.sa_lock_title), style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(R.string.sa_lock_text), textAlign = TextAlign.Center)
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center) }
            Button(onClick = authenticate) { Text(stringResource(R.string.sa_unlock)) }
            TextButton(onClick = onSignOut) { Text(stringResource(R.string.sa_sign_out)) }
        }
    }
}

/** Shows the system prompt; false when it could not be started (e.g. no biometric support). */
private fun showPrompt(
    activity: FragmentActivity,
    title: String,
    subtitle: String,
    onSuccess: () -> Unit,
    onError: (String) -> Unit,
): Boolean = runCatching {
    // Only the terminal error callback is handled; a single rejected fingerprint does not end the
    // prompt, and a user cancel arrives as an error whose text is shown.
    val callback = object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            onSuccess()
        }

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            onError(errString.toString())
        }
    }
    // No negative button is set; the biometric library rejects one when DEVICE_CREDENTIAL is among
    // the allowed authenticators.
    val info = BiometricPrompt.PromptInfo.Builder()
        .setTitle(title)
        .setSubtitle(subtitle)
        .setAllowedAuthenticators(
            BiometricManager.Authenticators.BIOMETRIC_WEAK or BiometricManager.Authenticators.DEVICE_CREDENTIAL
        )
        .build()
    // Callbacks run on the main executor, so they can write Compose state directly; any exception
    // thrown while building or launching ends in runCatching and yields false.
    BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback).authenticate(info)
}.isSuccess
