/*
 * Renders one column header of the table inside a reorderable lazy row. TableHeaderRowItem works
 * out the column's pinned state from its position among the visible columns and from the
 * horizontal scroll. It then wraps the header in a ReorderableItem that layers, shifts and
 * animates it. TableHeaderCellContent draws the cell itself: it tracks hover, picks the dividers
 * and filter state, and passes sort and filter actions to TableState and the filter callback. It
 * also shows a drag handle bound to the reorder item scope. The caller holds the open filter as a
 * single nullable key.
 */
package ua.obvolor.table.component.header

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlinx.collections.immutable.ImmutableList
import sh.calvin.reorderable.ReorderableCollectionItemScope
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.config.TableSettings
import ua.obvolor.table.state.PinnedColumnState
import ua.obvolor.table.state.TableState
import ua.obvolor.table.state.calculatePinnedColumnState
import ua.obvolor.table.strings.StringProvider

/**
 * Holds what one header cell needs and draws it when invoked. isDragging and itemScope are
 * expected to come from an enclosing reorderable item, because the drag handle is bound to that
 * scope.
 */
@Suppress("ParameterWrapping")
internal class TableHeaderCellContent<T : Any, C, E>(
    private val widthResolver: (C) -> Dp,
    private val spec: ColumnSpec<T, C, E>,
    private val isDragging: Boolean,
    private val pinnedState: PinnedColumnState,
    private val state: TableState<C>,
    private val style: TableHeaderStyle,
    private val tableData: E,
    private val strings: StringProvider,
    private val filterColumn: C?,
    private val onFilterColumnChange: (C?) -> Unit,
    private val itemScope: ReorderableCollectionItemScope,
) {
    @Composable
    operator fun invoke() {
        val width = widthResolver(spec.key)
        // Keyed on the column key, so a new interaction source, and with it a fresh hover state,
        // is created when this slot shows a different column.
        val headerHoverInteraction = remember(spec.key) { MutableInteractionSource() }
        val isHeaderHovered by headerHoverInteraction.collectIsHoveredAsState()
        // Pinned columns cannot be reordered, so they never show the drag handle
        val showDragHandle = (isHeaderHovered || isDragging) && !pinnedState.isPinned

        ColumnHeaderDropdownMenuBox(spec, state) {
            // The hoverable modifier on this Box feeds headerHoverInteraction, so hovering
            // anywhere over the cell counts.
            Box(
                modifier = Modifier
                    .hoverable(headerHoverInteraction)
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                // The last left-pinned column draws the pinned divider thickness to mark the edge
                // of the pinned group.
                val dividerThickness = when {
                    pinnedState.isLastLeftPinned -> style.dimensions.pinnedColumnDividerThickness
                    else -> style.dimensions.dividerThickness
                }

                // filterColumn is one nullable key, so at most one header reports its filter as
                // open.
                val isFilterActive = filterColumn == spec.key
                // Opening the filter on a column whose spec.selecting is false sends null, which
                // closes any open filter. The right divider is dropped on the column just before
                // the right-pinned group, because the first right-pinned column draws its own left
                // divider. Otherwise it shows when vertical dividers are enabled. With dividers
                // off, for example, it still shows on the last left-pinned column.
                HeaderCell(
                    spec = spec,
                    state = state,
                    tableData = tableData,
                    strings = strings,
                    width = width,
                    dividerThickness = dividerThickness,
                    isFilterOpen = isFilterActive,
                    onOpenFilter = { onFilterColumnChange(if (spec.selecting) spec.key else null) },
                    onDismissFilter = { onFilterColumnChange(null) },
                    onToggleSort = { if (spec.sortable) state.toggleSortingBy(spec) },
                    showLeftDivider = pinnedState.isFirstRightPinned,
                    leftDividerThickness = style.dimensions.pinnedColumnDividerThickness,
                    showRightDivider = (!pinnedState.isLastBeforeRightPinned) &&
                        (state.settings.showVerticalDividers || pinnedState.isLastLeftPinned),
                )

                // The handle is built inside itemScope because draggableHandle comes from
                // ReorderableCollectionItemScope, so dragging is started from this icon.
                if (showDragHandle) {
                    Icon(
                        imageVector = Icons.Filled.DragIndicator,
                        contentDescription = "Drag column",
                        modifier = with(itemScope) {
                            Modifier
                                .align(Alignment.TopStart)
                                .padding(start = 2.dp, top = 2.dp)
                                .size(16.dp)
                                .draggableHandle(enabled = true)
                        },
                    )
                }
            }
        }
    }
}

@Composable
internal fun <T : Any, C, E> LazyItemScope.TableHeaderRowItem(
    visibleColumns: ImmutableList<ColumnSpec<T, C, E>>,
    spec: ColumnSpec<T, C, E>,
    settings: TableSettings,
    horizontalState: ScrollState,
    isResizing: Boolean,
    reorderState: ReorderableLazyListState,
    style: TableHeaderStyle,
    widthResolver: (C) -> Dp,
    state: TableState<C>,
    tableData: E,
    strings: StringProvider,
    filterColumn: C?,
    onFilterColumnChange: (C?) -> Unit,
) {
    // Captured so the LazyItemScope receiver stays reachable inside the nested lambdas, where this
    // is rebound.
    val scope = this
    // indexOf matches by equality, and a spec missing from visibleColumns yields -1, which is
    // passed on unchanged.
    val visibleIndex = visibleColumns.indexOf(spec)
    val pinnedState =
        calculatePinnedColumnState(
            columnIndex = visibleIndex,
            totalColumns = visibleColumns.size,
            pinnedColumnsCount = settings.pinnedColumnsCount,
            pinnedColumnsSide = settings.pinnedColumnsSide,
            horizontalState = horizontalState,
        )
    // The key must match this item's key in the lazy list so that reorderState can track it.
    // Pinned columns cannot be reordered, are raised by their zIndex and are shifted by a
    // translation block that is rebuilt only when pinnedState changes. Item placement animation is
    // switched off while a column is being resized.
    scope.ReorderableItem(
        state = reorderState,
        key = spec.key as Any,
        modifier =
            Modifier
                .zIndex(pinnedState.zIndex)
                .graphicsLayer(
                    remember(pinnedState) { PinnedColumnTranslationBlock(pinnedState) },
                ),
        enabled = !pinnedState.isPinned,
        animateItemModifier = if (isResizing) Modifier else with(scope) { Modifier.animateItem() },
    ) { isDragging ->
        TableHeaderCellItem(
            style = style,
            widthResolver = widthResolver,
            spec = spec,
            pinnedState = pinnedState,
            state = state,
            tableData = tableData,
            strings = strings,
            filterColumn = filterColumn,
            onFilterColumnChange = onFilterColumnChange,
        )(this, isDragging)
    }
}
