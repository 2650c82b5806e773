/*
 * Draws one rule row inside a reorderable lazy list. The row is registered with the reorder state
 * under the rule's id, and its body is built by RuleItemContent. The list-wide state (rulesState,
 * draggedItemIndex, onRulesChanged) is passed straight through to that content. A divider follows
 * each row.
 */
package ua.obvolor.table.format

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.collections.immutable.ImmutableList
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState
import ua.obvolor.table.format.data.FormatDialogSettings
import ua.obvolor.table.format.data.TableFormatRule
import ua.obvolor.table.strings.StringProvider

/**
 * One row of the reorderable rule list: the rule's [RuleItemContent] on a surface that opens
 * the rule on click ([onEdit]) and drags to reorder, followed by a divider.
 */
@Composable
internal fun <E : Enum<E>, FILTER> LazyItemScope.FormatDialogRuleItem(
    item: TableFormatRule<E, FILTER>,
    index: Int,
    state: ReorderableLazyListState,
    settings: FormatDialogSettings,
    strings: StringProvider,
    getTitle: @Composable (E) -> String,
    filters: (TableFormatRule<E, FILTER>, (TableFormatRule<E, FILTER>) -> Unit) -> List<FormatFilterData<E>>,
    rulesState: MutableState<List<TableFormatRule<E, FILTER>>>,
    onRulesChanged: (ImmutableList<TableFormatRule<E, FILTER>>) -> Unit,
    draggedItemIndex: MutableState<Int?>,
    itemCopyIndex: Int?,
    onEdit: () -> Unit,
) {
    // The reorder state tracks the row by the rule's id, so ids must be unique across the list for
    // a drag to move the right rule.
    ReorderableItem(state, item.id) { isDragging ->
        // Raise the surface while the rule is being dragged
        val elevation by animateDpAsState(if (isDragging) 16.dp else 0.dp)
        // The whole surface is the drag handle, so one area takes both the click that opens the
        // rule and the drag gesture. The animated elevation drives both the tint and the shadow.
        Surface(
            onClick = onEdit,
            modifier = Modifier.draggableHandle(),
            tonalElevation = elevation,
            shadowElevation = elevation,
        ) {
            // RuleItemContent returns a composable lambda, and the trailing () runs it right here
            // inside the surface.
            RuleItemContent(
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
            )()
        }
    }
    // The divider lies outside ReorderableItem, so it is not part of the raised surface while a
    // rule is dragged.
    HorizontalDivider()
}
