/*
 * Renders a compact, borderless dropdown that filters a table column by a single enum value. The
 * column's enum filter supplies the options and their titles, and a remembered enum filter state
 * holds the selection. With auto-apply on, that state reports its updates, using the given
 * debounce, back through onChange together with the column spec.
 */
package ua.obvolor.table.filter.component.fast

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.component.TableTextFieldDefaults
import ua.obvolor.table.filter.component.FilterDropdownAnyField
import ua.obvolor.table.filter.component.main.enumm.rememberEnumFilterState
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

@Composable
internal fun <T : Any, C, E> FastEnumFilter(
    spec: ColumnSpec<T, C, E>,
    state: TableFilterState<*>?,
    autoFilterDebounce: Long,
    strings: StringProvider,
    onChange: (spec: ColumnSpec<T, C, E>, state: TableFilterState<T>?) -> Unit
) {
    // This cast throws if the column's filter is not an enum filter, so this composable is only
    // usable for enum-filtered columns.
    @Suppress("UNCHECKED_CAST")
    val filter = spec.filter as TableFilterType.EnumTableFilter<*>

    // Updates are cast unchecked to TableFilterState<T>, because the callback is typed by the
    // column's value type.
    val filterState = rememberEnumFilterState(
        state = state,
        initialConstraint = FilterConstraint.EQUALS,
        autoFilterDebounce = autoFilterDebounce,
        autoApplyFilters = true,
        onChange = {
            @Suppress("UNCHECKED_CAST")
            onChange(spec, it as TableFilterState<T>?)
        }
    )

    // Only the first selected value is shown, and a clicked item that is not an Enum reaches the
    // state as null through the safe cast.
    FilterDropdownAnyField(
        modifier = Modifier.fillMaxWidth(),
        currentValue = filterState.selectedValues.firstOrNull(),
        getTitle = {
            // Items are untyped in the dropdown, so the title getter is applied to any enum value
            @Suppress("UNCHECKED_CAST")
            (filter.getTitle as @Composable (Enum<*>) -> String)(this as Enum<*>)
        },
        placeholder = strings.get(UiString.FilterSelectOnePlaceholder),
        values = filter.options,
        onClick = { item ->
            @Suppress("UNCHECKED_CAST")
            filterState.onSingleValueChange(item as? Enum<*>)
        },
        contentPadding = TableTextFieldDefaults.reducedContentPadding(),
        showBorder = false
    )
}
