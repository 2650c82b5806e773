/*
 * Draws a floating group header over a grouped table body, showing the group value of the row at
 * the top of the viewport. A LaunchedEffect watches the vertical list layout and, on each change,
 * stores the top item and a vertical offset in remembered state; composition then draws the header
 * from that state. When the next row starts a different group, the offset goes negative, so the
 * new group pushes the header up. Nothing is drawn when no grouping key is set or its column is
 * not among the visible columns.
 */
package ua.obvolor.table.component.body

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.collectLatest
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.ExperimentalTableApi
import ua.obvolor.table.config.TableColors
import ua.obvolor.table.config.TableCustomization
import ua.obvolor.table.state.TableState
import ua.obvolor.table.state.currentTableState

@Composable
@ExperimentalTableApi
internal fun <T, C, E> GroupStickyOverlay(
    itemAt: (Int) -> T?,
    tableData: E,
    visibleColumns: ImmutableList<ColumnSpec<T, C, E>>,
    customization: TableCustomization<T, C>,
    colors: TableColors,
    verticalState: LazyListState,
    horizontalState: ScrollState,
) {
    @Suppress("UNCHECKED_CAST")
    val tableState = currentTableState() as TableState<C>
    // Without a grouping key there are no groups, so no overlay is composed.
    val groupKey = tableState.groupBy ?: return
    val groupColumn = visibleColumns.firstOrNull { it.key == groupKey } ?: return

    var stickyItem by remember { mutableStateOf<T?>(null) }
    var overlayY by remember { mutableStateOf(0) }
    val density = LocalDensity.current
    val headerHeightPx =
        remember(tableState.dimensions.rowHeight, density) {
            with(density) { tableState.dimensions.rowHeight.roundToPx() }
        }
    val dividerHeightPx =
        remember(tableState.dimensions.dividerThickness, density) {
            with(density) { tableState.dimensions.dividerThickness.roundToPx() }
        }
    // Full pixel height of the overlay, header row plus divider, used as the threshold for the
    // push-up effect.
    val overlayHeightPx = headerHeightPx + dividerHeightPx

    // Restarts collection when the list state, the grouping key or the item lookup changes;
    // collectLatest drops stale work if layout changes again mid-calculation.
    LaunchedEffect(verticalState, tableState.groupBy, itemAt) {
        // Index of the first visible row and the y position of its bottom edge
        snapshotFlow {
            val firstInfo = verticalState.layoutInfo.visibleItemsInfo.firstOrNull()
            Pair(
                firstInfo?.index ?: -1,
                (firstInfo?.offset ?: 0) + (firstInfo?.size ?: 0),
            )
        }.collectLatest { (topIndex, bottomOffset) ->
            if (topIndex < 0) {
                // An empty list has no visible rows, so the header is hidden and its offset reset.
                stickyItem = null
                overlayY = 0
                return@collectLatest
            }
            val topItem = itemAt(topIndex)
            stickyItem = topItem
            // A null item clears stickyItem, which also hides the header below.
            if (topItem == null) {
                overlayY = 0
                return@collectLatest
            }
            val currentValue = groupColumn.valueOf(topItem)
            val nextItem = itemAt(topIndex + 1)
            val nextValue = nextItem?.let { groupColumn.valueOf(it) }
            val dividerOverlap = dividerHeightPx
            // When the next row starts a new group, push the overlay up as that row approaches
            overlayY =
                if (nextItem != null && currentValue != nextValue) {
                    // Example: row height 48px and divider 1px give overlayHeightPx 49; if the top
                    // row's bottom edge is at 30, the threshold is 31, which is below 49, so
                    // overlayY = 31 - 49 + 1 = -17. Once the threshold reaches 49 or more, the
                    // offset stays 0.
                    val pushThreshold = bottomOffset + dividerHeightPx
                    if (pushThreshold < overlayHeightPx) {
                        (pushThreshold - overlayHeightPx) + dividerOverlap
                    } else {
                        0
                    }
                } else {
                    0
                }
        }
    }

    stickyItem?.let { item ->
        val value = groupColumn.valueOf(item)
        // The header is as wide as the visible viewport, not the full table width.
        val viewportWidth = with(density) { horizontalState.viewportSize.toDp() }
        Box(
            Modifier.graphicsLayer {
                translationY = overlayY.toFloat()
                // Shifts the header right by the current horizontal scroll offset in pixels, so it
                // moves with the horizontal scroll position.
                translationX = horizontalState.value.toFloat()
            },
        ) {
            Column {
                GroupHeaderCell(
                    value = value,
                    item = item,
                    tableData = tableData,
                    spec = groupColumn,
                    width = viewportWidth,
                    height = tableState.dimensions.rowHeight,
                    colors = colors,
                    customization = customization,
                )
                // The divider under the header is drawn only when row dividers are enabled.
                if (tableState.settings.showRowDividers) {
                    HorizontalDivider(
                        modifier = Modifier.width(viewportWidth),
                        thickness = tableState.dimensions.dividerThickness,
                    )
                }
            }
        }
    }
}
