/*
 * Maps each preferences snapshot to the keep-alive flag and passes it on. A missing key defaults
 * to true, so keep-alive starts enabled.
 */
package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class KeepAliveCollector(
    private val collector: FlowCollector<Boolean>,
    private val manager: PreferencesManager
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[manager.keepAliveEnabledKey] ?: true)
    }
}
