/*
 * A product catalog screen whose search text, suggestion visibility and per-card quantity are
 * local, while products, groups, paging, loading and errors all come from the caller. Typing
 * reports each change through onSearchChange and shows up to eight suggestions; a search from the
 * keyboard, the search icon, a suggestion or a recent search all go through one local search
 * function. Group chips, offline and error notes, and a reset note for the web catalog sit above a
 * pull-to-refresh area. That area shows the same product cards and footer as either a two-column
 * grid or a list. CatalogFooter picks between spinner, load-more and an empty note, and
 * CatalogProductCard keeps its own quantity stepper for adding several units at once.
 */
package com.evbevia.app.ui.catalog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evbevia.app.R
import com.evbevia.app.domain.model.MedicineGroup
import com.evbevia.app.domain.model.Product

/**
 * Catalog: search with suggestions and recent searches, group chips, products as grid or list with
 * add-to-cart, "Load more" and pull-to-refresh. onGroupClick (slug, or null for all) is optional.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CatalogScreen(
    products: List<Product>,
    medicineGroups: List<MedicineGroup>,
    selectedGroup: String?,
    initialQuery: String?,
    searchSuggestions: List<String>,
    recentSearches: List<String>,
    cartCount: Int,
    isOnline: Boolean,
    isLoading: Boolean,
    isRefreshing: Boolean,
    hasMore: Boolean,
    error: String?,
    usesNativeApi: Boolean,
    onSearchChange: (String) -> Unit,
    onSearch: (String) -> Unit,
    onClearSearch: () -> Unit,
    onRefresh: () -> Unit,
    onProductClick: (id: String) -> Unit,
    onAddToCart: (id: String) -> Unit,
    onLoadMore: () -> Unit,
    onCartClick: () -> Unit,
    onCleanNativeCatalog: () -> Unit,
    isGridView: Boolean,
    onToggleCatalogView: () -> Unit,
    onAddQuantityToCart: (id: String, qty: Int) -> Unit,
    onGroupClick: (String?) -> Unit = {},
) {
    // Keyed on initialQuery, so a new initial query from the caller replaces whatever text was
    // saved for the old one.
    var text by rememberSaveable(initialQuery) { mutableStateOf(initialQuery.orEmpty()) }
    // True only after a keystroke and false after any search or clear, so suggestions hide once a
    // search is chosen.
    var typing by remember { mutableStateOf(false) }
    // Every search path goes through here: the field shows the chosen text, suggestions close, and
    // onSearch receives the trimmed text only if it is not blank; a blank search just closes the
    // suggestions.
    val search: (String) -> Unit = { q ->
        text = q
        typing = false
        if (q.isNotBlank()) onSearch(q.trim())
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.nav_catalog)) },
                actions = {
                    TextButton(onClick = onToggleCatalogView) {
                        // The label names the layout a tap switches to, not the current one.
                        Text(stringResource(if (isGridView) R.string.sa_list_view else R.string.sa_grid_view))
                    }
                    IconButton(onClick = onRefresh) {
                        Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.sa_refresh))
                    }
                    IconButton(onClick = onCartClick) {
                        // The badge appears only for a positive count.
                        BadgedBox(badge = { if (cartCount > 0) Badge { Text(cartCount.toString()) } }) {
                            Icon(Icons.Default.ShoppingCart, contentDescription = stringResource(R.string.nav_cart))
                        }
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Each keystroke sets typing and reports the raw text, untrimmed, through
            // onSearchChange.
            OutlinedTextField(
                value = text,
                onValueChange = { text = it; typing = true; onSearchChange(it) },
                label = { Text(stringResource(R.string.sa_search_hint)) },
                singleLine = true,
                leadingIcon = {
                    IconButton(onClick = { search(text) }) {
                        Icon(Icons.Default.Search, contentDescription = stringResource(R.string.sa_search))
                    }
                },
                trailingIcon = {
                    if (text.isNotEmpty()) {
                        // Clearing also sets typing to false, so no suggestions show for the empty
                        // field.
                        IconButton(onClick = { text = ""; typing = false; onClearSearch() }) {
                            Icon(Icons.Default.Clear, contentDescription = stringResource(R.string.sa_clear_search))
                        }
                    }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { search(text) }),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            )
            // All three must hold: the user is typing, the text is not blank, and suggestions
            // exist; at most the first eight are listed.
            if (typing && text.isNotBlank() && searchSuggestions.isNotEmpty()) {
                Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                    searchSuggestions.take(8).forEach { s ->
                        Text(s, Modifier.fillMaxWidth().clickable { search(s) }.padding(12.dp))
                    }
                }
            }
            // Shown only when the field is exactly empty, so a single space hides the recent
            // searches.
            if (text.isEmpty() && recentSearches.isNotEmpty()) {
                Text(
                    stringResource(R.string.sa_recent_searches),
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
                LazyRow(contentPadding = PaddingValues(horizontal = 8.dp)) {
                    items(recentSearches) { q -> TextButton(onClick = { search(q) }) { Text(q) } }
                }
            }
            if (medicineGroups.isNotEmpty()) {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The "all" chip is selected when selectedGroup is null and sends null when
                    // tapped.
                    item {
                        FilterChip(
                            selected = selectedGroup == null,
                            onClick = { onGroupClick(null) },
                            label = { Text(stringResource(R.string.sa_all_groups)) },
                        )
                    }
                    // A group with a blank name is labelled by its slug, and it is selected when
                    // its slug equals selectedGroup.
                    items(medicineGroups) { g ->
                        FilterChip(
                            selected = g.slug == selectedGroup,
                            onClick = { onGroupClick(g.slug) },
                            label = { Text(g.name.ifBlank { g.slug }) },
                        )
                    }
                }
            }
            // Both notes use the error colour; they can show together with the product list below.
            if (!isOnline) NoteText(stringResource(R.string.offline_notice), error = true)
            error?.let { NoteText(it, error = true) }
            // When the catalog is not served by the native API, a note and a reset button that
            // calls onCleanNativeCatalog are shown.
            if (!usesNativeApi) {
                Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.sa_web_catalog_note), Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                    TextButton(onClick = onCleanNativeCatalog) { Text(stringResource(R.string.sa_web_catalog_reset)) }
                }
            }
            // weight(1f) gives the refresh area all height left under the search controls.
            PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = onRefresh, modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Shared by both layouts so grid and list show the same card and footer.
                val card: @Composable (Product) -> Unit = { p ->
                    CatalogProductCard(p, { onProductClick(p.id) }, { onAddToCart(p.id) }, { qty -> onAddQuantityToCart(p.id, qty) })
                }
                val footer: @Composable () -> Unit = {
                    CatalogFooter(products.isEmpty(), isLoading, hasMore, onLoadMore)
                }
                val pad = PaddingValues(16.dp)
                val gap = Arrangement.spacedBy(8.dp)
                // The grid has two fixed columns, and the footer spans the full row width through
                // maxLineSpan.
                if (isGridView) {
                    LazyVerticalGrid(GridCells.Fixed(2), Modifier.fillMaxSize(), contentPadding = pad, verticalArrangement = gap, horizontalArrangement = gap) {
                        items(products) { card(it) }
                        item(span = { GridItemSpan(maxLineSpan) }) { footer() }
                    }
                } else {
                    LazyColumn(Modifier.fillMaxSize(), contentPadding = pad, verticalArrangement = gap) {
                        items(products) { card(it) }
                        item { footer() }
                    }
                }
            }
        }
    }
}

/**
 * Small inset note; error picks the error colour over onSurface, and both callers here pass true.
 */
