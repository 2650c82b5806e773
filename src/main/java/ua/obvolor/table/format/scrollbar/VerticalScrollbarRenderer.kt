package ua.obvolor.table.format.scrollbar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier

/**
 * Strategy for rendering a vertical scrollbar associated with a table component.
 */
@Stable
interface VerticalScrollbarRenderer {
    /**
     * Draws the scrollbar for the given state; the modifier comes from the caller and carries
     * placement and size, so implementations should apply it to their root.
     */
    @Composable
    fun Render(
        modifier: Modifier,
        state: VerticalScrollbarState,
    )
}
