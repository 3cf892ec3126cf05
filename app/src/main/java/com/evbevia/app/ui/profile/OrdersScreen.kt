/*
 * Lists the user's orders as tappable summary cards, or a centered empty message when the list is
 * empty. Each card shows the id, date, status, amount with currency and an item count. A tap
 * passes the whole Order to onOrderClick. There is no loading parameter, so an empty list always
 * shows the empty message.
 */
package com.evbevia.app.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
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

/** The user's orders; tapping one opens its detail. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrdersScreen(
    orders: List<Order>,
    onBack: () -> Unit,
    onOrderClick: (Order) -> Unit
) {
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(R.string.sb_orders_title)) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                }
            }
        )
    }) { padding ->
        if (orders.isEmpty()) {
            // The Box fills the padded area, and contentAlignment centers the single message in
            // it.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text(stringResource(R.string.sb_orders_empty))
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // No key is given, so cards are identified by their position in orders.
                items(orders) { order ->
                    Card(Modifier.fillMaxWidth().clickable { onOrderClick(order) }) {
                        Column(Modifier.padding(12.dp)) {
                            Text(stringResource(R.string.sb_order_id, order.orderId), style = MaterialTheme.typography.titleMedium)
                            Text(stringResource(R.string.sb_date, order.createdAt))
                            // This uses the same status fallback as the detail screen:
                            // statusDisplay, or the raw status when it is blank.
                            Text(stringResource(R.string.sb_status, order.statusDisplay.ifBlank { order.status }))
                            // Unlike the detail screen, amount and currency share the single
                            // format string sb_amount_currency.
                            Text(stringResource(R.string.sb_amount_currency, order.amountUsd, order.currency))
                            // A positive itemsCount is used as is, and otherwise the loaded lines
                            // are counted. For example, itemsCount 0 with three lines shows 3, and
                            // itemsCount 5 with no lines shows 5.
                            Text(stringResource(R.string.sb_items_count, order.itemsCount.takeIf { it > 0 } ?: order.items.size))
                        }
                    }
                }
            }
        }
    }
}
