/*
 * Gathers product ids from two catalog sitemaps on the IO dispatcher. It pulls each id out of
 * "/item/<id>/" paths, drops duplicates while keeping first-seen order, and stops at the limit.
 */
package com.evbevia.app.data.remote

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

@Singleton
class SitemapCatalogHelper @Inject constructor(
    private val okHttpClient: OkHttpClient
) {
    /**
     * For "/item/abc-12/" group 1 is "abc-12"; an id without a trailing slash is not matched.
     */
    private val productIdPattern = Regex("/item/([^/]+)/")

    suspend fun fetchProductIds(limit: Int = 800): List<String> = withContext(Dispatchers.IO) {
        val base = "https://catalog.example".trimEnd('/')
        val urls = listOf(
            "$base/sitemap-products.xml",
            "$base/sitemap-products-v2.xml"
        )
        // Keeps insertion order while dropping duplicate ids
        val ids = LinkedHashSet<String>()
        for (url in urls) {
            // With limit 0 the loop ends here before any request is sent.
            if (ids.size >= limit) {
                break
            }
            // Failures for one sitemap are swallowed, so the result may be partial or empty.
            runCatching {
                okHttpClient.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                    if (!response.isSuccessful) {
                        return@use
                    }
                    val body = response.body?.string().orEmpty()
                    for (match in productIdPattern.findAll(body)) {
                        val id = match.groupValues[1].trim()
                        if (id.isNotBlank()) {
                            ids += id
                        }
                        if (ids.size >= limit) {
                            // Exits only the match loop; the outer check then skips the next
                            // sitemap.
                            break
                        }
                    }
                }
            }
        }
        ids.toList()
    }
}
