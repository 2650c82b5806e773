/*
 * A no-argument callback that reports this column's key to onFilterColumnChange, selecting that
 * column as the filter column.
 */
package ua.obvolor.table.component.header

import ua.obvolor.table.ColumnSpec

internal class FilterColumnChangeAction<T, C, E>(
    private val onFilterColumnChange: (C?) -> Unit,
    private val spec: ColumnSpec<T, C, E>,
) : () -> Unit {
    override fun invoke() {
        onFilterColumnChange(spec.key)
    }
}
