/*
 * Draws one table header cell as an item in a reorderable list. The constructor stores the column
 * spec, style, width resolver, pinning state, table state, and the current filter column with its
 * change callback. Calling the object inside a reorderable item scope wraps the cell content in a
 * Surface that rises while the cell is dragged. Every stored value is passed unchanged to
 * TableHeaderCellContent.
 */
package ua.obvolor.table.component.header

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import sh.calvin.reorderable.ReorderableCollectionItemScope
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.state.PinnedColumnState
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.StringProvider

internal class TableHeaderCellItem<T : Any, C, E>(
    private val style: TableHeaderStyle,
    private val widthResolver: (C) -> Dp,
    private val spec: ColumnSpec<T, C, E>,
    private val pinnedState: PinnedColumnState,
    private val state: TableState<C>,
    private val tableData: E,
    private val strings: StringProvider,
    private val filterColumn: C?,
    private val onFilterColumnChange: (C?) -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: ReorderableCollectionItemScope,
        isDragging: Boolean,
    ) {
        // The elevation animates between 0 dp and 16 dp, so a dragged cell lifts and settles
        // smoothly instead of jumping, and it drives both the tonal and the shadow elevation.
        val elevation by animateDpAsState(if (isDragging) 16.dp else 0.dp)
        Surface(
            color = style.headerColor,
            contentColor = style.headerContentColor,
            tonalElevation = elevation,
            shadowElevation = elevation,
        ) {
            // The trailing () calls the newly built content object, so it draws inside the Surface
            // and takes on its colors.
            TableHeaderCellContent(
                widthResolver = widthResolver,
                spec = spec,
                isDragging = isDragging,
                pinnedState = pinnedState,
                state = state,
                style = style,
                tableData = tableData,
                strings = strings,
                filterColumn = filterColumn,
                onFilterColumnChange = onFilterColumnChange,
                itemScope = itemScope,
            )()
        }
    }
}
