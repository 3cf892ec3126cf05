/*
 * Renders a checkout summary that may still be null. With no summary the screen shows only a
 * spinner, or an error with Retry. Once a summary exists it builds a lazy list of sections in a
 * fixed order: heading, message, status rows, item lines, totals, coupon, address, wallet balance,
 * card-to-card details and crypto options. The coupon text is local saveable state; applying,
 * removing, paying and editing the profile are all handed to callbacks. plainNumber formats the
 * crypto amounts and coupon percentages.
 */
package com.evbevia.app.ui.payment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.unit.dp
import com.evbevia.app.R
import com.evbevia.app.domain.model.CheckoutSummary
import com.evbevia.app.domain.model.CryptoPayOption

/** Checkout for an order, a wallet charge or a shipping fee: totals, coupon, address, payment options. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CheckoutScreen(
    summary: CheckoutSummary?,
    isLoading: Boolean,
    error: String?,
    isConfirming: Boolean,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onConfirm: (CryptoPayOption) -> Unit,
    onEditProfile: () -> Unit,
    onApplyCoupon: (code: String) -> Unit,
    onRemoveCoupon: () -> Unit
) {
    // Held at screen level and saved across configuration changes. Nothing here clears it, so
    // after a coupon is removed the field shows the last typed code again.
    var couponCode by rememberSaveable { mutableStateOf("") }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(R.string.sb_checkout)) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                }
            }
        )
    }) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Without a summary, loading shows only the spinner. Otherwise Retry is always
            // offered, with the error text above it when one exists.
            if (summary == null) {
                Column(Modifier.align(Alignment.Center).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    if (isLoading) {
                        CircularProgressIndicator()
                    } else {
                        if (error != null) Text(error, color = MaterialTheme.colorScheme.error)
                        TextButton(onClick = onRetry) { Text(stringResource(R.string.retry)) }
                    }
                }
            } else {
                // True only when this checkout needs an address and the user has none. It both
                // shows the warning card and disables every Pay button.
                val addressMissing = summary.addressRequired && !summary.hasAddress
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    item {
                        // Any mode other than "WALLET" or "SHIPPING", including an unexpected
                        // value, gets the order heading.
                        val heading = when (summary.mode) {
                            "WALLET" -> R.string.sb_mode_wallet
                            "SHIPPING" -> R.string.sb_mode_shipping
                            else -> R.string.sb_mode_order
                        }
                        Text(stringResource(heading), style = MaterialTheme.typography.titleLarge)
                    }
                    if (!summary.message.isNullOrBlank()) item { Text(summary.message) }
                    // With a summary already present, loading adds an inline spinner above the
                    // existing content instead of replacing it. A reload, for example after a
                    // profile edit, therefore keeps the old totals visible.
                    if (isLoading) item { CircularProgressIndicator() }
                    if (isConfirming) item {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(Modifier.size(24.dp))
                            Spacer(Modifier.width(8.dp))
                            Text(stringResource(R.string.sb_confirming))
                        }
                    }
                    // An error with a summary present is shown inline with its own Retry, leaving
                    // the rest of the checkout usable.
                    if (error != null) item {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(error, color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f))
                            TextButton(onClick = onRetry) { Text(stringResource(R.string.retry)) }
                        }
                    }
                    items(summary.items) { line ->
                        Text(stringResource(R.string.sb_item_line, line.name, line.quantity, line.price))
                    }
                    item {
                        Column {
                            Text(stringResource(R.string.sb_subtotal, summary.subtotalUsd))
                            // The discount row appears only for a positive amount; zero hides it.
                            if (summary.discountUsd > 0) Text(stringResource(R.string.sb_discount, summary.discountUsd))
                            Text(stringResource(R.string.sb_total, summary.totalUsd), style = MaterialTheme.typography.titleMedium)
                        }
                    }
                    item {
                        val coupon = summary.coupon
                        // An applied coupon replaces the input field. Its percentage goes through
                        // plainNumber, so 10.0 shows as 10.
                        if (coupon != null) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    stringResource(R.string.sb_coupon_applied, coupon.code, plainNumber(coupon.discountPercentage)),
                                    modifier = Modifier.weight(1f)
                                )
                                TextButton(onClick = onRemoveCoupon) { Text(stringResource(R.string.sb_remove)) }
                            }
                        } else {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                OutlinedTextField(
                                    value = couponCode,
                                    onValueChange = { couponCode = it },
                                    label = { Text(stringResource(R.string.sb_coupon_label)) },
                                    singleLine = true,
                                    modifier = Modifier.weight(1f)
                                )
                                Spacer(Modifier.width(8.dp))
                                // Blank or whitespace-only input does nothing. Otherwise the code
                                // is trimmed, so "  SAVE10 " is sent as "SAVE10".
                                Button(onClick = { if (couponCode.isNotBlank()) onApplyCoupon(couponCode.trim()) }) {
                                    Text(stringResource(R.string.sb_apply))
                                }
                            }
                        }
                    }
                    item {
                        // There are three cases: required but missing shows the error card; a
                        // non-blank address shows it with an edit link; an address that is not
                        // required and blank shows nothing.
                        if (addressMissing) {
                            Card(Modifier.fillMaxWidth()) {
                                Column(Modifier.padding(12.dp)) {
                                    Text(stringResource(R.string.sb_address_missing), color = MaterialTheme.colorScheme.error)
                                    Button(onClick = onEditProfile) { Text(stringResource(R.string.sb_add_address)) }
                                }
                            }
                        } else if (summary.userAddress.isNotBlank()) {
                            Column {
                                Text(stringResource(R.string.sb_delivery_address, summary.userAddress))
                                TextButton(onClick = onEditProfile) { Text(stringResource(R.string.sb_edit_address)) }
                            }
                        }
                    }
                    item { Text(stringResource(R.string.sb_wallet_balance, summary.walletBalance)) }
                    // Bank card details show only when card-to-card payment is enabled in the
                    // summary.
                    if (summary.cardToCardEnabled) item {
                        Card(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(12.dp)) {
                                Text(stringResource(R.string.sb_card_to_card), style = MaterialTheme.typography.titleMedium)
                                Text(stringResource(R.string.sb_card_number, summary.bankCardNumber))
                                Text(stringResource(R.string.sb_bank_name, summary.bankName))
                                Text(stringResource(R.string.sb_card_holder, summary.cardHolderName))
                            }
                        }
                    }
                    // The header is emitted only when there is at least one option, so an empty
                    // list leaves no orphan heading.
                    if (summary.options.isNotEmpty()) item {
                        Text(stringResource(R.string.sb_pay_with_crypto), style = MaterialTheme.typography.titleMedium)
                    }
                    items(summary.options) { option ->
                        Card(Modifier.fillMaxWidth()) {
                            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(stringResource(R.string.sb_option_title, option.symbol, option.network))
                                    Text(stringResource(R.string.sb_crypto_amount, plainNumber(option.amountCrypto), option.symbol))
                                }
                                // Disabled while a confirmation is in progress, so a second tap
                                // cannot start another order. Also disabled while a required
                                // address is missing.
                                Button(onClick = { onConfirm(option) }, enabled = !isConfirming && !addressMissing) {
                                    Text(stringResource(R.string.sb_pay))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** A number without exponent or trailing zeros, e.g. 0.00012 or 15. */
internal fun plainNumber(value: Double): String =
    if (value.isFinite()) value.toBigDecimal().stripTrailingZeros().toPlainString() else value.toString()
