/*
 * Shows a fixed list of question and answer pairs, each in its own card, in a scrolling column
 * under the shared back top bar. The list is a file-level constant, so the screen needs no input
 * except onBack.
 */
package com.evbevia.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evbevia.app.R

/**
 * Pairs of string resource ids, question first. The order of this list is the on-screen order, and
 * adding an entry needs only a new pair.
 */
private val faqEntries = listOf(
    R.string.sc_faq_q_order to R.string.sc_faq_a_order,
    R.string.sc_faq_q_crypto to R.string.sc_faq_a_crypto,
    R.string.sc_faq_q_delivery to R.string.sc_faq_a_delivery,
    R.string.sc_faq_q_prescription to R.string.sc_faq_a_prescription,
    R.string.sc_faq_q_returns to R.string.sc_faq_a_returns,
)

// Frequently asked questions, each answer under its question.
@Composable
fun FaqScreen(onBack: () -> Unit) {
    Scaffold(topBar = { ScBackTopBar(stringResource(R.string.sc_faq_title), onBack) }) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Each Pair is destructured into question and answer. A plain Column with forEach
            // composes every card up front rather than lazily.
            faqEntries.forEach { (question, answer) ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The question is set in titleMedium above its answer, which uses the
                        // default text style.
                        Text(stringResource(question), style = MaterialTheme.typography.titleMedium)
                        Text(stringResource(answer))
                    }
                }
            }
        }
    }
}
