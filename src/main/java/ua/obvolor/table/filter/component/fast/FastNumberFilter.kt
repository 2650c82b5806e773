/*
 * Shows a one-line numeric filter for a column whose filter type is a number filter. A number
 * filter state is built from any existing state, with EQUALS as the starting constraint,
 * auto-apply on and the given debounce. The text field reads and edits that state's text. Changes
 * from the state are cast to the column's filter state type and passed to onChange with the
 * column.
 */
package ua.obvolor.table.filter.component.fast

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.style.TextAlign
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.component.TableTextFieldDefaults
import ua.obvolor.table.component.TableTextField
import ua.obvolor.table.filter.component.main.number.rememberNumberFilterState
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

@Composable
internal fun <T, C : Any?, E> FastNumberFilter(
    spec: ColumnSpec<T, C, E>,
    state: TableFilterState<*>?,
    autoFilterDebounce: Long,
    strings: StringProvider,
    onChange: (ColumnSpec<T, C, E>, TableFilterState<T>?) -> Unit,
) {
    // Only valid for columns with a NumberTableFilter; any other filter type makes this cast throw
    // ClassCastException.
    val filter = spec.filter as TableFilterType.NumberTableFilter<Number>
    
    // Recreated only when the column or the change callback changes
    val onFilterChange: (TableFilterState<Number>?) -> Unit =
        remember(spec, onChange) {
            { filterValue: TableFilterState<Number>? ->
                val currentSpec = spec
                val currentOnChange = onChange
                val genericFilterState = filterValue
                @Suppress("UNCHECKED_CAST")
                val typedFilterState = genericFilterState as? TableFilterState<T>
                currentOnChange(currentSpec, typedFilterState)
            }
        }
    
    // A missing or non-matching initial state becomes null here, so the filter starts empty.
    val filterState =
        rememberNumberFilterState(
            initialState = state as? TableFilterState<Number>,
            filterType = filter,
            initialConstraint = FilterConstraint.EQUALS,
            autoFilterDebounce = autoFilterDebounce,
            autoApplyFilters = true,
            onChange = onFilterChange,
        )

    // End alignment keeps digits right-aligned, and the reduced padding and one-line placeholder
    // fit the narrow row cell.
    TableTextField(
        value = filterState.text,
        onValueChange = filterState.onTextChange,
        textStyle =
            LocalTextStyle.current.copy(
                textAlign = TextAlign.End,
            ),
        fullPadding = TableTextFieldDefaults.reducedContentPadding(),
        placeholder = { Text(strings.get(UiString.FilterEnterNumberPlaceholder), maxLines = 1) },
        enableClearIcon = true,
    )
}
