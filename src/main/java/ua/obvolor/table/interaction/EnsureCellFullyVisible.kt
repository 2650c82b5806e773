package ua.obvolor.table.interaction

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.config.PinnedColumnsSide
import ua.obvolor.table.state.TableState

/**
 * Scrolls both axes just enough for the cell at [rowIndex] and [columnIndex] to be fully visible.
 *
 * A row out of view is scrolled to the top of the viewport, or, when the selection moves down
 * ([downwardDirection] > 0), to its bottom. Pinned columns are never scrolled to, and the space
 * that the pinned block covers does not count as visible, nor does the sticky group overlay's.
 */
internal suspend fun <T, C, E> ensureCellFullyVisible(
    rowIndex: Int,
    columnIndex: Int,
    columnKey: C,
    visibleColumns: List<ColumnSpec<T, C, E>>,
    state: TableState<C>,
    verticalState: LazyListState,
    horizontalState: ScrollState,
    density: Density,
    downwardDirection: Int,
) {
    val layoutInfo = verticalState.layoutInfo
    // While a group column is shown, the sticky group overlay covers the top strip (a row plus the
    // divider, as GroupStickyOverlay counts it), so that strip does not count as visible either.
    val overlayHeight =
        if (state.groupBy == null || visibleColumns.none { it.key == state.groupBy }) 0
        else with(density) { state.dimensions.rowHeight.roundToPx() + state.dimensions.dividerThickness.roundToPx() }
    // The overlay height is added to the top edge, so a row that lies under the sticky overlay
    // counts as out of view.
    val viewportStart = layoutInfo.viewportStartOffset + overlayHeight
    val viewportEnd = layoutInfo.viewportEndOffset
    val row = layoutInfo.visibleItemsInfo.firstOrNull { it.index == rowIndex }
    when {
        row == null -> {
            // The jump places the row at the top of the viewport when the list can scroll that
            // far. Upward moves, a zero direction and the first selection end here.
            verticalState.scrollToItem(rowIndex)
            if (downwardDirection > 0) {
                // Near the end the jump is clamped, so the scroll comes from where the row now lies.
                val jumped = verticalState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == rowIndex }
                // The negative delta pulls the row's bottom edge to the viewport end. For example,
                // offset 0, size 40 and viewportEnd 400 give scrollBy(-360), so the row ends at
                // 360..400.
                if (jumped != null) verticalState.scrollBy((jumped.offset + jumped.size - viewportEnd).coerceAtMost(0).toFloat())
            } else if (overlayHeight > 0) {
                // Backs off by the overlay height so the row sits just below the overlay instead
                // of under it.
                verticalState.scrollBy(-overlayHeight.toFloat())
            }
        }
        // The delta is negative and scrolls up. For example, offset 10 with viewportStart 50 gives
        // scrollBy(-40).
        row.offset < viewportStart -> verticalState.scrollBy((row.offset - viewportStart).toFloat())
        row.offset + row.size > viewportEnd -> verticalState.scrollBy((row.offset + row.size - viewportEnd).toFloat())
    }

    val settings = state.settings
    // The count is clamped so both pinned ranges stay within the visible column indices.
    val pinnedCount = settings.pinnedColumnsCount.coerceIn(0, visibleColumns.size)
    val pinnedIndices =
        if (settings.pinnedColumnsSide == PinnedColumnsSide.Left) 0 until pinnedCount
        else visibleColumns.size - pinnedCount until visibleColumns.size
    // This also stops when the column at the index no longer has the selected key.
    if (columnIndex in pinnedIndices || visibleColumns.getOrNull(columnIndex)?.key != columnKey) return

    val divider = state.dimensions.dividerThickness
    fun widthOf(index: Int): Dp = visibleColumns[index].let { state.resolveColumnWidth(it.key, it) } + divider
    val pinnedWidth = with(density) { pinnedIndices.fold(0.dp) { acc, i -> acc + widthOf(i) }.toPx() }
    // Start offsets count every earlier column plus its divider, pinned ones included. For
    // example, widths 100 and 120 with a 1dp divider put the third column at 222dp.
    val start = with(density) { (0 until columnIndex).fold(0.dp) { acc, i -> acc + widthOf(i) }.toPx() }
    val end = start + with(density) { widthOf(columnIndex).toPx() }
    val left = horizontalState.value + if (settings.pinnedColumnsSide == PinnedColumnsSide.Left) pinnedWidth else 0f
    val right = horizontalState.value + horizontalState.viewportSize -
        if (settings.pinnedColumnsSide == PinnedColumnsSide.Right) pinnedWidth else 0f
    when {
        // When both edges are out of view, the start edge wins.
        start < left -> horizontalState.scrollBy(start - left)
        end > right -> horizontalState.scrollBy(end - right)
    }
}
