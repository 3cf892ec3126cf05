/*
 * Lets a signed-in user edit four profile fields and submit them. Each field keeps its text in its
 * own MutableState, seeded from user and handed to ProfileField, which writes every keystroke
 * back. Save trims all four values and passes them to onSave, with no validation here. isLoading
 * and error come from the caller, so the outcome of a save appears only when the caller recomposes
 * this screen with new values.
 */
package com.evbevia.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evbevia.app.R
import com.evbevia.app.domain.model.UserProfile

// Edits name, email and address; the fields start from the loaded profile.
@Composable
fun EditProfileScreen(
    user: UserProfile?,
    isLoading: Boolean,
    error: String?,
    onBack: () -> Unit,
    onSave: (firstName: String, lastName: String, email: String, address: String) -> Unit,
) {
    // remember is keyed on user. When the passed user differs by equals, all four fields reset to
    // its values and unsaved edits are dropped. A null user gives empty strings. Plain remember
    // does not survive activity recreation, so edits are also lost on a configuration change.
    val firstName = remember(user) { mutableStateOf(user?.firstName.orEmpty()) }
    val lastName = remember(user) { mutableStateOf(user?.lastName.orEmpty()) }
    val email = remember(user) { mutableStateOf(user?.email.orEmpty()) }
    val address = remember(user) { mutableStateOf(user?.address.orEmpty()) }
    Scaffold(topBar = { ScBackTopBar(stringResource(R.string.sc_edit_profile), onBack) }) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ProfileField(firstName, R.string.sc_first_name)
            ProfileField(lastName, R.string.sc_last_name)
            // Email only selects the on-screen keyboard layout; the text is not checked to be an
            // address.
            ProfileField(email, R.string.sc_email, KeyboardType.Email)
            // singleLine = false lets the address wrap and accept line breaks.
            ProfileField(address, R.string.sc_address, singleLine = false)
            // After the isNullOrBlank check, a smart cast lets error be passed as a non-null
            // String.
            if (!error.isNullOrBlank()) Text(error, color = MaterialTheme.colorScheme.error)
            if (isLoading) CircularProgressIndicator()
            // Save is disabled while loading, so a save in progress cannot be sent again from
            // here. Trimming turns a field of only spaces into an empty string, e.g. "  x "
            // becomes "x".
            Button(
                onClick = { onSave(firstName.value.trim(), lastName.value.trim(), email.value.trim(), address.value.trim()) },
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.save)) }
        }
    }
}

/**
 * Binds one OutlinedTextField to the caller's MutableState. value reads the state and
 * onValueChange writes it, so Save in the parent always reads the latest text. type sets only the
 * keyboard, and singleLine defaults to true.
 */
@Composable
private fun ProfileField(
    state: MutableState<String>,
    labelRes: Int,
    type: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = true,
) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(stringResource(labelRes)) },
        singleLine = singleLine,
        keyboardOptions = KeyboardOptions(keyboardType = type),
        modifier = Modifier.fillMaxWidth(),
    )
}
