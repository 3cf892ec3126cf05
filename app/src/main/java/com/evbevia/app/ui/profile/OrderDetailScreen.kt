/*
 * Shows one order in full, plus any payment actions it still needs. With no order, the screen
 * shows a spinner while loading and a not-found message otherwise. Once an order is present it
 * stays visible during loading, with a spinner as the first list item. The list is assembled from
 * conditional items: a summary block, the deposit address, the line items and up to two pay
 * buttons, each added only when the matching order field calls for it. Both pay callbacks receive
 * the whole Order.
 */
package com.evbevia.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evbevia.app.R
import com.evbevia.app.domain.model.Order

/** One order's fields and lines, with payment actions when the order needs them. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrderDetailScreen(
    order: Order?,
    loading: Boolean,
    onBack: () -> Unit,
    onPayCrypto: (Order) -> Unit,
    onPayShipping: (Order) -> Unit
) {
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(R.string.sb_order_detail_title)) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                }
            }
        )
    }) { padding ->
        if (order == null) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                // A null order reads as not found as soon as loading is false.
                if (loading) CircularProgressIndicator() else Text(stringResource(R.string.sb_order_not_found))
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // While an order already on screen is refreshed, its old data stays visible and
                // the spinner sits above it.
                if (loading) item { CircularProgressIndicator() }
                item {
                    Column {
                        Text(stringResource(R.string.sb_order_id, order.orderId), style = MaterialTheme.typography.titleMedium)
                        // statusDisplay is preferred, and a blank one falls back to the raw
                        // status.
                        Text(stringResource(R.string.sb_status, order.statusDisplay.ifBlank { order.status }))
                        Text(stringResource(R.string.sb_date, order.createdAt))
                        Text(stringResource(R.string.sb_amount_usd, order.amountUsd))
                        Text(stringResource(R.string.sb_currency, order.currency))
                        // Tracking code and shipping address lines appear only when non-blank.
                        if (order.trackingCode.isNotBlank()) Text(stringResource(R.string.sb_tracking_code, order.trackingCode))
                        if (order.shippingAddress.isNotBlank()) Text(stringResource(R.string.sb_shipping_address, order.shippingAddress))
                        // The fee line shows when the fee is above zero or shipping payment is
                        // still needed. For example, fee 0 with needsShippingPayment true still
                        // shows a line, whose paid or unpaid wording follows shippingFeePaid.
                        if (order.shippingFee > 0 || order.needsShippingPayment) {
                            Text(
                                stringResource(
                                    if (order.shippingFeePaid) R.string.sb_shipping_fee_paid else R.string.sb_shipping_fee_unpaid,
                                    order.shippingFee
                                )
                            )
                        }
                        // The note is shown only when non-blank.
                        if (order.note.isNotBlank()) Text(stringResource(R.string.sb_order_note, order.note))
                    }
                }
                // The deposit address gets its own list item only when it is non-blank.
                if (order.depositAddress.isNotBlank()) item {
                    Column {
                        Text(stringResource(R.string.sb_deposit_address))
                        // SelectionContainer lets the user select and copy the address text.
                        SelectionContainer { Text(order.depositAddress) }
                    }
                }
                // The heading is added only when there are lines, so an order without lines shows
                // neither the heading nor any rows.
                if (order.items.isNotEmpty()) item {
                    Text(stringResource(R.string.sb_items), style = MaterialTheme.typography.titleMedium)
                }
                // Each line fills sb_item_line with name, quantity and unit price, in that order.
                items(order.items) { line ->
                    Text(stringResource(R.string.sb_item_line, line.name, line.quantity, line.unitPrice))
                }
                // The pay buttons follow only the canContinuePayment and needsShippingPayment
                // flags. Both can appear at once, and neither is disabled while loading.
                if (order.canContinuePayment) item {
                    Button(onClick = { onPayCrypto(order) }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.sb_continue_payment))
                    }
                }
                if (order.needsShippingPayment) item {
                    Button(onClick = { onPayShipping(order) }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.sb_pay_shipping))
                    }
                }
            }
        }
    }
}
