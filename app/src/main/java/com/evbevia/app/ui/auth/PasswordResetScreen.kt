/*
 * A stateless screen explaining that passwords are reset on the web, with a button that hands the
 * opening of the page to the caller and a back arrow that calls onBack.
 */
package com.evbevia.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evbevia.app.R

// Explains that passwords are reset on the web page and opens it.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PasswordResetScreen(onBack: () -> Unit, onOpenInBrowser: () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.password_reset_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The auto-mirrored arrow flips to point the other way in right-to-left
                        // layouts.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                    }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(stringResource(R.string.sc_password_reset_info))
            // The screen opens nothing itself; onOpenInBrowser decides how and where the page is
            // shown.
            Button(onClick = onOpenInBrowser, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.sc_password_reset_open))
            }
        }
    }
}
