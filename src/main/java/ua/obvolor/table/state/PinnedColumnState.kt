package ua.obvolor.table.state

import androidx.compose.foundation.ScrollState
import ua.obvolor.table.config.PinnedColumnsSide

/**
 * Where a visible column stands relative to the pinned block of the table.
 *
 * [translationX] reads the scroll position when it is read, so a graphics layer that reads it
 * follows scrolling without recomposition.
 */
public class PinnedColumnState internal constructor(
    public val isPinned: Boolean,
    public val isLastLeftPinned: Boolean,
    public val isFirstRightPinned: Boolean,
    public val isLastBeforeRightPinned: Boolean,
    private val side: PinnedColumnsSide,
    private val horizontalState: ScrollState,
) {
    /** Pinned cells are drawn above the cells that scroll under them. */
    public val zIndex: Float get() = if (isPinned) 1f else 0f

    /** Horizontal shift that keeps a pinned cell in place while the table scrolls. */
    public val translationX: Float
        get() = when {
            // Unpinned cells get no shift and move with the scrolled content.
            !isPinned -> 0f
            // The shift equals the scroll offset and cancels it. For example, at a scroll of 150
            // the cell moves right by 150 and stays put on screen.
            side == PinnedColumnsSide.Left -> horizontalState.value.toFloat()
            // Before the first layout the scroll range is unknown and nothing is shifted.
            horizontalState.maxValue == Int.MAX_VALUE -> 0f
            else -> (horizontalState.value - horizontalState.maxValue).toFloat()
        }
}

/**
 * Pinned state of the visible column at [columnIndex] of [totalColumns], when the first (left)
 * or last (right) [pinnedColumnsCount] columns are pinned.
 */
public fun calculatePinnedColumnState(
    columnIndex: Int,
    totalColumns: Int,
    pinnedColumnsCount: Int,
    pinnedColumnsSide: PinnedColumnsSide,
    horizontalState: ScrollState,
): PinnedColumnState {
    // A negative count becomes 0, so nothing is pinned. A count above the total pins every column.
    val count = pinnedColumnsCount.coerceIn(0, totalColumns)
    val left = pinnedColumnsSide == PinnedColumnsSide.Left
    // For example, 10 columns with 2 pinned on the right give firstRight 8, so indices 8 and 9 are
    // pinned and 7 is the last one before them.
    val firstRight = totalColumns - count
    // Without the non-negative check, an index of -1 would pass columnIndex < count on the left
    // side.
    return PinnedColumnState(
        isPinned = columnIndex >= 0 && if (left) columnIndex < count else columnIndex >= firstRight,
        isLastLeftPinned = left && count > 0 && columnIndex == count - 1,
        isFirstRightPinned = !left && count > 0 && columnIndex == firstRight,
        isLastBeforeRightPinned = !left && count > 0 && columnIndex == firstRight - 1,
        side = pinnedColumnsSide,
        horizontalState = horizontalState,
    )
}
