package com.evbevia.app.ui.catalog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evbevia.app.R
import com.evbevia.app.domain.model.Product

// Small pieces shared by the catalog, product detail, home and favorites screens.

@Composable
internal fun priceText(price: Double): String = stringResource(R.string.sa_price, price)

@Composable
internal fun stockText(inStock: Boolean, quantity: Int): String = when {
    !inStock -> stringResource(R.string.sa_out_of_stock)
    quantity > 0 -> stringResource(R.string.sa_in_stock_qty, quantity)
    else -> stringResource(R.string.sa_in_stock)
}

/** − qty + stepper; the value stays within 1..max. */
@Composable
internal fun QuantityStepper(qty: Int, onChange: (Int) -> Unit, max: Int = 99, enabled: Boolean = true) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = { onChange(qty - 1) }, enabled = enabled && qty > 1) {
            Text(stringResource(R.string.sa_minus))
        }
        Text(qty.toString(), style = MaterialTheme.typography.titleMedium)
        TextButton(onClick = { onChange(qty + 1) }, enabled = enabled && qty < max) {
            Text(stringResource(R.string.sa_plus))
        }
    }
}

/** A titled horizontal row of compact product cards (name and price). */
@Composable
internal fun ProductStrip(
    title: String,
    products: List<Product>,
    onProductClick: (String) -> Unit,
    action: (@Composable () -> Unit)? = null,
) {
    Column(Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            action?.invoke()
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(products) { product ->
                Card(Modifier.width(150.dp).clickable { onProductClick(product.id) }) {
                    Column(Modifier.padding(12.dp)) {
                        Text(product.name, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        Text(
                            priceText(product.price),
                            style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                }
            }
        }
    }
}
