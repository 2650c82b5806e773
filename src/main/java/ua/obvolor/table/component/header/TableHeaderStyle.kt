package ua.obvolor.table.component.header

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.component.TableHeaderIcons
import ua.obvolor.table.config.TableDimensions
import ua.obvolor.table.state.TableState

/**
 * Colours, dimensions and icons shared by every header cell.
 */
@Immutable
internal data class TableHeaderStyle(
    val headerColor: Color,
    val headerContentColor: Color,
    val dimensions: TableDimensions,
    val icons: TableHeaderIcons,
)

/**
 * The visible columns in the state's column order, and the width each is drawn with.
 */
internal class HeaderDerivedState<T, C, E>(
    val visibleColumns: ImmutableList<ColumnSpec<T, C, E>>,
    val widthMap: Map<C, Dp>,
)

/**
 * Derives the header's columns from [columns] and [state]; widths resolve through
 * [TableState.resolveColumnWidth], whose default width is the state's [TableDimensions].
 */
@Composable
internal fun <T, C, E> rememberHeaderDerivedState(
    columns: ImmutableList<ColumnSpec<T, C, E>>,
    state: TableState<C>,
    @Suppress("UNUSED_PARAMETER") dimensions: TableDimensions,
): HeaderDerivedState<T, C, E> {
    /**
     * Runs on every composition and before columnOrder is read, so the order below reflects any
     * update it makes.
     */
    state.updateColumns(columns)
    /**
     * Copied to a plain list so it works as a remember key compared by content rather than by
     * identity.
     */
    val order = state.columnOrder.toList()
    val visibleColumns = remember(columns, order) {
        // Keys in order with no visible column are dropped, and if two columns share a key the
        // first one wins. The cost is the order size times the column count.
        order.mapNotNull { key -> columns.firstOrNull { it.key == key && it.visible } }.toImmutableList()
    }
    /**
     * widthMap is rebuilt on every call rather than remembered, so width changes in the state show
     * at once.
     */
    return HeaderDerivedState(
        visibleColumns = visibleColumns,
        widthMap = visibleColumns.associate { it.key to state.resolveColumnWidth(it.key, it) },
    )
}

/**
 * Maps a drag of the visible header item at [fromIndex] to [toIndex] onto [fullColumnOrder], which
 * holds hidden columns too, as `from to to` indices for [TableState.moveColumn]; null when the
 * drag starts outside the visible columns.
 */
internal fun <C> computeReorderMove(
    fromIndex: Int,
    toIndex: Int,
    fullColumnOrder: List<C>,
    visibleKeys: List<C>,
): Pair<Int, Int>? {
    // The set makes the membership tests below constant-time. Visible keys missing from
    // fullColumnOrder never appear in the visible order.
    val visibleColumnKeys = visibleKeys.toSet()
    // Visible order follows state.columnOrder rather than the columns list, matching the order
    // the LazyRow renders, so the dragged index maps to the right key.
    val visibleColumnOrder = fullColumnOrder.filter { it in visibleColumnKeys }

    // Bounds check: ensure the source index is valid
    if (fromIndex !in visibleColumnOrder.indices) {
      // Any index past the visible columns is ignored.
      return null
    }

    // Get the column being moved
    val movingColumnKey = visibleColumnOrder[fromIndex]

    // Find the positions in the full column order (bounds-checked by indexOf returning -1)
    val fromIndexInFull = fullColumnOrder.indexOf(movingColumnKey)
    // The key came from columnOrder, so this guard only stops a stale order that changed
    // between reads.
    if (fromIndexInFull == -1) return null

    // Calculate where to move it in the full column order by computing relative positions.
    val columnOrderAfterRemoval = fullColumnOrder.toMutableList()
    // Removal is by index, so another equal key elsewhere in the list is left in place.
    columnOrderAfterRemoval.removeAt(fromIndexInFull)

    val visibleColumnsAfterRemoval =
      columnOrderAfterRemoval.filter { it in visibleColumnKeys }

    // Target index is taken from the order with the moved key already removed, so a forward
    // drag lands after the column it replaces. Example: visible order A,B,C with hidden H
    // between them as A,H,B,C; dragging A to visible index 1 gives after-removal visible B,C,
    // target C, full index 3, so A lands just before C.
    val targetIndexInFull =
      if (toIndex >= visibleColumnsAfterRemoval.size) {
        // Moving to the end of visible columns
        val lastVisibleColumn = visibleColumnsAfterRemoval.lastOrNull()
        // When no other visible column remains, the moved column goes to the end of the full
        // order, past any hidden columns.
        if (lastVisibleColumn == null) fullColumnOrder.size
        else fullColumnOrder.indexOf(lastVisibleColumn) + 1
      } else {
        // Reached only when toIndex is below the remaining visible count. toIndex must not be
        // negative.
        val targetColumnKey = visibleColumnsAfterRemoval[toIndex]
        // The index is taken in the unmodified full order. For a backward drag this is the
        // target's own slot, so the moved column lands just before it. Example: A,H,B,C, dragging
        // C to visible index 0 gives target A at full index 0, so C goes before A.
        fullColumnOrder.indexOf(targetColumnKey)
      }

    // Indices passed are positions in the full order, including hidden columns, so hidden
    // columns keep their places relative to each other.
    return fromIndexInFull to targetIndexInFull
}
