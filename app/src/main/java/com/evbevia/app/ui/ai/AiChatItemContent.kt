/*
 * Draws one chat message from the held list as a bubble inside a lazy list row. The message is
 * looked up by index. Whether it came from the user then sets its alignment, its corner shape and
 * its fill color. The bubble's inner content is passed to AiChatBubbleContent.
 */
package com.evbevia.app.ui.ai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evbevia.app.ui.theme.PharmaPrimary

internal class AiChatItemContent(
    private val items: List<AiChatMessage>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, otherwise the list lookup throws
        // IndexOutOfBoundsException.
        val m = items[index]
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (m.isUser) Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The one 4.dp corner sits at the bottom on the side the bubble is aligned to:
            // bottomEnd for user messages placed at the end, bottomStart for the others placed at
            // the start.
            val bubbleShape = RoundedCornerShape(
                topStart = 18.dp,
                topEnd = 18.dp,
                bottomEnd = if (m.isUser) 4.dp else 18.dp,
                bottomStart = if (m.isUser) 18.dp else 4.dp
            )
            val bubbleColor = if (m.isUser) MaterialTheme.colorScheme.surfaceVariant else PharmaPrimary.copy(alpha = 0.10f)
            // widthIn caps the bubble at 320.dp so long text wraps instead of stretching across
            // the full row.
            Surface(
                modifier = Modifier.widthIn(max = 320.dp),
                shape = bubbleShape,
                color = bubbleColor
            ) { AiChatBubbleContent(m) }
        }
    }
}
