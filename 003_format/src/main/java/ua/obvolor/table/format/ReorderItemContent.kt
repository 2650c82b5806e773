package ua.obvolor.table.format

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState
import ua.obvolor.table.format.data.TableFormatRule
import ua.obvolor.table.strings.StringProvider

/**
 * Item content for a reorderable list of format rules, written as a class so the lambda passed to
 * the lazy list has stable identity across recompositions.
 */
internal class ReorderItemContent(
    private val items: List<TableFormatRule>,
    private val state: ReorderableLazyListState,
    private val editItem: MutableState<TableFormatRule?>,
    private val settings: FormatDialogSettings,
    private val strings: StringProvider,
    private val getTitle: (String, String, String) -> String,
    private val itemCopyIndex: MutableState<Int?>,
    private val filters: (Int, TableFormatRule) -> List<TableFormatRule>,
    private val rulesState: MutableState<List<TableFormatRule>>,
    private val onRulesChanged: (List<TableFormatRule>) -> Unit,
    private val draggedItemIndex: MutableState<Int?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The reorder key is the rule id, so ids must be unique and stable while a drag moves
        // rules between indexes.
        scope.ReorderableItem(state, item.id) { isDragging ->
            // Raise the surface while the rule is being dragged
            val elevation by animateDpAsState(if (isDragging) 16.dp else 0.dp)
            Surface(
                onClick = remember(index, item) { EditItemAction(index, item, editItem) },
                modifier = Modifier.draggableHandle(),
                tonalElevation = elevation,
                shadowElevation = elevation,
            ) {
                ItemSurfaceContent(
                    item = item,
                    index = index,
                    settings = settings,
                    strings = strings,
                    getTitle = getTitle,
                    itemCopyIndex = itemCopyIndex,
                    filters = filters,
                    rulesState = rulesState,
                    onRulesChanged = onRulesChanged,
                    draggedItemIndex = draggedItemIndex,
                )
            }
        }
        // The divider sits outside the reorderable item, so it is not raised or moved with the
        // dragged surface.
        HorizontalDivider()
    }
}
