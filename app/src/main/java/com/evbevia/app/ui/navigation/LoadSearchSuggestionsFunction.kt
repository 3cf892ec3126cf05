/*
 * Exposes suggestion loading as a function that passes its query string to the view model.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

internal class LoadSearchSuggestionsFunction(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.loadSearchSuggestions(query)
}
