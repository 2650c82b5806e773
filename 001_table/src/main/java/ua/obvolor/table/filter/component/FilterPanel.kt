package ua.obvolor.table.filter.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import ua.obvolor.table.filter.BooleanFilter
import ua.obvolor.table.filter.DateFilter
import ua.obvolor.table.filter.EnumFilter
import ua.obvolor.table.filter.NumberFilter
import ua.obvolor.table.filter.TextFilter
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.strings.StringProvider

/**
 * Composable representing a filter panel for tables.
 *
 * This function displays a filter panel based on the specified [type] of filter. It supports
 * different types of filters such as text, number, boolean, date, and enum.
 *
 * @param type The type of filter to display, represented by [TableFilterType].
 * @param state The current filter state, represented by [TableFilterState].
 * @param expanded Indicates whether the filter panel is expanded or collapsed.
 * @param onDismissRequest Callback to be invoked when the filter panel should be dismissed.
 * @param strings The string provider for localization.
 * @param autoApplyFilters Indicates whether filters should be applied automatically when changed.
 * @param onChange Callback to be invoked when the filter state changes.
 */
@Composable
fun <T> FilterPanel(
    type: TableFilterType<T>?,
    state: TableFilterState<T>?,
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    strings: StringProvider,
    autoApplyFilters: Boolean,
    autoFilterDebounce: Long,
    onChange: (TableFilterState<T>) -> Unit,
) {
    // The panel is fixed at 280 dp wide and sits 8 dp below its anchor; filter contents must fit
    // that width.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier =
            Modifier
                .width(280.dp),
        offset = DpOffset(0.dp, 8.dp),
    ) {
        // Each filter is drawn inside the 16 dp padding, and its own children are spaced 16 dp
        // apart.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The when has no else branch, so adding a new TableFilterType subtype will not
            // compile until it is handled here.
            when (type) {
                is TableFilterType.TextTableFilter -> {
                    // A missing state becomes TableFilterState(null, null), so each filter always
                    // gets a non-null state and starts from an empty selection.
                    TextFilter(
                        type = type,
                        state = state ?: TableFilterState<T>(null, null),
                        onDismiss = onDismissRequest,
                        autoApplyFilters = autoApplyFilters,
                        autoFilterDebounce = autoFilterDebounce,
                        strings = strings,
                        onApply = { onChange(it) },
                    )
                }

                is TableFilterType.NumberTableFilter -> {
                    // Every filter receives the same autoApplyFilters and autoFilterDebounce
                    // settings. Each one calls onChange through onApply, so all filter types
                    // report changes in the same way.
                    NumberFilter(
                        type = type,
                        state = state ?: TableFilterState<T>(null, null),
                        onDismiss = onDismissRequest,
                        autoApplyFilters = autoApplyFilters,
                        autoFilterDebounce = autoFilterDebounce,
                        strings = strings,
                        onApply = { onChange(it) },
                    )
                }

                is TableFilterType.BooleanTableFilter -> {
                    BooleanFilter(
                        type = type,
                        state = state ?: TableFilterState<T>(null, null),
                        onDismiss = onDismissRequest,
                        autoApplyFilters = autoApplyFilters,
                        autoFilterDebounce = autoFilterDebounce,
                        strings = strings,
                        onApply = { onChange(it) },
                    )
                }

                is TableFilterType.DateTableFilter -> {
                    DateFilter(
                        type = type,
                        state = state ?: TableFilterState<T>(null, null),
                        onDismiss = onDismissRequest,
                        autoApplyFilters = autoApplyFilters,
                        autoFilterDebounce = autoFilterDebounce,
                        strings = strings,
                        onApply = { onChange(it) },
                    )
                }

                is TableFilterType.EnumTableFilter<T> -> {
                    // This branch is matched with its type argument T, which keeps the enum type
                    // tied to the same T as state and onChange.
                    EnumFilter(
                        type = type,
                        state = state ?: TableFilterState<T>(null, null),
                        onDismiss = onDismissRequest,
                        autoApplyFilters = autoApplyFilters,
                        autoFilterDebounce = autoFilterDebounce,
                        strings = strings,
                        onApply = { onChange(it) },
                    )
                }

                // A null type throws instead of drawing an empty menu, so callers must pass a type
                // whenever expanded is true; the check runs only when the menu content is
                // composed.
                null -> error("Filter type cannot be null")
            }
        }
    }
}
