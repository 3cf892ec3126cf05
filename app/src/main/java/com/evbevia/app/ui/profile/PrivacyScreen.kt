package com.evbevia.app.ui.profile

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evbevia.app.R

// Privacy summary, with a link to the full policy on the web.
@Composable
fun PrivacyScreen(onBack: () -> Unit, onWebVersion: () -> Unit) {
    ScTextPage(
        title = stringResource(R.string.privacy_title),
        paragraphs = listOf(R.string.sc_privacy_p1, R.string.sc_privacy_p2, R.string.sc_privacy_p3, R.string.sc_privacy_p4),
        onBack = onBack,
        onWebVersion = onWebVersion,
    )
}
