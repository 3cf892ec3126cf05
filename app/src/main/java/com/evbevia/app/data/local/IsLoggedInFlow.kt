/*
 * A cold Boolean flow; every collector gets its own pass over the source preferences, with the
 * same manager passed in each time.
 */
package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the preferences flow to the logged-in flag
class IsLoggedInFlow(private val source: Flow<Preferences>, private val manager: PreferencesManager) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // A new collector wrapper is built for each collection.
        source.collect(IsLoggedInCollector(collector, manager))
    }
}
