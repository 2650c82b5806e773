/*
 * Lays out the table: the header, then a clipped box with the lazy row list and the sticky group
 * overlay on top of it, then a prefetcher. All of this sits inside a Box that carries keyboard
 * navigation and drag scrolling. The TableState supplies settings, dimensions, width and grouping,
 * and is also provided through LocalTableState, together with the strings, to everything composed
 * inside. A single FocusRequester is shared: the navigation modifier holds it, and rows and the
 * prefetcher call requestFocus on it through requestTableFocus. The header, rows, overlay and
 * prefetcher all receive the same horizontal scroll state.
 */
package ua.obvolor.table

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollDispatcher
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Velocity
import kotlinx.collections.immutable.ImmutableList
import ua.obvolor.table.component.TableHeader
import ua.obvolor.table.component.body.GroupHeaderCell
import ua.obvolor.table.component.body.GroupStickyOverlay
import ua.obvolor.table.component.body.TableRowItem
import ua.obvolor.table.component.body.TableViewportPrefetcher
import ua.obvolor.table.component.header.rememberHeaderDerivedState
import ua.obvolor.table.config.DefaultTableCustomization
import ua.obvolor.table.config.TableColors
import ua.obvolor.table.config.TableCustomization
import ua.obvolor.table.interaction.EnsureSelectedCellVisibleEffect
import ua.obvolor.table.interaction.draggableTable
import ua.obvolor.table.interaction.tableKeyboardNavigation
import ua.obvolor.table.state.LocalTableState
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.DefaultStrings
import ua.obvolor.table.strings.LocalStringProvider
import ua.obvolor.table.strings.StringProvider

/**
 * A data table: the header with its fast-filter row, and a lazy column of rows over [itemsCount]
 * items. A null from [itemAt] draws [placeholderRow] for an item not loaded yet.
 *
 * Sorting, filtering and grouping are kept in [state]; applying them to the items is the
 * caller's part.
 */
