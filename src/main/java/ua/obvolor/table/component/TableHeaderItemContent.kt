/*
 * Wraps one header cell in a Surface that is also the reorder drag handle, so dragging anywhere on
 * the cell moves the column. While the cell is dragged, its elevation animates upward. The cell's
 * content is delegated to TableHeaderCellContent, which gets the same table state, strings, icons
 * and shared filterColumn.
 */
package ua.obvolor.table.component

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import sh.calvin.reorderable.ReorderableCollectionItemScope
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.config.TableDimensions
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.StringProvider

class TableHeaderItemContent<C>(
    private val headerColor: Color,
    private val headerContentColor: Color,
    private val tableState: TableState<C>,
    private val spec: ColumnSpec<*, C, *>,
    private val dimensions: TableDimensions,
    private val boxScope: BoxScope,
    private val icons: TableHeaderIcons,
    private val strings: StringProvider,
    private val filterColumn: MutableState<C?>,
) {
    @Composable
    operator fun invoke(
        scope: ReorderableCollectionItemScope,
        isDragging: Boolean,
    ) {
        // Lift the header cell while it is being dragged
        val elevation by animateDpAsState(if (isDragging) 16.dp else 0.dp)
        // Tonal and shadow elevation share one animated value, so a dragged cell rises from 0 to
        // 16 dp and settles back when released. draggableHandle needs the reorderable item scope,
        // hence with(scope).
        Surface(
            color = headerColor,
            contentColor = headerContentColor,
            tonalElevation = elevation,
            shadowElevation = elevation,
            modifier = with(scope) { Modifier.draggableHandle() },
        ) {
            // A new TableHeaderCellContent is built and invoked at once on every recomposition,
            // since nothing remembers it.
            TableHeaderCellContent(
                tableState,
                spec,
                dimensions,
                boxScope,
                icons,
                strings,
                filterColumn,
            )()
        }
    }
}
