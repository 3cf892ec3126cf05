/*
 * Shows an added-to-cart snackbar with a view-cart action and suspends until it closes. Only
 * tapping the action opens the cart; a dismissal does nothing.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.navigation.NavHostController

suspend fun showAddedToCartSnackbar(
    snackbarHostState: SnackbarHostState,
    addedToCartLabel: String,
    viewCartLabel: String,
    navController: NavHostController,
) {
    val result = snackbarHostState.showSnackbar(
        message = addedToCartLabel,
        actionLabel = viewCartLabel,
    )
    if (result == SnackbarResult.ActionPerformed) {
        navController.navigate(CartRoute)
    }
}
