/*
 * A one-time-code form shown with the phone the code was sent to; codes arrive either by typing or
 * from SmsRetrieverHelper.codes, and both paths fill the same field and report through
 * onCodeChange. Verify sends the trimmed code only when it is not blank; resend and verify are
 * both disabled while the caller reports loading.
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evbevia.app.R
import com.evbevia.app.sms.SmsRetrieverHelper

// Code entry after registration; a code read from an SMS fills the field.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OtpScreen(
    phone: String,
    onVerify: (code: String) -> Unit,
    onResend: () -> Unit,
    onCodeChange: (String) -> Unit,
    loadingState: Boolean,
    error: String?,
) {
    var code by rememberSaveable { mutableStateOf("") }
    var missing by rememberSaveable { mutableStateOf(false) }
    // The collector below starts once and would otherwise keep calling the first onCodeChange it
    // saw; this state always points to the latest one.
    val latestOnCodeChange by rememberUpdatedState(onCodeChange)
    // Collection runs for as long as this screen is in composition and stops when it leaves; each
    // received code replaces whatever was typed and clears the missing-code hint.
    LaunchedEffect(Unit) {
        SmsRetrieverHelper.codes.collect { code = it; missing = false; latestOnCodeChange(it) }
    }
    Scaffold(topBar = { TopAppBar(title = { Text(stringResource(R.string.sc_otp_title)) }) }) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(stringResource(R.string.sc_otp_sent_to, phone))
            // Typed input goes through the same steps as an SMS code, so the caller sees every
            // change either way.
            OutlinedTextField(
                value = code,
                onValueChange = { code = it; missing = false; onCodeChange(it) },
                label = { Text(stringResource(R.string.sc_otp_code)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                modifier = Modifier.fillMaxWidth(),
            )
            if (missing) Text(stringResource(R.string.sc_otp_enter_code), color = MaterialTheme.colorScheme.error)
            if (!error.isNullOrBlank()) Text(error, color = MaterialTheme.colorScheme.error)
            if (loadingState) CircularProgressIndicator()
            // A code of only spaces counts as missing; otherwise surrounding spaces are dropped,
            // so " 123456 " is sent as "123456".
            Button(
                onClick = { if (code.isBlank()) missing = true else onVerify(code.trim()) },
                enabled = !loadingState,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.sc_verify)) }
            TextButton(onClick = onResend, enabled = !loadingState) { Text(stringResource(R.string.sc_resend_code)) }
        }
    }
}
