/*
 * Exposes a preferences flow as a Boolean flow. Each collect call collects the upstream again, and
 * CartReminderCollector turns every snapshot into the reminder flag.
 */
package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CartReminderFlow(
    private val upstream: Flow<Preferences>,
    private val manager: PreferencesManager
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(CartReminderCollector(collector, manager))
    }
}
