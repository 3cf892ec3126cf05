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
    // Suspends until the snackbar is dismissed or its action tapped; dismissal leaves navigation
    // unchanged.
    val result = snackbarHostState.showSnackbar(addedToCartLabel, viewCartLabel)
    if (result == SnackbarResult.ActionPerformed) {
        navController.navigate(CartRoute)
    }
}
