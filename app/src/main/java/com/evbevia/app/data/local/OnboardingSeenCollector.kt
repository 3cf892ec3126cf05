/*
 * Turns each preferences snapshot into the onboarding-seen flag for the downstream collector. An
 * absent key reads as false, so onboarding counts as not yet seen.
 */
package com.evbevia.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class OnboardingSeenCollector(
    private val collector: FlowCollector<Boolean>,
    private val manager: PreferencesManager
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[manager.onboardingSeenKey] ?: false)
    }
}
