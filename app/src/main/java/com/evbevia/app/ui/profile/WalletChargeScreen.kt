package com.evbevia.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evbevia.app.R

/** Asks for a USD amount to charge the wallet with; only positive numbers are passed on. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WalletChargeScreen(
    isLoading: Boolean,
    error: String?,
    onBack: () -> Unit,
    onCharge: (amountUsd: Double) -> Unit
) {
    var amount by rememberSaveable { mutableStateOf("") }
    var invalid by rememberSaveable { mutableStateOf(false) }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(R.string.sb_wallet_charge_title)) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                }
            }
        )
    }) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            OutlinedTextField(
                value = amount,
                onValueChange = { amount = it; invalid = false },
                label = { Text(stringResource(R.string.sb_amount_label)) },
                singleLine = true,
                isError = invalid,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.fillMaxWidth()
            )
            if (invalid) Text(stringResource(R.string.sb_invalid_amount), color = MaterialTheme.colorScheme.error)
            Button(
                onClick = {
                    val value = parseAmount(amount)
                    if (value == null) invalid = true else onCharge(value)
                },
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth()
            ) { Text(stringResource(R.string.sb_charge)) }
            if (isLoading) CircularProgressIndicator()
            if (error != null) Text(error, color = MaterialTheme.colorScheme.error)
        }
    }
}

/** Accepts Persian/Arabic digits and decimal separators; null unless a finite number above zero. */
private fun parseAmount(text: String): Double? {
    val normalized = buildString {
        for (c in text.trim()) append(
            when (c) {
                in '۰'..'۹' -> '0' + (c - '۰')
                in '٠'..'٩' -> '0' + (c - '٠')
                '٫', ',' -> '.'
                else -> c
            }
        )
    }
    val value = normalized.toDoubleOrNull() ?: return null
    return if (value.isFinite() && value > 0.0) value else null
}
