/*
 * Scrolls the table whenever the selected cell changes, so that cell ends up in view. One effect
 * per table state watches the selection, maps its column key to a position in the current column
 * list, and works out whether the row moved down, up or stayed the same. It then hands all of this
 * to ensureCellFullyVisible.
 */
package ua.obvolor.table.interaction

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalDensity
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.collectLatest
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.ExperimentalTableApi
import ua.obvolor.table.state.TableState
import ua.obvolor.table.state.currentTableState

@Composable
@ExperimentalTableApi
internal fun <T, C, E> EnsureSelectedCellVisibleEffect(
    columns: ImmutableList<ColumnSpec<T, C, E>>,
    verticalState: LazyListState,
    horizontalState: ScrollState,
) {
    // The unchecked cast assumes the ambient table state uses the same column key type C as the
    // columns list.
    val state = currentTableState() as TableState<C>
    val density = LocalDensity.current
    // The effect below starts once, so it reads the columns of the latest composition, as reordered.
    val visibleColumns by rememberUpdatedState(columns)

    // Row of the last handled selection, used to tell the scroll direction
    var previousSelectedRowIndex by remember { mutableStateOf<Int?>(null) }

    LaunchedEffect(state) {
        // collectLatest cancels a scroll that is still running when a newer selection arrives.
        snapshotFlow { state.selectedCell }
            .collectLatest { cell ->
                if (cell == null) return@collectLatest
                val columnIndex = visibleColumns.indexOfFirst { it.key == cell.column }
                // A key that is not among the current columns gives -1, and nothing scrolls.
                if (columnIndex < 0) return@collectLatest
                // 1 means down, -1 means up, and 0 means the same row or no earlier selection; for
                // example, previous row 4 and new row 7 give 1.
                val dir =
                    previousSelectedRowIndex?.let { prev ->
                        when {
                            cell.rowIndex == prev -> 0
                            cell.rowIndex > prev -> 1
                            else -> -1
                        }
                    } ?: 0
                ensureCellFullyVisible(
                    rowIndex = cell.rowIndex,
                    columnIndex = columnIndex,
                    columnKey = cell.column,
                    visibleColumns = visibleColumns,
                    state = state,
                    verticalState = verticalState,
                    horizontalState = horizontalState,
                    density = density,
                    downwardDirection = dir,
                )
                // The row is stored only after the scroll returns, so a cancelled scroll keeps the
                // older row as the reference for the next direction.
                previousSelectedRowIndex = cell.rowIndex
            }
    }
}
