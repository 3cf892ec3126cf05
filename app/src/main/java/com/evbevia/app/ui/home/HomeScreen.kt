package com.evbevia.app.ui.home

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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.evbevia.app.R
import com.evbevia.app.domain.model.AppConfig
import com.evbevia.app.domain.model.MedicineGroup
import com.evbevia.app.domain.model.Product
import com.evbevia.app.domain.model.UserProfile
import com.evbevia.app.ui.catalog.ProductStrip

/** Home: search, greeting, counters, shortcuts, groups and product strips, with pull-to-refresh. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    appConfig: AppConfig?,
    groups: List<MedicineGroup>,
    featuredProducts: List<Product>,
    popularProducts: List<Product>,
    user: UserProfile?,
    isLoggedIn: Boolean,
    cartCount: Int,
    favoriteCount: Int,
    ordersCount: Int,
    isLoading: Boolean,
    isRefreshing: Boolean,
    isOnline: Boolean,
    usesNativeApi: Boolean,
    onOpenCatalog: () -> Unit,
    onSearch: (String) -> Unit,
    onOpenCategory: (slug: String) -> Unit,
    onOpenProduct: (id: String) -> Unit,
    onOpenSupport: () -> Unit,
    onOpenWallet: () -> Unit,
    onRefreshData: () -> Unit,
    onRefreshPull: () -> Unit,
    onOpenFavorites: () -> Unit,
    onOpenCart: () -> Unit,
    onOpenOrders: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenLogin: () -> Unit,
    recentlyViewed: List<Product>,
    onClearRecentlyViewed: () -> Unit,
) {
    var query by rememberSaveable { mutableStateOf("") }
    val submit = { if (query.isNotBlank()) onSearch(query.trim()) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(appConfig?.siteName?.takeIf { it.isNotBlank() } ?: stringResource(R.string.app_name)) },
                actions = {
                    IconButton(onClick = onRefreshData) {
                        Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.sa_refresh))
                    }
                },
            )
        },
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = onRefreshPull,
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item {
                    OutlinedTextField(
                        value = query,
                        onValueChange = { query = it },
                        label = { Text(stringResource(R.string.sa_search_hint)) },
                        singleLine = true,
                        trailingIcon = {
                            IconButton(onClick = submit) {
                                Icon(Icons.Default.Search, contentDescription = stringResource(R.string.sa_search))
                            }
                        },
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { submit() }),
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    )
                }
                item {
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        if (isLoggedIn) {
                            val name = user?.firstName?.takeIf { it.isNotBlank() }
                            Text(
                                if (name != null) stringResource(R.string.sa_hello, name) else stringResource(R.string.sa_welcome),
                                style = MaterialTheme.typography.titleMedium,
                            )
                        } else {
                            Text(stringResource(R.string.sa_guest), modifier = Modifier.weight(1f))
                            Button(onClick = onOpenLogin) { Text(stringResource(R.string.sa_sign_in)) }
                        }
                    }
                }
                if (!isOnline) item { Notice(stringResource(R.string.offline_notice)) }
                if (isLoading) {
                    item {
                        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                    }
                }
                item {
                    Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        CountCard(stringResource(R.string.nav_cart), cartCount, onOpenCart, Modifier.weight(1f))
                        CountCard(stringResource(R.string.sa_favorites), favoriteCount, onOpenFavorites, Modifier.weight(1f))
                        CountCard(stringResource(R.string.sa_orders), ordersCount, onOpenOrders, Modifier.weight(1f))
                    }
                }
                item { EntryRow(stringResource(R.string.nav_catalog), stringResource(R.string.sa_catalog_sub), onOpenCatalog) }
                item {
                    EntryRow(
                        stringResource(R.string.wallet_title),
                        stringResource(if (usesNativeApi) R.string.sa_wallet_native else R.string.sa_wallet_web),
                        onOpenWallet,
                    )
                }
                item { EntryRow(stringResource(R.string.nav_support), stringResource(R.string.sa_support_sub), onOpenSupport) }
                item { EntryRow(stringResource(R.string.sa_settings), stringResource(R.string.sa_settings_sub), onOpenSettings) }
                if (groups.isNotEmpty()) {
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(
                                stringResource(R.string.sa_groups),
                                style = MaterialTheme.typography.titleMedium,
                                modifier = Modifier.padding(horizontal = 16.dp),
                            )
                            LazyRow(
                                contentPadding = PaddingValues(horizontal = 16.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                items(groups) { group ->
                                    FilterChip(
                                        selected = false,
                                        onClick = { onOpenCategory(group.slug) },
                                        label = {
                                            Text(stringResource(R.string.sa_group_count, group.name.ifBlank { group.slug }, group.productCount))
                                        },
                                    )
                                }
                            }
                        }
                    }
                }
                if (featuredProducts.isNotEmpty()) {
                    item { ProductStrip(stringResource(R.string.sa_featured), featuredProducts, onOpenProduct) }
                }
                if (popularProducts.isNotEmpty()) {
                    item { ProductStrip(stringResource(R.string.sa_popular), popularProducts, onOpenProduct) }
                }
                if (recentlyViewed.isNotEmpty()) {
                    item {
                        ProductStrip(stringResource(R.string.sa_recently_viewed), recentlyViewed, onOpenProduct) {
                            TextButton(onClick = onClearRecentlyViewed) { Text(stringResource(R.string.sa_clear)) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun Notice(text: String) {
    Text(
        text,
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier.padding(horizontal = 16.dp),
    )
}

@Composable
private fun CountCard(label: String, count: Int, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Card(modifier.clickable(onClick = onClick)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(count.toString(), style = MaterialTheme.typography.titleLarge)
            Text(label, style = MaterialTheme.typography.labelMedium)
        }
    }
}

@Composable
private fun EntryRow(title: String, subtitle: String, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp).clickable(onClick = onClick)) {
        Column(Modifier.padding(16.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            Text(subtitle, style = MaterialTheme.typography.bodySmall)
        }
    }
}
