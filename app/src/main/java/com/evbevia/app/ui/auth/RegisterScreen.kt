/*
 * A registration form with six saveable text fields, of which only phone and password must be
 * non-blank; all other fields may be sent as empty strings. On submit every field except the
 * password is trimmed and passed to onRegister. A private Field helper builds each text field with
 * the same width, label and keyboard setup. isIranianPhone is a separate check on phone format
 * that the form code here does not call.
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
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.evbevia.app.R

/**
 * True for an Iranian mobile number once spaces and dashes are removed:
 * "09" + 9 digits, "+989" + 9 digits or "00989" + 9 digits.
 */
fun isIranianPhone(phone: String): Boolean {
    // Spaces and dashes are removed first, so "0912 345-6789" becomes "09123456789", which is "09"
    // plus nine digits and matches.
    val p = phone.filterNot { it.isWhitespace() || it == '-' }
    // matches requires the whole string to fit; "+98 912 345 6789" reduces to "+989123456789" and
    // matches, while "9123456789" with no prefix does not.
    return Regex("(09|\\+989|00989)[0-9]{9}").matches(p)
}

// Registration form; an empty phone or password is refused here before onRegister is called.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterScreen(
    onRegister: (phone: String, password: String, firstName: String, lastName: String, email: String, address: String) -> Unit,
    onOpenLogin: () -> Unit,
    loadingState: Boolean,
    error: String?,
) {
    var phone by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var firstName by rememberSaveable { mutableStateOf("") }
    var lastName by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var address by rememberSaveable { mutableStateOf("") }
    // Only phone and password edits clear this flag, as only those two fields can set it.
    var missing by rememberSaveable { mutableStateOf(false) }
    Scaffold(topBar = { TopAppBar(title = { Text(stringResource(R.string.sc_register_title)) }) }) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Field(phone, { phone = it; missing = false }, R.string.sc_phone, KeyboardType.Phone)
            Field(password, { password = it; missing = false }, R.string.sc_password, KeyboardType.Password, masked = true)
            Field(firstName, { firstName = it }, R.string.sc_first_name)
            Field(lastName, { lastName = it }, R.string.sc_last_name)
            Field(email, { email = it }, R.string.sc_email, KeyboardType.Email)
            Field(address, { address = it }, R.string.sc_address, singleLine = false)
            if (missing) Text(stringResource(R.string.sc_fill_phone_password), color = MaterialTheme.colorScheme.error)
            if (!error.isNullOrBlank()) Text(error, color = MaterialTheme.colorScheme.error)
            if (loadingState) CircularProgressIndicator()
            // Only phone and password are checked; the password is sent untrimmed, every other
            // field trimmed.
            Button(
                onClick = {
                    if (phone.isBlank() || password.isBlank()) missing = true
                    else onRegister(phone.trim(), password, firstName.trim(), lastName.trim(), email.trim(), address.trim())
                },
                enabled = !loadingState,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.sc_register)) }
            TextButton(onClick = onOpenLogin) { Text(stringResource(R.string.sc_have_account_sign_in)) }
        }
    }
}

/**
 * Shared text field: masked swaps in password dots, and singleLine is false only for the address
 * so it can wrap.
 */
@Composable
private fun Field(
    value: String,
    onChange: (String) -> Unit,
    labelRes: Int,
    type: KeyboardType = KeyboardType.Text,
    masked: Boolean = false,
    singleLine: Boolean = true,
) {
    // The label is read from the resource id on each composition, so it follows the current
    // language.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(stringResource(labelRes)) },
        singleLine = singleLine,
        visualTransformation = if (masked) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = type),
        modifier = Modifier.fillMaxWidth(),
    )
}
