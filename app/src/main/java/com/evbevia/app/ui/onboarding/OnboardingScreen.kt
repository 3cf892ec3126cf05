/*
 * Steps through a fixed list of title and text resource pairs, one page at a time, with Back and
 * Next buttons. The page index survives configuration changes and is clamped before lookup. On the
 * last page Next becomes Finish and calls onFinish instead of advancing. The welcome line uses the
 * configured site name, and a web-mode note appears only when usesNativeApi is false.
 */
package com.evbevia.app.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evbevia.app.R
import com.evbevia.app.domain.model.AppConfig

/**
 * The page count comes from this list's size, so adding a pair lengthens onboarding and the "page
 * of" label with no other change.
 */
private val pages = listOf(
    R.string.sa_onb_catalog_title to R.string.sa_onb_catalog_text,
    R.string.sa_onb_cart_title to R.string.sa_onb_cart_text,
    R.string.sa_onb_orders_title to R.string.sa_onb_orders_text,
)

/** Three short pages about the app, stepped with Next; the last one finishes. */
@Composable
fun OnboardingScreen(appConfig: AppConfig?, usesNativeApi: Boolean, onFinish: () -> Unit) {
    // Zero-based index, saved so a rotation or process recreation resumes on the same page.
    var page by rememberSaveable { mutableIntStateOf(0) }
    // A null config, or a blank site name, falls back to the app_name resource.
    val siteName = appConfig?.siteName?.takeIf { it.isNotBlank() } ?: stringResource(R.string.app_name)
    // Clamped so a restored index outside the list still picks a page; for example, a saved 5 with
    // three pages reads pages[2].
    val (title, text) = pages[page.coerceIn(0, pages.lastIndex)]
    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(R.string.sa_onb_welcome, siteName),
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.primary,
                textAlign = TextAlign.Center,
            )
            // This spacer and the one below share the free height equally, which keeps the page
            // text centred between the heading and the buttons.
            Spacer(Modifier.weight(1f))
            Text(stringResource(title), style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
            Text(
                stringResource(text),
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 12.dp),
            )
            // page is zero-based, so the first page reads as 1 of 3.
            Text(
                stringResource(R.string.sa_page_of, page + 1, pages.size),
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.padding(top = 24.dp),
            )
            Spacer(Modifier.weight(1f))
            if (!usesNativeApi) {
                Text(
                    stringResource(R.string.sa_onb_web_note),
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(bottom = 12.dp),
                )
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Disabled on the first page, so this button cannot take page below 0.
                TextButton(onClick = { page-- }, enabled = page > 0) { Text(stringResource(R.string.back)) }
                // Computed at composition. On index 2 of three pages the button finishes instead
                // of incrementing, so Next never moves past lastIndex.
                val last = page >= pages.lastIndex
                Button(onClick = { if (last) onFinish() else page++ }) {
                    Text(stringResource(if (last) R.string.sa_finish else R.string.sa_next))
                }
            }
        }
    }
}
