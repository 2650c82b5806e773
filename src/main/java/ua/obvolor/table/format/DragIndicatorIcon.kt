package ua.obvolor.table.format

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DragIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import ua.obvolor.table.format.data.TableFormatRule

/**
 * Interactive drag indicator icon for reordering rules.
 *
 * Displays a drag handle icon that users can press to reorder
 * formatting rules in the list. The icon handles the gesture
 * detection for drag operations.
 *
 * @property rulesState Current list of all rules
 * @property item The rule item this indicator represents
 * @property draggedItemIndex State holding the index of currently dragged item
 */
internal class DragIndicatorIcon<E : Enum<E>, FILTER>(
    private val rulesState: MutableState<List<TableFormatRule<E, FILTER>>>,
    private val item: TableFormatRule<E, FILTER>,
    private val draggedItemIndex: MutableState<Int?>,
) {
    @Composable
    operator fun invoke() {
        val dragIcon = Icons.Rounded.DragIndicator
        // Keyed on rulesState and item so the same handler instance survives recomposition; a
        // changed draggedItemIndex state object alone does not rebuild it.
        val dragHandler =
            remember(rulesState, item) {
                DragTapHandler(item, rulesState, draggedItemIndex)
            }

        // contentDescription is null, so screen readers get no label for this handle.
        // The gesture takes the same keys: pointerInput tells handlers apart by class alone, so a
        // rebuilt handler would not restart it and the old item and list would stay in use.
        Icon(
            imageVector = dragIcon,
            contentDescription = null,
            modifier = Modifier.pointerInput(rulesState, item, dragHandler),
        )
    }
}
