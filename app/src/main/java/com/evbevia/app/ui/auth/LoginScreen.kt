/*
 * A sign-in form that keeps the phone and password in saveable state, checks only that neither is
 * blank, and hands the trimmed phone and the untouched password to onLogin. Loading and the server
 * error come from the caller; the screen itself only shows them and disables the sign-in button
 * while loading. The register and forgot-password links are passed straight through and stay
 * active during loading.
 */
package com.evbevia.app.ui.auth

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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.evbevia.app.R

// Sign-in form: phone and password; empty fields are refused here before onLogin is called.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginScreen(
    onLogin: (phone: String, password: String) -> Unit,
    onOpenRegister: () -> Unit,
    onOpenForgotPassword: () -> Unit,
    loadingState: Boolean,
    error: String?,
) {
    // rememberSaveable keeps the typed values across rotation and process recreation.
    var phone by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // Set by a sign-in attempt with a blank field and cleared by any edit to either field, so the
    // hint goes away as soon as the user types.
    var missing by rememberSaveable { mutableStateOf(false) }
    Scaffold(topBar = { TopAppBar(title = { Text(stringResource(R.string.sc_login_title)) }) }) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            OutlinedTextField(
                value = phone,
                onValueChange = { phone = it; missing = false },
                label = { Text(stringResource(R.string.sc_phone)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth(),
            )
            // The password is masked on screen but kept and sent exactly as typed, with no
            // trimming.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it; missing = false },
                label = { Text(stringResource(R.string.sc_password)) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth(),
            )
            if (missing) Text(stringResource(R.string.sc_fill_phone_password), color = MaterialTheme.colorScheme.error)
            // Blank or null errors from the caller show nothing.
            if (!error.isNullOrBlank()) Text(error, color = MaterialTheme.colorScheme.error)
            if (loadingState) CircularProgressIndicator()
            // isBlank treats a phone of only spaces as missing; otherwise the phone is trimmed,
            // for example " 0912 " becomes "0912", while the password keeps any spaces.
            Button(
                onClick = {
                    if (phone.isBlank() || password.isBlank()) missing = true else onLogin(phone.trim(), password)
                },
                enabled = !loadingState,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.sc_sign_in)) }
            // Unlike sign-in, these two links are not disabled while loading.
            TextButton(onClick = onOpenForgotPassword) { Text(stringResource(R.string.sc_forgot_password)) }
            TextButton(onClick = onOpenRegister) { Text(stringResource(R.string.sc_no_account_register)) }
        }
    }
}
