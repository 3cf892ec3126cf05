package com.evbevia.app.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Internal: starts the initial background loads, each in its own concurrent job.
 *
 * @return the job of the session validation, the last one launched.
 */
internal fun MainViewModel.startInitialJobs(scope: CoroutineScope): Job {
    // Register device fp
    scope.launch { authRepository.registerDeviceFp(deviceFpHolder.fingerprint, language.value) }
    // Load app config
    scope.launch { _appConfig.value = configRepository.loadConfig() }
    // Load product groups, largest first
    scope.launch {
        // Each write replaces the whole list, so the group order is set here, largest productCount
        // first; groups with equal counts keep the order getGroups returned, since
        // sortedByDescending is stable. Language is read once when the job starts, so a later
        // language change does not reload this list.
        _groups.value = configRepository.getGroups(language.value).sortedByDescending { it.productCount }
    }
    // Load featured products
    scope.launch { _featuredProducts.value = configRepository.getFeatured(language.value) }
    // Validate session
    return scope.launch { authRepository.validateSession() }
}
