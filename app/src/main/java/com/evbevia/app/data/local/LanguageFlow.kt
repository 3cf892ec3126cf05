/*
 * Exposes a cold nullable String flow; each collect call subscribes anew to the source
 * preferences.
 */
package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LanguageFlow(private val source: Flow<Preferences>, private val manager: PreferencesManager) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Wraps the downstream collector together with the manager before subscribing.
        source.collect(LanguageCollector(collector, manager))
    }
}
