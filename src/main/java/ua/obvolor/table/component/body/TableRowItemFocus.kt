/*
 * Moves keyboard focus to a table cell when the table state marks that cell's column key and row
 * index as being edited.
 */
package ua.obvolor.table.component.body

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.focus.FocusRequester

import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.state.TableState

@Composable
internal fun TableRowItemFocus(
    state: TableState<*>,
    spec: ColumnSpec<*, *, *>,
    index: Int,
    focusRequester: FocusRequester,
) {
    // The effect restarts whenever any key changes, so focus is requested again after the editing
    // target moves.
    LaunchedEffect(
        state.editingColumn,
        state.editingRow,
        spec.key,
        index,
    ) {
        when {
            state.editingColumn == spec.key && state.editingRow == index -> focusRequester.requestFocus()
        }
    }
}
