/*
 * Click handler that asks the table state to sort by this column's key.
 */
package ua.obvolor.table.component

import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.state.TableState

class SortColumnAction<C>(
    private val state: TableState<C>,
    private val spec: ColumnSpec<*, C, *>,
) : () -> Unit {
    override fun invoke() = state.setSort(spec.key)
}
