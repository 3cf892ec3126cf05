package com.evbevia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/** The content of a graph destination, drawn inside the NavHost's transition scope. */
interface AnimatedContentComposable {
    @Composable
    fun invoke(transitionScope: AnimatedContentScope, backStackEntry: NavBackStackEntry)
}
