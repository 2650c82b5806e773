package ua.obvolor.table.component.header

import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import sh.calvin.reorderable.ReorderableCollectionItemScope
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.state.PinnedColumnState
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.StringProvider

@Suppress("ParameterWrapping")
internal class TableHeaderRowItemContent<TableData>(
    private val widthResolver: (Any?) -> Dp,
    private val spec: ColumnSpec<TableData>,
    private val isDragging: Boolean,
    private val pinnedState: PinnedColumnState,
    private val state: TableState<TableData>,
    private val style: TableHeaderStyle,
    private val tableData: List<TableData>,
    private val strings: StringProvider,
    private val filterColumn: Any?,
    private val onFilterColumnChange: (Any?) -> Unit,
    private val thisReorderableItem: ReorderableCollectionItemScope,
) {
    @Composable
    operator fun invoke() {
        val width = widthResolver(spec.key)
        // Keyed on spec.key so hover state does not carry over when this slot renders a different
        // column.
        val headerHoverInteraction = remember(spec.key) { MutableInteractionSource() }
        val isHeaderHovered by headerHoverInteraction.collectIsHoveredAsState()
        // Pinned columns cannot be reordered, so they never show the drag handle
        val showDragHandle = (isHeaderHovered || isDragging) && !pinnedState.isPinned

        ColumnHeaderDropdownMenuBox(spec, state) {
            // Hover is tracked over the full cell so the handle appears wherever the pointer
            // enters.
            Box(
                modifier = Modifier
                    .hoverable(headerHoverInteraction)
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                // The last left-pinned column uses the pinned divider thickness to mark where
                // scrolling columns begin.
                val dividerThickness = when {
                    pinnedState.isLastLeftPinned -> style.dimensions.pinnedColumnDividerThickness
                    else -> style.dimensions.dividerThickness
                }

                // Only one column's filter is active at a time: the one whose key matches
                // filterColumn.
                val isFilterActive = filterColumn == spec.key
                // Filter clicks on a non-selecting column clear the filter instead of opening one,
                // sorting toggles only when sortable, and the end divider is dropped before the
                // right-pinned block, whose first cell gets the pinned divider width.
                HeaderCell(
                    column = spec,
                    state = state,
                    tableData = tableData,
                    strings = strings,
                    width = width,
                    dividerThickness = dividerThickness,
                    isFilterActive = isFilterActive,
                    onFilterClick = { onFilterColumnChange(if (spec.selecting) spec.key else null) },
                    onFilterReset = { onFilterColumnChange(null) },
                    onToggleOrder = { if (spec.sortable) state.toggleSortingBy(spec) },
                    isFirstRightPinned = pinnedState.isFirstRightPinned,
                    pinnedDividerWidth = style.dimensions.pinnedColumnDividerThickness,
                    showEndDivider = (!pinnedState.isLastBeforeRightPinned) &&
                        (state.settings.showVerticalDividers || pinnedState.isLastLeftPinned),
                )

                // Stays visible during a drag even after the pointer leaves the header.
                if (showDragHandle) {
                    Icon(
                        imageVector = Icons.Filled.DragIndicator,
                        contentDescription = "Drag column",
                        modifier = with(thisReorderableItem) {
                            // draggableHandle is only available in the reorderable item scope,
                            // hence the with block.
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
