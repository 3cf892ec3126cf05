/*
 * Shows the payment details for one order: id, status, amounts, deposit address, explorer link and
 * item lines. Below them is a form for a transaction hash and an optional note. The form text and
 * a "hash missing" flag are local saveable state. Validation happens here before onConfirm is
 * called, and editing the hash clears the flag. Once isPaid is true a confirmation card replaces
 * the form. Refresh and View orders always sit at the end of the list.
 */
package com.evbevia.app.ui.payment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evbevia.app.R
import com.evbevia.app.domain.model.CryptoPaymentInfo

/** Payment instructions for one order, with a form to submit the transaction hash. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CryptoPaymentScreen(
    paymentInfo: CryptoPaymentInfo?,
    isLoading: Boolean,
    isConfirming: Boolean,
    error: String?,
    statusMessage: String?,
    isPaid: Boolean,
    onBack: () -> Unit,
    onConfirm: (txHash: String, note: String) -> Unit,
    onRefresh: () -> Unit,
    onViewOrders: () -> Unit
) {
    var txHash by rememberSaveable { mutableStateOf("") }
    var note by rememberSaveable { mutableStateOf("") }
    // Set only by a submit with a blank hash, and cleared by the next edit of the hash field.
    var hashMissing by rememberSaveable { mutableStateOf(false) }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(R.string.sb_payment_title)) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                }
            }
        )
    }) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Loading and error rows are independent of paymentInfo, so they can appear above
            // existing details or on their own before any details arrive.
            if (isLoading) item { CircularProgressIndicator() }
            if (error != null) item { Text(error, color = MaterialTheme.colorScheme.error) }
            if (paymentInfo != null) {
                item {
                    Column {
                        Text(stringResource(R.string.sb_order_id, paymentInfo.orderId), style = MaterialTheme.typography.titleMedium)
                        // A blank statusDisplay falls back to the raw status value.
                        Text(stringResource(R.string.sb_status, paymentInfo.statusDisplay.ifBlank { paymentInfo.status }))
                        Text(stringResource(R.string.sb_amount_usd, paymentInfo.amountUsd))
                        // plainNumber keeps small amounts readable; 0.00012 stays 0.00012 instead
                        // of 1.2E-4.
                        Text(
                            stringResource(R.string.sb_amount_crypto, plainNumber(paymentInfo.amountCrypto), paymentInfo.currency),
                            style = MaterialTheme.typography.titleMedium
                        )
                        Text(stringResource(R.string.sb_currency_network, paymentInfo.currency, paymentInfo.network))
                    }
                }
                item {
                    Column {
                        Text(stringResource(R.string.sb_deposit_address))
                        // Selection lets the user copy the deposit address exactly.
                        SelectionContainer { Text(paymentInfo.depositAddress, style = MaterialTheme.typography.bodyLarge) }
                    }
                }
                // Nothing shows when the URL is blank. With no explorer name the bare URL is
                // shown; otherwise both are formatted together. The text is selectable, not a
                // clickable link.
                if (paymentInfo.explorerAddressUrl.isNotBlank()) item {
                    SelectionContainer {
                        Text(
                            if (paymentInfo.explorerName.isBlank()) paymentInfo.explorerAddressUrl
                            else stringResource(R.string.sb_explorer, paymentInfo.explorerName, paymentInfo.explorerAddressUrl),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                if (!paymentInfo.message.isNullOrBlank()) item { Text(paymentInfo.message) }
                if (paymentInfo.items.isNotEmpty()) item {
                    Text(stringResource(R.string.sb_items), style = MaterialTheme.typography.titleMedium)
                }
                // Uses each line's unitPrice, unlike the checkout list, which uses price.
                items(paymentInfo.items) { line ->
                    Text(stringResource(R.string.sb_item_line, line.name, line.quantity, line.unitPrice))
                }
            }
            if (!statusMessage.isNullOrBlank()) item { Text(statusMessage, style = MaterialTheme.typography.bodyLarge) }
            // Paid takes precedence over the form. The form appears only when the order is unpaid
            // and details are loaded; with no details, neither the card nor the form is shown.
            if (isPaid) item {
                Card(Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.Check, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                        Spacer(Modifier.width(8.dp))
                        Text(stringResource(R.string.sb_paid), style = MaterialTheme.typography.titleMedium)
                    }
                }
            } else if (paymentInfo != null) item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = txHash,
                        onValueChange = { txHash = it; hashMissing = false },
                        label = { Text(stringResource(R.string.sb_tx_hash)) },
                        singleLine = true,
                        isError = hashMissing,
                        modifier = Modifier.fillMaxWidth()
                    )
                    if (hashMissing) Text(stringResource(R.string.sb_tx_required), color = MaterialTheme.colorScheme.error)
                    OutlinedTextField(
                        value = note,
                        onValueChange = { note = it },
                        label = { Text(stringResource(R.string.sb_note)) },
                        modifier = Modifier.fillMaxWidth()
                    )
                    // A blank or whitespace-only hash only raises the flag. Otherwise both fields
                    // are trimmed and passed on, and the button stays disabled while a
                    // confirmation is running.
                    Button(
                        onClick = { if (txHash.isBlank()) hashMissing = true else onConfirm(txHash.trim(), note.trim()) },
                        enabled = !isConfirming,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text(stringResource(R.string.sb_confirm_payment)) }
                    if (isConfirming) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                }
            }
            // Refresh is disabled while loading; View orders is always available, even before
            // details load.
            item {
                Row {
                    OutlinedButton(onClick = onRefresh, enabled = !isLoading) { Text(stringResource(R.string.sb_refresh_status)) }
                    Spacer(Modifier.width(8.dp))
                    Button(onClick = onViewOrders) { Text(stringResource(R.string.sb_view_orders)) }
                }
            }
        }
    }
}
