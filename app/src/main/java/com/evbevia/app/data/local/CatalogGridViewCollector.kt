package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CatalogGridViewCollector(private val collector: FlowCollector<Boolean>, private val manager: PreferencesManager) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Unlike login and biometric flags, an unset grid key defaults to true, so the grid view
        // shows first.
        collector.emit(value[manager.catalogGridViewKey] ?: true)
    }
}
