/*
 * Shows an added-to-cart snackbar with a view-cart action, suspending until it closes, and opens
 * the cart only when that action is tapped.
 */
package com.evbevia.app.ui.navigation

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.navigation.NavHostController
import com.evbevia.app.R

suspend fun showAddedQuantitySnackbar(
    snackbarHostState: SnackbarHostState,
    qty: Int,
    context: Context,
    addedToCartLabel: String,
    viewCartLabel: String,
    navController: NavHostController,
) {
    // Only quantities above 1 use the count-formatted string, so 3 shows the count, while 1 or
    // less shows the plain label.
    val message = if (qty > 1) {
        context.getString(R.string.added_quantity, qty)
    } else {
        addedToCartLabel
    }
    val result = snackbarHostState.showSnackbar(message, viewCartLabel)
    if (result == SnackbarResult.ActionPerformed) {
        navController.navigate(CartRoute)
    }
}
