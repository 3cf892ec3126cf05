package com.evbevia.app.data.remote

import com.evbevia.app.data.remote.dto.MobileConfigDto
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Probes whether the CMS host serves the mobile config endpoint.
 *
 * Results are cached in memory; call [invalidate] to force a re-probe.
 */
@Singleton
class MobileApiProbe @Inject constructor(
    private val api: PharmaApiService
) {
    /**
     * Volatile so the lock-free fast path sees values written by other threads.
     */
    @Volatile
    private var cachedAvailable: Boolean? = null
    private val probeMutex = Mutex()

    /**
     * Returns `true` when the mobile config can be fetched and names a site or base URL.
     *
     * @param forceRefresh When true, ignores the cached value and re-probes the server.
     */
    suspend fun isMobileApiAvailable(forceRefresh: Boolean = false): Boolean {
        if (!forceRefresh) {
            cachedAvailable?.let { return it }
        }
        return probeMutex.withLock {
            if (!forceRefresh) {
                // Checked again under the lock, so callers that queued behind a probe reuse its
                // result instead of probing again.
                cachedAvailable?.let { return it }
            }
            // Any failure, whether network or parsing, counts as unavailable. That false stays
            // cached until invalidate or forceRefresh. A cancelled caller is not a failure: it is
            // rethrown and nothing is cached.
            val available = runCatching { api.getMobileConfig() }
                .map { dto: MobileConfigDto ->
                    dto.site_name.isNotBlank() || dto.base_url.isNotBlank()
                }
                .getOrElse { if (it is CancellationException) throw it else false }
            cachedAvailable = available
            available
        }
    }

    /**
     * Clears the cache so the next call re-probes.
     */
    fun invalidate() {
        // Doesn't take the lock, so a probe still in flight may store its result afterwards.
        cachedAvailable = null
    }
}
