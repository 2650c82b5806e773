package ua.obvolor.table.component.header

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex
import kotlinx.collections.immutable.ImmutableList
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.config.TableSettings
import ua.obvolor.table.state.TableState
import ua.obvolor.table.state.calculatePinnedColumnState
import ua.obvolor.table.strings.StringProvider

/**
 * Builds one header item of the lazy row, working out the column's pinned state and wrapping the
 * cell in a reorderable item.
 */
internal class TableHeaderRowItemContent(
    private val items: List<ColumnSpec>,
    private val visibleColumns: ImmutableList<ColumnSpec>,
    private val settings: TableSettings,
    private val horizontalState: ScrollState,
    private val isResizing: Boolean,
    private val reorderState: ReorderableLazyListState,
    private val dirty: Int,
    private val style: TableHeaderStyle,
    private val widthResolver: (ColumnSpec) -> Dp,
    private val state: TableState,
    private val tableData: Any?,
    private val strings: StringProvider,
    private val filterColumn: Any?,
    private val onFilterColumnChange: (Any?) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val spec = items[index]
        // Pinning is computed from the position among visible columns, which can differ from the
        // position in items; a column missing from visibleColumns yields -1.
        val visibleIndex = visibleColumns.indexOf(spec)
        val pinnedState =
            calculatePinnedColumnState(
                columnIndex = visibleIndex,
                totalColumns = visibleColumns.size,
                pinnedColumnsCount = settings.pinnedColumnsCount,
                pinnedColumnsSide = settings.pinnedColumnsSide,
                horizontalScrollState = horizontalState,
            )
        // The key must match the lazy-list item key so the reorder state can find the dragged
        // item.
        scope.ReorderableItem(
            state = reorderState,
            key = spec.key as Any,
            modifier =
                Modifier
                    .zIndex(pinnedState.zIndex)
                    .graphicsLayer(
                        remember(pinnedState) { TableHeaderGraphicsLayerBlock(pinnedState) },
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
                dirty = dirty,
            )(this, isDragging)
        }
    }
}
