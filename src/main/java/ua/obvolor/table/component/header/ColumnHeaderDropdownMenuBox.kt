/*
 * Adds a right-click column menu to a header or group cell. A pointer-input loop sets a remembered
 * `expanded` flag, and that flag shows a dropdown placed in the same box as the wrapped content.
 * Each menu item acts on the shared TableState (sort, group or ungroup, fit width) and then clears
 * the flag. Dismissing the menu clears it as well.
 */
package ua.obvolor.table.component.header

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerInput
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.UiString
import ua.obvolor.table.strings.currentStrings

/**
 * Wraps a header or group cell; a right click on it opens the column's menu: sort, group by
 * (or ungroup) and fit width to content.
 */
@Composable
internal fun <C> ColumnHeaderDropdownMenuBox(
    columnSpec: ColumnSpec<*, C, *>,
    state: TableState<C>,
    content: @Composable () -> Unit,
) {
    val strings = currentStrings()
    var expanded by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier.pointerInput(Unit) {
            // The key passed to pointerInput is `Unit`, which never changes, so this loop starts
            // once and runs until the modifier leaves the composition.
            awaitPointerEventScope {
                while (true) {
                    val event = awaitPointerEvent()
                    // Only a press with the secondary button opens the menu. Nothing here consumes
                    // the event, so the wrapped content's own pointer handling still receives it.
                    if (event.type == PointerEventType.Press && event.buttons.isSecondaryPressed) expanded = true
                }
            }
        },
    ) {
        content()
        // The menu's content is composed only while `expanded` is true.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            val key = columnSpec.key
            if (columnSpec.sortable) {
                DropdownMenuItem(
                    text = { Text(strings[UiString.ColumnMenuSort]) },
                    onClick = {
                        state.setSort(key)
                        expanded = false
                    },
                )
            }
            // This is rechecked each time the menu composes. When this column is the current
            // grouping, the item shows Ungroup, and clicking it sets `groupBy` to null.
            val grouped = state.groupBy == key
            DropdownMenuItem(
                text = { Text(strings[if (grouped) UiString.ColumnMenuUngroup else UiString.ColumnMenuGroupBy]) },
                onClick = {
                    state.groupBy = if (grouped) null else key
                    expanded = false
                },
            )
            // Fit-to-content is offered when the column can be resized by hand or has `autoWidth`
            // set.
            if (columnSpec.resizable || columnSpec.autoWidth) {
                DropdownMenuItem(
                    text = { Text(strings[UiString.ColumnMenuAutoFit]) },
                    onClick = {
                        state.setColumnWidthToMaxContent(key)
                        expanded = false
                    },
                )
            }
        }
    }
}
