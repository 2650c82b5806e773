package ua.obvolor.table.format.scrollbar

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Stable

/**
 * Lightweight state holder for vertical scrollbar renderers.
 * An instance can be backed by either
 * LazyListState or ScrollState.
 */
@Stable
sealed interface VerticalScrollbarState {
    /**
     * Wraps a LazyListState; because the sealed interface has only these two cases, renderers can
     * match them exhaustively with when.
     */
    data class LazyList(
        val state: LazyListState,
    ) : VerticalScrollbarState

    /**
     * Wraps a ScrollState, for content scrolled as a whole rather than through a lazy list.
     */
    data class Scroll(
        val state: ScrollState,
    ) : VerticalScrollbarState
}
