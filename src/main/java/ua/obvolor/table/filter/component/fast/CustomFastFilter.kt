/*
 * Hands fast-filter rendering for a custom column to the filter's own renderFilter, passing the
 * current state, table data and change callback through unchanged.
 */
package ua.obvolor.table.filter.component.fast

import androidx.compose.runtime.Composable
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType

@Composable
internal fun <T, E> CustomFastFilter(
    filter: TableFilterType.CustomTableFilter<T, E>,
    state: TableFilterState<T>?,
    tableData: E,
    onChange: (TableFilterState<T>?) -> Unit,
) {
    filter.renderFilter.RenderFastFilter(state, tableData, onChange)
}
