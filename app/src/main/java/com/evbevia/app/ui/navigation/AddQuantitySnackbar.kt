/*
 * Shows the added-to-cart snackbar for a quantity add and opens the cart if the user taps its
 * action.
 */
package com.evbevia.app.ui.navigation

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.navigation.NavHostController
import com.evbevia.app.R

internal suspend fun addQuantitySnackbar(
    snackbarHostState: SnackbarHostState,
    qty: Int,
    context: Context,
    addedToCartLabel: String,
    viewCartLabel: String,
    navController: NavHostController,
) {
    // qty 3 formats added_quantity with 3; qty 1 or less uses the plain label.
    val message = if (qty > 1) context.getString(R.string.added_quantity, qty) else addedToCartLabel
    val result = snackbarHostState.showSnackbar(message = message, actionLabel = viewCartLabel)
    if (result == SnackbarResult.ActionPerformed) navController.navigate(CartRoute)
}