@OptIn(ExperimentalTableApi::class)
@Composable
public fun <T : Any, C : Any, E : Any> Table(
    itemsCount: Int,
    itemAt: (Int) -> T?,
    columns: ImmutableList<ColumnSpec<T, C, E>>,
    state: TableState<C>,
    tableData: E,
    modifier: Modifier = Modifier,
    colors: TableColors = TableColors.default(),
    customization: TableCustomization<T, C> = DefaultTableCustomization,
    strings: StringProvider = DefaultStrings,
    placeholderRow: (@Composable () -> Unit)? = null,
    rowEmbedded: (@Composable (index: Int, item: T) -> Unit)? = null,
    onRowClick: ((T) -> Unit)? = null,
    onRowLongClick: ((T) -> Unit)? = null,
    onContextMenu: ((item: T, position: Offset) -> Unit)? = null,
    verticalState: LazyListState = rememberLazyListState(),
    horizontalState: ScrollState = rememberScrollState(),
) {
    // Rows, keyboard navigation, the overlay, the prefetcher and the visibility effect all work
    // from this same list of visible columns.
    val visibleColumns = rememberHeaderDerivedState(columns, state, state.dimensions).visibleColumns
    // As with the sticky overlay, a hidden group column draws no group headers.
    val groupColumn = visibleColumns.firstOrNull { it.key == state.groupBy }
    // Remembered, so the navigation modifier and requestTableFocus keep pointing at the same
    // requester across recompositions.
    val focusRequester = remember { FocusRequester() }
    val coroutineScope = rememberCoroutineScope()
    // The dispatcher and the connection below are remembered, so draggableTable receives the same
    // objects on every recomposition.
    val nestedScrollDispatcher = remember { NestedScrollDispatcher() }
    // Takes what the table leaves of a scroll or fling, so its parents do not scroll with it.
    val blockParentScrollConnection = remember {
        object : NestedScrollConnection {
            /**
             * Returning the whole available amount consumes it here, which leaves nothing for the
             * parents.
             */
            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource) = available

            override suspend fun onPostFling(consumed: Velocity, available: Velocity) = available
        }
    }
    // The strings passed in are also provided to descendants, so the header and cells read the
    // same provider as the parameter.
    CompositionLocalProvider(LocalTableState provides state, LocalStringProvider provides strings) {
        Box(
            modifier = modifier
                .tableKeyboardNavigation(focusRequester, itemsCount, state, visibleColumns, verticalState, horizontalState)
                .draggableTable(
                    horizontalState = horizontalState,
                    verticalState = verticalState,
                    blockParentScrollConnection = blockParentScrollConnection,
                    nestedScrollDispatcher = nestedScrollDispatcher,
                    enableScrolling = state.settings.enableScrolling,
                    enableDragToScroll = state.settings.enableDragToScroll,
                    coroutineScope = coroutineScope,
                ),
        ) {
            // The header and the rows share one width taken from the state, which keeps their
            // columns aligned.
            Column(modifier = Modifier.width(state.tableWidth)) {
                TableHeader(
                    columns = columns,
                    state = state,
                    tableData = tableData,
                    headerColor = colors.headerColor,
                    headerContentColor = colors.headerContentColor,
                    rowContainerColor = colors.rowContainerColor,
                    dimensions = state.dimensions,
                    strings = strings,
                    horizontalState = horizontalState,
                )
                // Clipped, so the overlay pushed up does not draw over the fast-filter row.
                Box(Modifier.clipToBounds()) {
                    // enableScrolling turns off scrolling by touch on the list. The same flag also
                    // goes to draggableTable.
                    LazyColumn(state = verticalState, userScrollEnabled = state.settings.enableScrolling) {
                        // If the group values are A, A, B, headers appear at indexes 0 and 2. A
                        // row whose previous item is not loaded yet gets no header, because the
                        // null-safe comparison then gives false.
                        items(itemsCount) { index ->
                            val item = itemAt(index)
                            // A group's first row carries its group's header, as tall as the sticky overlay
                            // and spanning the viewport as it does, so the overlay covers only that header.
                            if (groupColumn != null && item != null &&
                                (index == 0 || itemAt(index - 1)?.let { groupColumn.valueOf(it) != groupColumn.valueOf(item) } == true)
                            ) {
                                // The viewport width is converted from pixels to dp, so the group
                                // header and its divider span the visible area rather than the
                                // whole table width.
                                val viewportWidth = with(LocalDensity.current) { horizontalState.viewportSize.toDp() }
                                // Shifts the header by the horizontal scroll offset, so it keeps
                                // its place in the viewport while the columns scroll beneath it.
                                Column(Modifier.graphicsLayer { translationX = horizontalState.value.toFloat() }) {
                                    GroupHeaderCell(
                                        groupColumn.valueOf(item), item, tableData, groupColumn,
                                        viewportWidth, state.dimensions.rowHeight, colors, customization,
                                    )
                                    // When dividers are off, a Spacer of the same thickness keeps
                                    // the group header the same height either way.
                                    if (state.settings.showRowDividers) {
                                        HorizontalDivider(Modifier.width(viewportWidth), thickness = state.dimensions.dividerThickness)
                                    } else {
                                        Spacer(Modifier.height(state.dimensions.dividerThickness))
                                    }
                                }
                            }
                            // Every index gets a row item, including ones whose item is still
                            // null. The row receives placeholderRow to draw in that case.
                            TableRowItem(
                                rowScope = DefaultTableItemScope,
                                item = item,
                                index = index,
                                visibleColumns = visibleColumns,
                                state = state,
                                colors = colors,
                                customization = customization,
                                tableData = tableData,
                                rowEmbedded = rowEmbedded,
                                placeholderRow = placeholderRow,
                                onRowClick = onRowClick,
                                onRowLongClick = onRowLongClick,
                                onContextMenu = onContextMenu,
                                requestTableFocus = { focusRequester.requestFocus() },
                                horizontalState = horizontalState,
                            )
                            // Row dividers follow the same setting and thickness as the divider
                            // under a group header.
                            if (state.settings.showRowDividers) {
                                HorizontalDivider(thickness = state.dimensions.dividerThickness)
                            }
                        }
                    }
                    // Composed after the list in the same Box, so it is drawn above the rows.
                    // clipToBounds keeps it inside this box.
                    GroupStickyOverlay(itemAt, tableData, visibleColumns, customization, colors, verticalState, horizontalState)
                }
                // Receives the same item source, columns, colours and focus callback as the
                // visible rows.
                TableViewportPrefetcher(
                    itemsCount = itemsCount,
                    itemAt = itemAt,
                    visibleColumns = visibleColumns,
                    state = state,
                    colors = colors,
                    customization = customization,
                    tableData = tableData,
                    placeholderRow = placeholderRow,
                    verticalState = verticalState,
                    requestTableFocus = { focusRequester.requestFocus() },
                    horizontalState = horizontalState,
                )
            }
        }
        // Composed outside the scrolling Box but inside the providers, and it receives the same
        // columns and scroll states as the rows.
        EnsureSelectedCellVisibleEffect(visibleColumns, verticalState, horizontalState)
    }
}
