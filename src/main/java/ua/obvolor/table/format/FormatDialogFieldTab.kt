/*
 * Shows a scrolling checklist of the rule's fields. The list's scroll state is also read by the
 * optional scrollbar. A click on a row works out the new column list and passes a copy of the rule
 * upward, leaving [rule] itself unchanged.
 */
package ua.obvolor.table.format

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.collections.immutable.ImmutableList
import ua.obvolor.table.format.data.TableFormatRule
import ua.obvolor.table.format.scrollbar.VerticalScrollbarRenderer
import ua.obvolor.table.format.scrollbar.VerticalScrollbarState

/**
 * Picks the fields the rule applies to: one checkbox per entry of [entries]. Each toggle hands a
 * new rule to [onChange], its columns kept in the order of [entries].
 */
@Composable
internal fun <E : Enum<E>, FILTER> FormatDialogFieldTab(
    rule: TableFormatRule<E, FILTER>,
    entries: ImmutableList<E>,
    getFieldTitle: @Composable (E) -> String,
    onChange: (TableFormatRule<E, FILTER>) -> Unit,
    scrollbarRenderer: VerticalScrollbarRenderer? = null,
) {
    // The list state is shared with the scrollbar, so the scrollbar's thumb follows this list's
    // position.
    val listState = rememberLazyListState()
    Box {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
        ) {
            items(entries) { field ->
                val checked = field in rule.columns
                CheckboxRow(checked, getFieldTitle(field)) {
                    // A checked field is removed and an unchecked one is added at the end, so the
                    // column list may be out of order at this point.
                    val columns = if (checked) rule.columns - field else rule.columns + field
                    // Filtering [entries] by membership puts the columns back in entries order and
                    // drops any column not in entries. For example, with entries A,B,C and columns
                    // C,A, adding B gives C,A,B, which this line turns into A,B,C.
                    onChange(rule.copy(columns = entries.filter { it in columns }))
                }
            }
        }
        // The scrollbar is drawn after the list in the Box, so it lies over the list's top-end
        // edge at full height. With no renderer, nothing is drawn.
        scrollbarRenderer?.Render(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .fillMaxHeight(),
            state = VerticalScrollbarState.LazyList(listState),
        )
    }
}
