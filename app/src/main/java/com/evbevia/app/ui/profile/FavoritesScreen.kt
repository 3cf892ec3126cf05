/*
 * Lists the user's favorite products with per-item actions, or shows an empty-state prompt that
 * leads to the catalog. The screen only renders the list it is given and reports taps upward by
 * product id: a card tap goes to onProductClick, the heart to onToggleFavorite and Add to
 * onAddToCart. It changes nothing itself, so a removed favorite disappears only when the caller
 * passes a list without it. Price and stock text come from the catalog formatters priceText and
 * stockText.
 */
package com.evbevia.app.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Button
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
import com.evbevia.app.domain.model.Product
import com.evbevia.app.ui.catalog.priceText
import com.evbevia.app.ui.catalog.stockText

/** The user's favorite products, each removable or addable to the cart; empty state links to the catalog. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FavoritesScreen(
    products: List<Product>,
    onBack: () -> Unit,
    onProductClick: (String) -> Unit,
    onCatalog: () -> Unit,
    onToggleFavorite: (String) -> Unit,
    onAddToCart: (String) -> Unit,
) {
    // This builds its own TopAppBar with an always-present back arrow instead of calling
    // ScBackTopBar, but the result matches ScBackTopBar with a non-null onBack.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.sa_favorites)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                    }
                },
            )
        },
    ) { padding ->
        if (products.isEmpty()) {
            // In the empty branch, spacedBy with CenterVertically puts 16dp between the message
            // and the button and centers the pair vertically.
            Column(
                Modifier.fillMaxSize().padding(padding).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(stringResource(R.string.sa_favorites_empty))
                Button(onClick = onCatalog) { Text(stringResource(R.string.sa_browse_catalog)) }
            }
        } else {
            // contentPadding adds 16dp inside the scrolling area, so the first and last cards are
            // inset and the padding scrolls with them.
            LazyColumn(
                Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // No key is given, so rows are identified by their position in products.
                items(products) { product ->
                    Card(Modifier.fillMaxWidth().clickable { onProductClick(product.id) }) {
                        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            // weight(1f) gives the text column all the width left after the heart
                            // and Add buttons, so a long name wraps instead of pushing the buttons
                            // aside.
                            Column(Modifier.weight(1f)) {
                                Text(product.name, style = MaterialTheme.typography.titleSmall)
                                Text(priceText(product.price), color = MaterialTheme.colorScheme.primary)
                                // stockText gets both inStock and stockQuantity, while the Add
                                // button below looks only at inStock.
                                Text(stockText(product.inStock, product.stockQuantity), style = MaterialTheme.typography.bodySmall)
                            }
                            // The icon is always a filled heart because every product here is a
                            // favorite, so a tap asks the caller to toggle, which on this screen
                            // means removal. The button takes its own tap, so the tap does not
                            // also open the product through the card's clickable.
                            IconButton(onClick = { onToggleFavorite(product.id) }) {
                                Icon(
                                    Icons.Default.Favorite,
                                    contentDescription = stringResource(R.string.sa_favorite_remove),
                                    tint = MaterialTheme.colorScheme.primary,
                                )
                            }
                            // Add is disabled when inStock is false, whatever stockQuantity says.
                            Button(onClick = { onAddToCart(product.id) }, enabled = product.inStock) {
                                Text(stringResource(R.string.sa_add))
                            }
                        }
                    }
                }
            }
        }
    }
}
