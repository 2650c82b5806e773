/*
 * Renders the table's header block as a column: a header row whose items can be dragged to reorder
 * and whose separators can be dragged to resize, a divider, and an animated fast-filter row. A
 * remembered derived state supplies the visible columns and resolved widths to the header row,
 * resizer overlay and filter row, with the default column width used for keys missing from the
 * width map. Reorder moves, width changes, max-content fitting and filter edits are all written
 * back to TableState. Locally the header keeps only the lazy list position, which column's filter
 * is open, and whether a resize drag is in progress.
 */
package ua.obvolor.table.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Sort
import androidx.compose.material.icons.outlined.FilterAlt
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material.icons.rounded.FilterAlt
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.CoroutineScope
import sh.calvin.reorderable.rememberReorderableLazyListState
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.component.header.ColumnResizersOverlay
import ua.obvolor.table.component.header.TableHeaderRow
import ua.obvolor.table.component.header.TableHeaderStyle
import ua.obvolor.table.component.header.computeReorderMove
import ua.obvolor.table.component.header.rememberHeaderDerivedState
import ua.obvolor.table.config.TableDimensions
import ua.obvolor.table.filter.component.fast.FastFiltersRow
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.state.ColumnWidthAction
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.StringProvider

/**
 * Header block: a reorderable, resizable header row, an optional divider and an optional
 * fast-filter row, all sharing one horizontal scroll state.
 *
 * Supports reordering of columns via drag-and-drop and resizing of resizable columns by
 * dragging their separators.
 *
 * Column reordering applies to visible columns only, while the state maintains the complete
 * column order including hidden columns.
 *
 * @param T The type of data items in the table
 * @param C The type of column identifier
 * @param columns List of all column specifications
 * @param state Current table state
 * @param headerColor Background color of the header
 * @param headerContentColor Text color of header labels
 * @param dimensions Table dimensions configuration
 * @param strings String provider for localized text
 * @param icons Custom icons for the header
 */
