/*
 * A no-argument callback that asks the table state to sort by this column's key.
 */
package ua.obvolor.table.component.header

import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.state.TableState

internal class SortColumnAction<T, C, E>(
    private val state: TableState<C>,
    private val spec: ColumnSpec<T, C, E>,
) : () -> Unit {
    override fun invoke() {
        state.setSort(spec.key)
    }
}
