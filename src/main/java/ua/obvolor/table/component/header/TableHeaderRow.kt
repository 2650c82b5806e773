/*
 * Renders the table header as a LazyRow with one TableHeaderRowItem per visible column, sized to
 * the table state's width. The row's own scroll gestures are off, so its horizontal position comes
 * only from the lazyListState it is handed. Filter, sort, reorder and resize inputs pass through
 * unchanged to every item.
 */
package ua.obvolor.table.component.header

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import kotlinx.collections.immutable.ImmutableList
import sh.calvin.reorderable.ReorderableLazyListState
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.StringProvider

@Composable
internal fun <T : Any, C, E> TableHeaderRow(
    lazyListState: LazyListState,
    reorderState: ReorderableLazyListState,
    visibleColumns: ImmutableList<ColumnSpec<T, C, E>>,
    widthResolver: (C) -> Dp,
    style: TableHeaderStyle,
    state: TableState<C>,
    tableData: E,
    strings: StringProvider,
    filterColumn: C?,
    onFilterColumnChange: (C?) -> Unit,
    isResizing: Boolean,
    horizontalState: ScrollState,
) {
    // Settings are read once, so the same value serves as a remember key and is handed to every
    // item.
    val settings = state.settings
    // The content lambda is remembered against every input it captures, so LazyRow keeps the same
    // lambda until one of them changes. If a captured value were left out of the keys, items would
    // keep using its old value.
    LazyRow(
        modifier = Modifier.width(state.tableWidth),
        state = lazyListState,
        userScrollEnabled = false,
        content =
            remember(
                visibleColumns,
                settings,
                horizontalState,
                isResizing,
                reorderState,
                style,
                widthResolver,
                state,
                tableData,
                strings,
                filterColumn,
                onFilterColumnChange,
            ) {
                {
                    // Each column is keyed by its spec key cast to Any, so keys must be unique
                    // among visible columns, because LazyRow throws on duplicate keys.
                    items(
                        visibleColumns,
                        key = { item -> item.key as Any },
                    ) { spec ->
                        TableHeaderRowItem(
                            visibleColumns,
                            spec,
                            settings,
                            horizontalState,
                            isResizing,
                            reorderState,
                            style,
                            widthResolver,
                            state,
                            tableData,
                            strings,
                            filterColumn,
                            onFilterColumnChange,
                        )
                    }
                }
            },
    )
}
