/*
 * Renders a cart count as one small bold text label at 10 sp, for placement inside a row layout.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Only the text is drawn here, with no color, padding or shape, so the surrounding container
 * decides those; zero and negative counts print as plain numbers, such as 0 or -2.
 */
@Composable
internal fun RowScope.CartBadgeContent(cartCount: Int) {
    // Counts above 99 show as "99+", so 150 renders "99+" and the badge stays three characters.
    Text(
        text = if (cartCount > 99) "99+" else cartCount.toString(),
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
        fontSize = 10.sp
    )
}
