/*
 * Shows the usage guide as four fixed paragraphs through ScTextPage, the generic text page that
 * also backs the privacy page. ScTextPage draws the shared back top bar and renders each string
 * resource id as its own paragraph in a scrolling column. It ends with a button that calls
 * onWebVersion, leaving the opening of the web page to the caller.
 */
package com.evbevia.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evbevia.app.R

// How to use the app, with a link to the full guide on the web.
@Composable
fun GuideScreen(onBack: () -> Unit, onWebVersion: () -> Unit) {
    ScTextPage(
        title = stringResource(R.string.guide_title),
        paragraphs = listOf(R.string.sc_guide_p1, R.string.sc_guide_p2, R.string.sc_guide_p3, R.string.sc_guide_p4),
        onBack = onBack,
        onWebVersion = onWebVersion,
    )
}

/** A titled page of text paragraphs with a button to its web version; shared with PrivacyScreen. */
@Composable
internal fun ScTextPage(title: String, paragraphs: List<Int>, onBack: () -> Unit, onWebVersion: () -> Unit) {
    Scaffold(topBar = { ScBackTopBar(title, onBack) }) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Each Int must be a string resource id, and list order is paragraph order.
            paragraphs.forEach { Text(stringResource(it)) }
            // The web-version button always follows the last paragraph.
            Button(onClick = onWebVersion, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.sc_web_version)) }
        }
    }
}
