package com.evbevia.app.ui.ai

/** The input field's placeholder. */
object AiChatUiNotes {
    const val INPUT_HINT = "سؤال خود را درباره داروها بنویسید…"
}

object AiChatUiStrings {
    /** A failed send: the HTTP status (0 when no answer came) and the error text. */
    const val FAIL_HTTP = "پاسخ دستیار دریافت نشد (%d): %s"
}
