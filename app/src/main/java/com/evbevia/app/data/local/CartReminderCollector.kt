/*
 * Maps each preferences snapshot to the cart-reminder flag and forwards it downstream. A key that
 * was never written reads as enabled.
 */
package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CartReminderCollector(
    private val collector: FlowCollector<Boolean>,
    private val manager: PreferencesManager
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[manager.cartReminderEnabledKey] ?: true)
    }
}
