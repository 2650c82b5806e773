/*
 * Applies a finished drag step by rebuilding the rule list with one item moved and publishing it
 * as the new state value.
 */
package ua.obvolor.table.format

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ua.obvolor.table.format.data.TableFormatRule

// Moves the dragged rule from its old position to the new one
internal class ReorderMoveAction<E : Enum<E>, FILTER>(
    private val rulesState: MutableState<List<TableFormatRule<E, FILTER>>>,
) : suspend (CoroutineScope, LazyListItemInfo, LazyListItemInfo) -> Unit {
    override suspend fun invoke(
        scope: CoroutineScope,
        from: LazyListItemInfo,
        to: LazyListItemInfo,
    ) {
        // Removing first and then inserting at the target index shifts the items in between:
        // moving index 0 to 2 in [a, b, c] gives [b, c, a].
        val list = rulesState.value
            .toMutableList()
            .apply { add(to.index, removeAt(from.index)) }
        // A new list is assigned, so the state holder sees a changed value.
        rulesState.value = list
    }
}