@Composable
private fun NoteText(text: String, error: Boolean) {
    Text(
        text,
        color = if (error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
    )
}

/** Spinner while loading, "Load more" while more pages exist, an empty note when nothing was found. */
@Composable
private fun CatalogFooter(empty: Boolean, isLoading: Boolean, hasMore: Boolean, onLoadMore: () -> Unit) {
    // Order matters: loading hides "Load more", so a second load cannot be asked for while one
    // runs; with empty=true, isLoading=false and hasMore=true the button shows, not the empty
    // note; a non-empty list with no more pages shows nothing.
    Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
        when {
            isLoading -> CircularProgressIndicator()
            hasMore -> OutlinedButton(onClick = onLoadMore) { Text(stringResource(R.string.sa_load_more)) }
            empty -> Text(stringResource(R.string.no_products))
        }
    }
}

/**
 * Product card with a local quantity; a single unit and several units use different callbacks.
 */
@Composable
private fun CatalogProductCard(product: Product, onClick: () -> Unit, onAdd: () -> Unit, onAddQuantity: (Int) -> Unit) {
    // Keyed on product.id, so a card reused for another product starts again at 1; the quantity is
    // not reset after adding.
    var qty by remember(product.id) { mutableIntStateOf(1) }
    // A positive stock count is the upper limit, so stock 5 gives 5; zero or a negative count
    // falls back to 99.
    val max = if (product.stockQuantity > 0) product.stockQuantity else 99
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(12.dp)) {
            Text(product.name, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
            Text(priceText(product.price), color = MaterialTheme.colorScheme.primary)
            Text(
                stockText(product.inStock, product.stockQuantity),
                style = MaterialTheme.typography.bodySmall,
                color = if (product.inStock) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.error,
            )
            // Every stepper change is clamped to 1..max, so 7 with max 5 becomes 5 and 0 becomes
            // 1; the stepper is disabled when the product is out of stock.
            QuantityStepper(qty, { qty = it.coerceIn(1, max) }, max = max, enabled = product.inStock)
            // A quantity above 1 uses onAddQuantity with that number; 1 uses the plain onAdd.
            Button(
                onClick = { if (qty > 1) onAddQuantity(qty) else onAdd() },
                enabled = product.inStock,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The label shows the count only when more than one unit will be added.
                Text(if (qty > 1) stringResource(R.string.sa_add_n, qty) else stringResource(R.string.sa_add))
            }
        }
    }
}
