/*
 * A cart screen that asks the caller to reload the cart when it opens, then shows either a
 * spinner, an empty state with a link to the catalog, or the list of cart lines with a computed
 * total and clear and checkout buttons. Each line, in CartLine, sends quantity changes, removal
 * and product clicks back through callbacks, so the screen keeps no cart state of its own. When
 * the user is not logged in, checkout stays enabled and only a note below it is added.
 */
package com.evbevia.app.ui.cart

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evbevia.app.R
import com.evbevia.app.domain.model.CartItem

/** Cart: lines with quantity controls, total, clear/checkout; reloads the cart on entry. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CartScreen(
    items: List<CartItem>,
    isLoading: Boolean,
    isLoggedIn: Boolean,
    onCheckout: () -> Unit,
    onClearCart: () -> Unit,
    onUpdateQuantity: (productId: String, qty: Int) -> Unit,
    onRemoveItem: (productId: String) -> Unit,
    onNavigateCatalog: () -> Unit,
    onProductClick: (id: String) -> Unit,
    onRefreshCart: () -> Unit
) {
    // Runs once per entry into composition, not on each recomposition.
    LaunchedEffect(Unit) { onRefreshCart() }
    Scaffold(topBar = { TopAppBar(title = { Text(stringResource(R.string.nav_cart)) }) }) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // With no items, loading shows only a centered spinner; without loading it shows the
            // empty message and the catalog button.
            if (items.isEmpty()) {
                if (isLoading) {
                    CircularProgressIndicator(Modifier.align(Alignment.Center))
                } else {
                    Column(Modifier.align(Alignment.Center).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(stringResource(R.string.sb_cart_empty), style = MaterialTheme.typography.titleMedium)
                        Spacer(Modifier.height(8.dp))
                        Button(onClick = onNavigateCatalog) { Text(stringResource(R.string.sb_browse_catalog)) }
                    }
                }
            } else Column(Modifier.fillMaxSize()) {
                // With items already on screen, a reload shows a small spinner above the list
                // while keeping the old lines visible.
                if (isLoading) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally).padding(8.dp))
                // weight(1f) gives the list the remaining height, so the total and buttons stay at
                // the bottom.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(items) { item ->
                        CartLine(item, onUpdateQuantity, onRemoveItem, onProductClick)
                    }
                }
                // Summed from the lines on screen, for example two at 1500 and one at 300 give
                // 3300.
                val total = items.sumOf { it.price * it.quantity }
                Column(Modifier.fillMaxWidth().padding(16.dp)) {
                    Text(stringResource(R.string.sb_total, total), style = MaterialTheme.typography.titleLarge)
                    Row(Modifier.fillMaxWidth().padding(top = 8.dp)) {
                        OutlinedButton(onClick = onClearCart, modifier = Modifier.weight(1f)) {
                            Text(stringResource(R.string.sb_clear_cart))
                        }
                        Spacer(Modifier.width(8.dp))
                        Button(onClick = onCheckout, modifier = Modifier.weight(1f)) {
                            Text(stringResource(R.string.sb_checkout))
                        }
                    }
                    // Only a hint is shown; the checkout button above it is not disabled.
                    if (!isLoggedIn) {
                        Text(
                            stringResource(R.string.sb_sign_in_to_checkout),
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(top = 4.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * One cart row; the whole card opens the product, and the buttons inside handle quantity and
 * removal.
 */
@Composable
private fun CartLine(
    item: CartItem,
    onUpdateQuantity: (String, Int) -> Unit,
    onRemoveItem: (String) -> Unit,
    onProductClick: (String) -> Unit
) {
    Card(Modifier.fillMaxWidth().clickable { onProductClick(item.id) }) {
        Column(Modifier.padding(12.dp)) {
            Text(item.name, style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.sb_price, item.price))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Sends quantity minus one with no lower bound here, so a line at 1 sends 0; how
                // that is handled rests with onUpdateQuantity.
                TextButton(onClick = { onUpdateQuantity(item.id, item.quantity - 1) }) {
                    Text(stringResource(R.string.sb_minus))
                }
                Text(item.quantity.toString())
                // Sends quantity plus one with no upper bound checked here.
                TextButton(onClick = { onUpdateQuantity(item.id, item.quantity + 1) }) {
                    Text(stringResource(R.string.sb_plus))
                }
                Spacer(Modifier.weight(1f))
                TextButton(onClick = { onRemoveItem(item.id) }) { Text(stringResource(R.string.sb_remove)) }
            }
        }
    }
}
