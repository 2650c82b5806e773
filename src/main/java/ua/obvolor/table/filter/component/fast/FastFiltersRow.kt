/*
 * Lays out the fast-filter row as a LazyRow with the table's width and the dimensions' row height,
 * one item per visible column. User scrolling of the lazy row is turned off. Each item receives
 * the passed `horizontalState`, the column width resolver and the filter change callback, so all
 * positioning and filter edits go through those shared values.
 */
package ua.obvolor.table.filter.component.fast

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import kotlinx.collections.immutable.ImmutableList
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.StringProvider

/**
 * The row under the header with one compact filter editor per visible column, aligned with the
 * header cells and sharing their pinned layout.
 */
@Composable
internal fun <T : Any, C, E> FastFiltersRow(
    visibleColumns: ImmutableList<ColumnSpec<T, C, E>>,
    getColumnWidth: (C) -> Dp,
    containerColor: Color,
    state: TableState<C>,
    tableData: E,
    strings: StringProvider,
    onFilterChange: (ColumnSpec<T, C, E>, TableFilterState<*>?) -> Unit,
    horizontalState: ScrollState,
) {
    LazyRow(
        modifier = Modifier.width(state.tableWidth).height(state.dimensions.rowHeight),
        userScrollEnabled = false,
    ) {
        // The column keys, cast to Any, are the item keys, so they must be distinct among the
        // visible columns; LazyRow rejects a repeated key. FastFiltersRowItemContent is built with
        // the whole list and then invoked with this item scope and the item's index.
        items(visibleColumns.size, key = { visibleColumns[it].key as Any }) { index ->
            FastFiltersRowItemContent(
                items = visibleColumns,
                visibleColumns = visibleColumns,
                state = state,
                settings = state.settings,
                horizontalState = horizontalState,
                rowContainerColor = containerColor,
                widthResolver = getColumnWidth,
                strings = strings,
                onChange = onFilterChange,
                tableData = tableData,
            )(this, index)
        }
    }
}
