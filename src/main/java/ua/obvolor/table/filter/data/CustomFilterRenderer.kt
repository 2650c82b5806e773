package ua.obvolor.table.filter.data

import androidx.compose.runtime.Composable

/**
 * Draws the fast-filter editor of a [TableFilterType.CustomTableFilter].
 *
 * @param T type of the filter's values
 * @param E type of the table data
 */
public fun interface CustomFilterRenderer<T, E> {
    /**
     * Draws the editor for [state] (null when the column has no filter yet) and reports each
     * change, or null to remove the filter, through [onChange].
     */
    @Composable
    public fun RenderFastFilter(
        state: TableFilterState<T>?,
        tableData: E,
        onChange: (TableFilterState<T>?) -> Unit,
    )
}
