package ua.obvolor.table.filter.component.fast

import androidx.compose.runtime.Composable
import kotlinx.datetime.LocalDate
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.component.TableTextFieldDefaults
import ua.obvolor.table.filter.component.main.date.DateField
import ua.obvolor.table.filter.component.main.date.rememberDateFilterState
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.strings.StringProvider

@Composable
internal fun <T : Any, C, E> FastDateFilter(
    spec: ColumnSpec<T, C, E>,
    state: TableFilterState<LocalDate>?,
    autoFilterDebounce: Long,
    strings: StringProvider,
    onChange: (spec: ColumnSpec<T, C, E>, state: TableFilterState<T>?) -> Unit
) {
    // The state is typed for LocalDate but the caller expects TableFilterState<T>, so each update
    // is cast unchecked before it is passed on; autoApply applies the filter as the date
    // changes, after the debounce.
    val filterState = rememberDateFilterState(
        externalState = state,
        defaultConstraint = FilterConstraint.EQUALS,
        isFastFilter = true,
        debounceMs = autoFilterDebounce,
        autoApply = true,
        onStateChange = {
            @Suppress("UNCHECKED_CAST")
            onChange(spec, it as TableFilterState<T>?)
        }
    )

    // Only the first date is edited here, matching the single-value EQUALS constraint.
    DateField(
        selectedDate = filterState.firstDate,
        onDateSelected = { selectedDate -> filterState.onFirstDateChange(selectedDate) },
        clearFilter = { filterState.onClear() },
        strings = strings,
        contentPadding = TableTextFieldDefaults.reducedContentPadding(),
        showBorder = false
    )
}
