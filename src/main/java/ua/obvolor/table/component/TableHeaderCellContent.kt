/*
 * Renders one column's header cell in a data table: a box with a fixed width and height that holds
 * the column title, an optional sort button and a filter control, followed by a vertical divider.
 * Sort and filter status are read from the shared table state and wrapped in a header-info object.
 * That object is exposed to the title through composition locals, so custom title content can read
 * it. The class is constructed with its collaborators and then invoked as a composable.
 */
package ua.obvolor.table.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.component.header.SortButton
import ua.obvolor.table.config.TableDimensions
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.StringProvider

internal class TableHeaderCellContent<C>(
    private val state: TableState<C>,
    private val spec: ColumnSpec<*, C, *>,
    private val dimensions: TableDimensions,
    private val boxScope: BoxScope,
    private val icons: TableHeaderIcons,
    private val strings: StringProvider,
    private val filterColumnState: MutableState<C?>,
) {

    @Composable
    operator fun invoke() {
        // Width prefers a width stored in state for this column, then the spec's own width, then
        // the default, and the divider thickness is added on top; for example, 120 dp plus a 1 dp
        // divider gives 121 dp.
        val width = (state.columnWidths[spec.key] ?: spec.width ?: dimensions.defaultColumnWidth) +
            dimensions.verticalDividerThickness

        // The whole cell becomes clickable only when the column is sortable and set to sort on
        // header clicks; otherwise the plain Modifier adds no behaviour.
        val clickableModifier = if (spec.sortable && spec.headerClickToSort) {
            // Keying remember on state and spec keeps the same action instance across
            // recompositions until either changes.
            Modifier.clickable(onClick = remember(state, spec) { SortColumnAction(state, spec) })
        } else {
            Modifier
        }

        Box(
            modifier = clickableModifier then Modifier
                .width(width)
                .height(dimensions.defaultRowHeight),
            contentAlignment = Alignment.Center,
        ) {
            // Stays null unless the table's current sort targets this column.
            val sortOrder = state.sort?.takeIf { it.column == spec.key }?.order
            // A missing filter, or one with no values, counts as inactive.
            val isFilterActive = state.filters[spec.key]?.values?.isNotEmpty() ?: false

            val headerInfo = TableHeaderCellInfo(
                columnId = spec.key,
                sortable = spec.sortable,
                sortOrder = sortOrder,
                filterable = spec.filter != null,
                isFiltered = isFilterActive,
                onSortToggle = remember(state, spec) { SortColumnAction(state, spec) },
                sortIcon = {
                    SortButton(spec.sortable, sortOrder, icons, SortColumnAction(state, spec), !spec.headerClickToSort)
                },
                filterIcon = {
                    TableHeaderInfoContent(spec, state, strings, filterColumnState, icons)()
                },
            )

            Row(
                modifier = if (spec.headerDecorations) Modifier.padding(horizontal = 16.dp) else Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // These locals are scoped to the title lambda only, so custom titles can read the
                // header info and icons.
                CompositionLocalProvider(
                    LocalTableHeaderCellInfo provides headerInfo,
                    LocalTableHeaderIcons provides icons,
                ) {
                    // A null title renders nothing.
                    spec.title?.invoke()?.let { Text(it) }
                }

                // The sort button follows the title in the row only when decorations are enabled.
                if (spec.headerDecorations) {
                    headerInfo.sortIcon()
                }
            }

            // The filter control is pinned to the end of the cell, apart from the padded title
            // row.
            if (spec.headerDecorations) {
                Box(
                    modifier = Modifier.align(Alignment.CenterEnd).padding(end = 8.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    headerInfo.filterIcon()
                }
            }
        }

        // Aligning through the outer boxScope places the divider relative to the parent container
        // rather than inside the cell box.
        VerticalDivider(
            modifier = with(boxScope) {
                Modifier
                    .height(dimensions.defaultRowHeight)
                    .align(Alignment.CenterEnd)
            },
            thickness = dimensions.verticalDividerThickness,
        )
    }
}
