package ua.obvolor.table

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ua.obvolor.table.filter.data.TableFilterType

/**
 * Describes one table column.
 *
 * @param T row item type
 * @param C column key type
 * @param E type of the table data handed to every slot
 * @property key unique column key; also the key of the column's header item
 * @property title plain title, used for tooltips, chips and width measurement
 * @property header header slot; by default the title text
 * @property cell content of a cell
 * @property editCell editor shown while the row is edited; the lambda completes the edit
 * @property groupHeader content of a group header; without it the cell content is used
 * @property valueOf value the rows are grouped by
 * @property filter filter offered for this column, or null when it has none
 * @property width initial width; null takes the table's default column width
 * @property canStartEdit decides per item and row index whether editing may start
 * @property selecting whether the header's filter button opens the filter panel
 */
public data class ColumnSpec<T, C, E>(
    val key: C,
    val title: (@Composable () -> String)? = null,
    val header: @Composable (E) -> Unit = { title?.invoke()?.let { Text(it) } },
    val cell: @Composable TableCellScope.(BoxScope, T, E) -> Unit,
    val editCell: (@Composable BoxScope.(T, E, () -> Unit) -> Unit)? = null,
    val groupHeader: (@Composable BoxScope.(Any?) -> Unit)? = null,
    val valueOf: (T) -> Any? = { null },
    val filter: TableFilterType<*>? = null,
    val sortable: Boolean = false,
    val resizable: Boolean = true,
    val autoWidth: Boolean = false,
    val minWidth: Dp = 48.dp,
    val width: Dp? = null,
    val visible: Boolean = true,
    val alignment: Alignment = Alignment.CenterStart,
    val editable: Boolean = false,
    val canStartEdit: ((T, Int) -> Boolean)? = null,
    val headerDecorations: Boolean = true,
    val headerClickToSort: Boolean = true,
    val minRowHeight: Dp? = null,
    val maxRowHeight: Dp? = null,
    val selecting: Boolean = true,
)
