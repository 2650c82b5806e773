/*
 * Draws the filter button for one header column and, while that column's filter is open, its
 * filter panel beneath the button. Which column is open lives in the shared filterColumn state.
 * The button action and the panel's hide action each get a setter for that state. Panel edits go
 * to tableState.setFilter under this column's key, so tableState.filters drives the icon on the
 * next recomposition.
 */
package ua.obvolor.table.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.component.header.ClearFilterColumnAction
import ua.obvolor.table.component.header.FilterColumnChangeAction
import ua.obvolor.table.filter.component.main.FilterPanel
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.StringProvider

class TableHeaderInfoContent<C>(
    private val spec: ColumnSpec<*, C, *>,
    private val tableState: TableState<C>,
    private val strings: StringProvider,
    private val filterColumn: MutableState<C?>,
    private val icons: TableHeaderIcons,
) {
    @Composable
    operator fun invoke() {
        // Columns without a filter spec draw nothing: no button and no panel.
        if (spec.filter == null) return

        val filterState = tableState.filters[spec.key]
        // A missing filter state counts as inactive, and so does one whose values are empty; for
        // example, an empty values collection selects icons.filterInactive.
        val active = filterState?.values?.isNotEmpty() ?: false

        Box(contentAlignment = Alignment.TopStart) {
            // The action is remembered per spec, so it is rebuilt only when the column changes. It
            // is handed a setter for the shared open-column state.
            val onToggle = remember(spec) { FilterColumnChangeAction({ filterColumn.value = it }, spec) }

            IconButton(
                onClick = onToggle,
                colors = IconButtonDefaults.filledIconButtonColors(),
            ) {
                InfoIconContent(active, icons)
            }

            // The filter panel is shown only for the column whose filter is currently open
            if (filterColumn.value == spec.key) {
                // The as? casts only check the erased type and give null when the value is not a
                // filter type or state. Visible is fixed at true because the surrounding condition
                // already decides whether the panel exists. The hide action is remembered without
                // keys, so it is built once while the panel stays composed. onChange is keyed on
                // tableState and spec and forwards each new state to setFilter under this column's
                // key.
                FilterPanel(
                    filter = spec.filter as? TableFilterType<Any?>,
                    state = tableState.filters[spec.key] as? TableFilterState<Any?>,
                    tableData = Unit,
                    visible = true,
                    onHide = remember { ClearFilterColumnAction<C> { filterColumn.value = it } },
                    strings = strings,
                    autoApply = tableState.settings.autoApplyFilters,
                    autoApplyDebounce = tableState.settings.autoFilterDebounce,
                    onChange = remember(tableState, spec) { { st -> tableState.setFilter(spec.key, st) } },
                )
            }
        }
    }
}

/**
 * The filter icon: filled while the column's filter is [active].
 */
@Composable
internal fun InfoIconContent(
    active: Boolean,
    icons: TableHeaderIcons,
) {
    // The icon is a fixed 16 dp with the same "Filter" description whether the filter is active or
    // not.
    Icon(
        imageVector = if (active) icons.filterActive else icons.filterInactive,
        contentDescription = "Filter",
        modifier = Modifier.size(16.dp),
    )
}