@Composable
public fun <T : Any, C : Any, E : Any> TableHeader(
    columns: ImmutableList<ColumnSpec<T, C, E>>,
    state: TableState<C>,
    tableData: E,
    headerColor: Color,
    headerContentColor: Color,
    rowContainerColor: Color,
    dimensions: TableDimensions,
    strings: StringProvider,
    horizontalState: ScrollState,
    icons: TableHeaderIcons = TableHeaderIcons(
        sortAscending = Icons.Rounded.ArrowUpward,
        sortDescending = Icons.Rounded.ArrowDownward,
        sortNone = Icons.AutoMirrored.Outlined.Sort,
        filterActive = Icons.Rounded.FilterAlt,
        filterInactive = Icons.Outlined.FilterAlt,
    ),
) {
    // Remembered without keys, so it survives recomposition; the same instance drives the header
    // row's item layout and the reorder state.
    val lazyListState = remember { LazyListState() }
    // Key of the column whose filter is open, or null when none; because it is a single value, at
    // most one column's filter can be open at a time.
    var filterColumn by remember { mutableStateOf<C?>(null) }

    // Supplies visibleColumns and widthMap, which the header row, resizer overlay and fast-filter
    // row all read, so the three stay consistent.
    val derived = rememberHeaderDerivedState(
        columns = columns,
        state = state,
        dimensions = dimensions,
    )

    // Set true by the overlay when a separator drag starts and false when it ends; the header row
    // receives it so it can react while a resize is under way.
    var isResizing by remember { mutableStateOf(false) }

    // Translates a move between visible header items into a move within the full column order
    val onMove: suspend CoroutineScope.(LazyListItemInfo, LazyListItemInfo) -> Unit =
        remember(state, derived) {
            { from, to ->
                val fullOrder = state.columnOrder.toList()
                // from.index and to.index count only visible header items, so the visible keys are
                // needed to map them onto the full order, which also holds hidden columns.
                val visibleKeys = derived.visibleColumns.map { it.key }
                // Example: full order [A, B, C, D] with B hidden gives visible [A, C, D]; visible
                // index 2 is D, which sits at full index 3, so the two index spaces differ as soon
                // as any column is hidden.
                val move = computeReorderMove(
                    fromIndex = from.index,
                    toIndex = to.index,
                    fullColumnOrder = fullOrder,
                    visibleKeys = visibleKeys,
                )
                // A null result leaves the order unchanged; otherwise the pair of indices is
                // applied to the full order held in TableState.
                if (move != null) state.moveColumn(from = move.first, to = move.second)
            }
        }
    // onMove is remembered with state and derived as keys, so the callback sees the current
    // visible columns after columns are hidden or shown.
    val reorderState = rememberReorderableLazyListState(
        lazyListState = lazyListState,
        onMove = onMove,
    )

    Column {
        Surface(color = headerColor, contentColor = headerContentColor) {
            // Icons reach nested header cells through this composition local as well as through
            // the style passed to the row.
            CompositionLocalProvider(LocalTableHeaderIcons provides icons) {
                // Height comes from state.dimensions rather than the dimensions parameter. The
                // overlay is placed after the row in this Box, so it is drawn on top and receives
                // separator drags.
                Box(modifier = Modifier.height(state.dimensions.headerHeight)) {
                    TableHeaderRow(
                        lazyListState = lazyListState,
                        reorderState = reorderState,
                        visibleColumns = derived.visibleColumns,
                        widthResolver = { key -> derived.widthMap[key] ?: dimensions.defaultColumnWidth },
                        style = TableHeaderStyle(
                            headerColor = headerColor,
                            headerContentColor = headerContentColor,
                            dimensions = dimensions,
                            icons = icons,
                        ),
                        state = state,
                        tableData = tableData,
                        strings = strings,
                        filterColumn = filterColumn,
                        onFilterColumnChange = { filterColumn = it },
                        isResizing = isResizing,
                        horizontalState = horizontalState,
                    )

                    // Dragging sets an absolute width through ColumnWidthAction.Set; a double
                    // click asks the state to fit the column to its widest content.
                    ColumnResizersOverlay(
                        visibleColumns = derived.visibleColumns,
                        widthResolver = { key -> derived.widthMap[key] ?: dimensions.defaultColumnWidth },
                        dimensions = dimensions,
                        onResize = { key, width ->
                            state.resizeColumn(key, ColumnWidthAction.Set(width))
                        },
                        onResizeStart = { isResizing = true },
                        onResizeEnd = { isResizing = false },
                        onDoubleClick = { key -> state.setColumnWidthToMaxContent(key) },
                    )
                }
            }
        }

        if (state.settings.showHeaderDivider) {
            // Width comes from state.tableWidth rather than filling the parent.
            HorizontalDivider(modifier = Modifier.width(state.tableWidth))
        }

        // The row shows only when fast filters are enabled in settings and at least one visible
        // column has a filter that is not DisabledTableFilter. If no visible column has such a
        // filter, the row stays hidden even with the setting on.
        val hasFastFilters = state.settings.showFastFilters && derived.visibleColumns.any { col ->
            col.filter != null && col.filter !is TableFilterType.DisabledTableFilter
        }
        // Slides in from above by its own full height while fading, and reverses on exit, so
        // hiding the last filterable column also animates the row away.
        AnimatedVisibility(
            visible = hasFastFilters,
            enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(),
            exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut(),
        ) {
            // Filter edits go straight to state.setFilter keyed by the column key. The row uses
            // the same width lookup and scroll state as the header row, so its cells keep the
            // header's column widths and horizontal offset.
            FastFiltersRow(
                visibleColumns = derived.visibleColumns,
                getColumnWidth = { key -> derived.widthMap[key] ?: dimensions.defaultColumnWidth },
                containerColor = rowContainerColor,
                state = state,
                tableData = tableData,
                strings = strings,
                onFilterChange = { column, filterState ->
                    state.setFilter(columnKey = column.key, state = filterState)
                },
                horizontalState = horizontalState,
            )
        }
    }
}
