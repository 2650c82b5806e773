package ua.obvolor.table.component

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.filter.component.FilterPanel
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.StringProvider

/**
 * Info button for one header column that opens that column's filter panel. Columns without a
 * filter render nothing.
 */
class TableHeaderInfoContent(
    private val spec: ColumnSpec,
    private val tableState: TableState,
    private val strings: StringProvider,
    private val filterColumn: MutableState<String?>,
    private val icons: TableHeaderIcons,
) {
    @Composable
    operator fun invoke() {
        // No filter configured for this column, so no button or panel is drawn.
        if (spec.filter == null) return

        val filterState = tableState.filters[spec.key]
        // A missing filter state counts as inactive, the same as one with no values.
        val active = filterState?.values?.isNotEmpty() ?: false

        Box(contentAlignment = Alignment.TopStart) {
            // Keyed on spec so the click handler is rebuilt only when the column changes.
            val onToggle = remember(spec) { InfoToggleAction(spec, filterColumn) }

            IconButton(
                onClick = onToggle,
                colors = IconButtonDefaults.filledIconButtonColors(),
            ) {
                InfoIconContent(active, icons)
            }

            // The filter panel is shown only for the column whose filter is currently open
            if (currentFilterColumn(filterColumn) == spec.key) {
                // Always expanded, because the surrounding if decides visibility. A failed cast
                // passes null instead of throwing.
                FilterPanel(
                    type = spec.filter as? TableFilterType,
                    state = tableState.filters[spec.key] as? TableFilterState,
                    expanded = true,
                    onDismissRequest = remember { InfoCloseAction(filterColumn) },
                    strings = strings,
                    autoApply = tableState.settings.autoApplyFilters,
                    autoApplyDelay = tableState.settings.autoFilterDebounce,
                    onFilterChange = remember(tableState, spec) { InfoChangeAction(tableState, spec) },
                )
            }
        }
    }
}
