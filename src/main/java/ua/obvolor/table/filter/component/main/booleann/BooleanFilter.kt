/*
 * Edits a boolean column's filter. The state from rememberBooleanFilterState is built from the
 * external state, the auto-apply switch, the debounce and `onChange`. That one object supplies the
 * dropdown's current value and its change handler, and it also supplies the apply and clear
 * handlers used by the action row.
 */
package ua.obvolor.table.filter.component.main.booleann

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ua.obvolor.table.filter.component.FilterDropdownAnyField
import ua.obvolor.table.filter.component.FilterPanelActions
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

/**
 * The filter panel's editor of a boolean column: picks true or false, titled by the table's
 * strings.
 */
@Composable
public fun BooleanFilter(
    filter: TableFilterType.BooleanTableFilter,
    state: TableFilterState<Boolean>,
    onClose: () -> Unit,
    strings: StringProvider,
    autoApplyFilters: Boolean,
    autoFilterDebounce: Long,
    onChange: (TableFilterState<Boolean>?) -> Unit,
) {
    val booleanState =
        rememberBooleanFilterState(
            externalState = state,
            autoApply = autoApplyFilters,
            debounceMs = autoFilterDebounce,
            onStateChange = onChange,
        )
    // Only true and false are offered. The title lambda reads the option through its receiver
    // `this`, so any value other than true gets the false title.
    FilterDropdownAnyField(
        currentValue = booleanState.value,
        getTitle = { strings[if (this == true) UiString.BooleanTrueTitle else UiString.BooleanFalseTitle] },
        placeholder = strings[UiString.FilterSelectOnePlaceholder],
        values = listOf(true, false),
        onClick = { booleanState.onValueChange(it as Boolean) },
        modifier = Modifier.fillMaxWidth(),
    )
    // No `isApplyEnabled` is passed, so Apply is always enabled. When auto-apply is off, pressing
    // it runs `onApply` and then `onClose`.
    FilterPanelActions(
        autoApplyFilters = autoApplyFilters,
        applyFilter = booleanState.onApply,
        clearFilter = booleanState.onClear,
        onClose = onClose,
        strings = strings,
    )
}
