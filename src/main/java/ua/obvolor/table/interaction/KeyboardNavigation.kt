/*
 * Turns key presses on a focusable table into changes to the selected cell in TableState. The
 * modifier chain first attaches the focus requester and makes the table a focus target, so it can
 * receive key events. A preview key handler then reads the current selection and maps each
 * key-down to a target row and column index. ensureFocus clamps both indices, looks up the column
 * key among the visible columns, and calls selectCell and then focusRow. While a row is being
 * edited, only Escape and Tab are consumed, and every other key is left unhandled.
 */
package ua.obvolor.table.interaction

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.ExperimentalTableApi
import ua.obvolor.table.state.TableState

/**
 * Wires keyboard navigation to the table:
 * - Arrow keys move the focused cell; with Ctrl/Cmd Up/Down jump to first/last row.
 * - PageUp/Down move by the number of fully visible rows.
 * - Home/End move within the current row; with Ctrl/Cmd they jump to first/last row.
 * - While editing, Escape cancels the edit and Tab completes the current cell edit.
 */
@ExperimentalTableApi
public fun <T : Any, C : Any> Modifier.tableKeyboardNavigation(
    focusRequester: FocusRequester,
    itemsCount: Int,
    state: TableState<C>,
    visibleColumns: List<ColumnSpec<T, C, *>>,
    verticalState: LazyListState,
    horizontalState: ScrollState,
): Modifier =
    this
        .focusRequester(focusRequester)
        .focusTarget()
        .onPreviewKeyEvent { event ->
            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false

            // With no selection, navigation starts from row 0 and column index 0.
            val selection = state.selectedCell
            val colKeys = visibleColumns.map { it.key }
            val currentRow = selection?.rowIndex ?: 0
            // If the selected column is not among the visible columns, indexOf returns -1, and
            // takeIf turns that into column 0.
            val currentColIndex =
                selection?.column?.let { colKeys.indexOf(it) }?.takeIf { it >= 0 } ?: 0

            // Either Ctrl or Meta (Cmd) turns Up/Down/Home/End into jumps to the first or last
            // row.
            val jumpToEdge = event.isCtrlPressed || event.isMetaPressed
            val isEditing = state.editingRow != null

            when {
                // This branch is checked before any navigation key, so arrows and paging never
                // move the selection during an edit.
                isEditing -> {
                    when (event.key) {
                        Key.Escape -> {
                            state.cancelEditing()
                            true
                        }

                        Key.Tab -> {
                            state.completeCurrentCellEdit(visibleColumns)
                            true
                        }

                        else -> {
                            // Returning false leaves keys such as arrows and letters to whatever
                            // is handling the edit.
                            false
                        }
                    }
                }

                // Left and Right do not wrap to another row; ensureFocus clamps the index. For
                // example, with 3 columns at index 2, Right asks for 3, which is clamped back to
                // 2.
                event.key == Key.DirectionRight -> {
                    ensureFocus(
                        colKeys = colKeys,
                        state = state,
                        itemsCount = itemsCount,
                        row = currentRow,
                        colIndex = currentColIndex + 1,
                    )
                    true
                }

                event.key == Key.DirectionLeft -> {
                    ensureFocus(
                        colKeys = colKeys,
                        state = state,
                        itemsCount = itemsCount,
                        row = currentRow,
                        colIndex = currentColIndex - 1,
                    )
                    true
                }

                event.key == Key.DirectionDown -> {
                    // For an empty table itemsCount - 1 is -1, which clampRow turns into 0.
                    if (jumpToEdge) {
                        ensureFocus(
                            colKeys = colKeys,
                            state = state,
                            itemsCount = itemsCount,
                            row = itemsCount - 1,
                            colIndex = currentColIndex,
                        )
                    } else {
                        ensureFocus(
                            colKeys = colKeys,
                            state = state,
                            itemsCount = itemsCount,
                            row = currentRow + 1,
                            colIndex = currentColIndex,
                        )
                    }
                    true
                }

                event.key == Key.DirectionUp -> {
                    if (jumpToEdge) {
                        ensureFocus(
                            colKeys = colKeys,
                            state = state,
                            itemsCount = itemsCount,
                            row = 0,
                            colIndex = currentColIndex,
                        )
                    } else {
                        ensureFocus(
                            colKeys = colKeys,
                            state = state,
                            itemsCount = itemsCount,
                            row = currentRow - 1,
                            colIndex = currentColIndex,
                        )
                    }
                    true
                }

                event.key ==
                    Key.PageDown -> {
                    // The page step comes from the lazy list's current layout. It counts the rows
                    // whose top offset is at least 0 and whose bottom lies within the viewport
                    // height. For example, with 50px rows starting at offset 0 and a 420px
                    // viewport, rows at 0 through 350 fit, so the step is 8.
                    val layoutInfo = verticalState.layoutInfo
                    val viewportHeight =
                        (layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset).coerceAtLeast(0)
                    val fullyVisible =
                        layoutInfo.visibleItemsInfo
                            .count { item ->
                                val top = item.offset
                                val bottom = item.offset + item.size
                                top >= 0 && bottom <= viewportHeight
                            }.coerceAtLeast(1)
                    val step = fullyVisible
                    ensureFocus(
                        colKeys = colKeys,
                        state = state,
                        itemsCount = itemsCount,
                        row = currentRow + step,
                        colIndex = currentColIndex,
                    )
                    true
                }

                // PageUp measures the step the same way as PageDown, then subtracts it; clampRow
                // stops the result at row 0.
                event.key == Key.PageUp -> {
                    val layoutInfo = verticalState.layoutInfo
                    val viewportHeight =
                        (layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset).coerceAtLeast(0)
                    val fullyVisible =
                        layoutInfo.visibleItemsInfo
                            .count { item ->
                                val top = item.offset
                                val bottom = item.offset + item.size
                                top >= 0 && bottom <= viewportHeight
                            }.coerceAtLeast(1)
                    val step = fullyVisible
                    ensureFocus(
                        colKeys = colKeys,
                        state = state,
                        itemsCount = itemsCount,
                        row = currentRow - step,
                        colIndex = currentColIndex,
                    )
                    true
                }

                event.key ==
                    Key.MoveHome -> {
                    // Ctrl/Cmd+Home keeps the column and moves to row 0, while plain Home stays in
                    // the row and moves to column 0.
                    if (jumpToEdge) {
                        ensureFocus(
                            colKeys = colKeys,
                            state = state,
                            itemsCount = itemsCount,
                            row = 0,
                            colIndex = currentColIndex,
                        )
                    } else {
                        ensureFocus(
                            colKeys = colKeys,
                            state = state,
                            itemsCount = itemsCount,
                            row = currentRow,
                            colIndex = 0,
                        )
                    }
                    true
                }

                event.key ==
                    Key.MoveEnd -> {
                    if (jumpToEdge) {
                        ensureFocus(
                            colKeys = colKeys,
                            state = state,
                            itemsCount = itemsCount,
                            row = itemsCount - 1,
                            colIndex = currentColIndex,
                        )
                    } else {
                        // With no visible columns, lastIndex is -1, and ensureFocus then returns
                        // without selecting anything.
                        ensureFocus(
                            colKeys = colKeys,
                            state = state,
                            itemsCount = itemsCount,
                            row = currentRow,
                            colIndex = colKeys.lastIndex,
                        )
                    }
                    true
                }

                else -> {
                    // Keys not handled here return false, so they keep propagating to other
                    // handlers.
                    false
                }
            }
        }

/**
 * The upper bound is at least 0, so an itemsCount of 0 gives row 0 instead of an invalid range.
 */
private fun clampRow(
    itemsCount: Int,
    r: Int,
): Int = r.coerceIn(0, itemsCount.coerceAtLeast(1) - 1)

/**
 * With no column keys, the result is 0; getOrNull in ensureFocus then finds nothing at that index.
 */
private fun <C : Any> clampCol(
    colKeys: List<C>,
    c: Int,
): Int = c.coerceIn(0, (colKeys.size - 1).coerceAtLeast(0))

private fun <C : Any> ensureFocus(
    colKeys: List<C>,
    state: TableState<C>,
    itemsCount: Int,
    row: Int,
    colIndex: Int,
) {
    val targetRow = clampRow(itemsCount, row)
    val targetColIndex = clampCol(colKeys, colIndex)
    // When there are no visible columns, the selection is left unchanged.
    val targetColKey = colKeys.getOrNull(targetColIndex) ?: return
    // The selected cell is set before focusRow, and both use the same clamped row.
    state.selectCell(targetRow, targetColKey)
    state.focusRow(targetRow)
}
