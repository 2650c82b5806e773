package ua.obvolor.table.filter.component.main.date

import androidx.compose.runtime.Composable
import kotlinx.datetime.LocalDate
import ua.obvolor.table.filter.component.FilterDropdownField
import ua.obvolor.table.filter.component.FilterPanelActions
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.filter.data.isNullCheck
import ua.obvolor.table.strings.StringProvider

/**
 * UI component for date filtering: the constraint, one date or, for BETWEEN, two, and the panel
 * actions, edited through [rememberDateFilterState].
 *
 * @param filter The filter configuration for this date column
 * @param state Current filter state
 * @param onClose Callback when filter popup is closed
 * @param strings String provider for localized text
 * @param autoApplyFilters Whether filter changes are applied automatically
 * @param autoFilterDebounce Debounce delay for automatic filter application
 * @param onChange Callback to notify of filter changes
 */
@Composable
fun DateFilter(
    filter: TableFilterType.DateTableFilter,
    state: TableFilterState<LocalDate>,
    onClose: () -> Unit,
    strings: StringProvider,
    autoApplyFilters: Boolean,
    autoFilterDebounce: Long,
    onChange: (TableFilterState<LocalDate>?) -> Unit,
) {
    val dateState =
        rememberDateFilterState(
            externalState = state,
            defaultConstraint = filter.constraints.first(),
            autoApply = autoApplyFilters,
            debounceMs = autoFilterDebounce,
            onStateChange = onChange,
        )
    FilterDropdownField(
        value = dateState.constraint,
        options = filter.constraints,
        onValueChange = dateState.onConstraintChange,
        getDisplayText = { strings[it.toUiString()] },
    )
    if (!dateState.constraint.isNullCheck) {
        DateField(
            selectedDate = dateState.firstDate,
            onDateSelected = dateState.onFirstDateChange,
            clearFilter = { dateState.onFirstDateChange(null) },
            strings = strings,
        )
    }
    if (dateState.constraint == FilterConstraint.BETWEEN) {
        DateField(
            selectedDate = dateState.secondDate,
            onDateSelected = dateState.onSecondDateChange,
            clearFilter = { dateState.onSecondDateChange(null) },
            strings = strings,
        )
    }
    FilterPanelActions(
        autoApplyFilters = autoApplyFilters,
        applyFilter = dateState.onApplyNow,
        clearFilter = dateState.onClear,
        onClose = onClose,
        strings = strings,
    )
}
