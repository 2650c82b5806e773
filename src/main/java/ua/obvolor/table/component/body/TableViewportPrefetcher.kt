/*
 * In dynamic row-height mode, this measures the rows just below the visible part of the lazy list
 * off screen, so their heights reach the table state before those rows scroll into view. A
 * snapshot flow reads the list layout and keeps two values: the viewport height and the first
 * index past the last visible item. A zero-size SubcomposeLayout then starts at that index and
 * composes and measures unknown rows until about one viewport of height is covered. A
 * LaunchedEffect writes the collected index-height pairs with updateRowHeight outside the measure
 * pass.
 */
package ua.obvolor.table.component.body

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.distinctUntilChanged
import androidx.compose.runtime.snapshotFlow
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.DefaultTableItemScope
import ua.obvolor.table.config.RowHeightMode
import ua.obvolor.table.config.TableColors
import ua.obvolor.table.config.TableCustomization
import ua.obvolor.table.state.TableState

@Composable
internal fun <T : Any, C : Any, E : Any> TableViewportPrefetcher(
    itemsCount: Int,
    itemAt: (Int) -> T?,
    visibleColumns: ImmutableList<ColumnSpec<T, C, E>>,
    state: TableState<C>,
    colors: TableColors,
    customization: TableCustomization<T, C>,
    tableData: E,
    placeholderRow: (@Composable () -> Unit)?,
    verticalState: LazyListState,
    requestTableFocus: () -> Unit,
    horizontalState: ScrollState,
) {
    // Only dynamic mode has heights that need measuring, so every other mode skips the whole
    // prefetch.
    if (state.settings.rowHeightMode != RowHeightMode.Dynamic) return
    if (itemsCount <= 0) return

    val density = LocalDensity.current
    var viewportHeightPx by remember { mutableStateOf(0) }
    var startIndex by remember { mutableStateOf(0) }
    // Track viewport height and first hidden index
    LaunchedEffect(verticalState, itemsCount) {
        snapshotFlow {
            val info = verticalState.layoutInfo
            val vp = (info.viewportEndOffset - info.viewportStartOffset).coerceAtLeast(0)
            val lastVisible = info.visibleItemsInfo.maxByOrNull { it.index }?.index ?: -1
            // Example: with visible indices 3..7 and 8 items, start is 8, which equals itemsCount,
            // so the loop below does nothing; with no visible items, lastVisible is -1 and start
            // is 0.
            val start = (lastVisible + 1).coerceAtMost(itemsCount)
            vp to start
        }
            .distinctUntilChanged()
            .collect { (vp, start) ->
                viewportHeightPx = vp
                startIndex = start
            }
    }
    // Measure rows after the visible boundary, up to one viewport of height, whose heights are not known yet
    var pendingUpdates by remember { mutableStateOf<List<Pair<Int, Int>>>(emptyList()) }
    // The zero dp size keeps prefetched rows out of the visible layout; they are composed only so
    // they can be measured.
    SubcomposeLayout(modifier = Modifier.size(0.dp)) { constraints ->
        pendingUpdates = emptyList()
        // Until the flow reports a viewport, the height is 0 and nothing is measured.
        if (viewportHeightPx <= 0) return@SubcomposeLayout layout(0, 0) {}

        val widthPx = with(density) { state.tableWidth.roundToPx() }
        // Width is fixed to the table width and height is left unbounded, so wrapped cell content
        // gets the height it would have in the real row.
        val fixed = Constraints.fixedWidth(widthPx)

        var accumulated = 0
        val buffer = mutableListOf<Pair<Int, Int>>()
        var index = startIndex
        // Known heights count toward the budget but are not measured again. Example: with a 600px
        // viewport, a known 200, then measured 250 and 180, the total reaches 630 and the loop
        // stops.
        while (index < itemsCount && accumulated < viewportHeightPx) {
            val known = state.rowHeightsPx[index]
            if (known != null) {
                accumulated += known
                index++
                continue
            }
            // The slot id is the row index, so each row keeps its own subcomposition. If a row
            // emits several nodes, the tallest one counts; a row that emits nothing counts as 0.
            val height = subcompose(index) {
                TableRowItem(
                    rowScope = DefaultTableItemScope,
                    item = itemAt(index),
                    index = index,
                    visibleColumns = visibleColumns,
                    state = state,
                    colors = colors,
                    customization = customization,
                    tableData = tableData,
                    rowEmbedded = null,
                    placeholderRow = placeholderRow,
                    null,
                    null,
                    null,
                    requestTableFocus = requestTableFocus,
                    horizontalState = horizontalState,
                )
            }.map { it.measure(fixed) }
                .maxOfOrNull { it.height } ?: 0
            buffer.add(index to height)
            accumulated += height
            index++
        }
        pendingUpdates = buffer

        layout(0, 0) {}
    }

    // Apply collected updates outside measurement pass
    LaunchedEffect(pendingUpdates) {
        if (pendingUpdates.isEmpty()) return@LaunchedEffect
        pendingUpdates.forEach { (i, h) -> state.updateRowHeight(i, h) }
    }
}
