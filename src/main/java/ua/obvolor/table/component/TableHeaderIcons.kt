package ua.obvolor.table.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.vector.ImageVector
import ua.obvolor.table.data.SortOrder

/**
 * Icons of the header's sort and filter buttons.
 */
public data class TableHeaderIcons(
    val sortAscending: ImageVector,
    val sortDescending: ImageVector,
    val sortNone: ImageVector,
    val filterActive: ImageVector,
    val filterInactive: ImageVector,
)

/**
 * The header icons of the table being composed; the header provides them.
 */
public val LocalTableHeaderIcons = staticCompositionLocalOf<TableHeaderIcons> {
    /**
     * Fails at the first read when no header has provided icons. Being static, a change of the
     * provided icons recomposes the whole subtree beneath the provider rather than only the
     * readers.
     */
    error("No TableHeaderIcons provided: compose inside a TableHeader")
}

/**
 * What a custom header slot may know of its cell: sort and filter status and the default icons.
 *
 * @property onSortToggle sorts by this column, as a click on a sortable title does
 */
public data class TableHeaderCellInfo<C>(
    val columnId: C,
    val sortable: Boolean,
    val sortOrder: SortOrder?,
    val filterable: Boolean,
    val isFiltered: Boolean,
    val onSortToggle: () -> Unit,
    val sortIcon: @Composable () -> Unit,
    val filterIcon: @Composable () -> Unit,
)

/**
 * The info of the header cell being composed, or null outside a header cell.
 */
public val LocalTableHeaderCellInfo = compositionLocalOf<TableHeaderCellInfo<*>?> { null }
