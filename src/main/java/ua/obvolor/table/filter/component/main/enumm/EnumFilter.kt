/*
 * Renders the filter panel for an enum column: a dropdown of the filter's constraints, a value
 * picker chosen by the current constraint, and the shared apply, clear and close actions. All
 * editable values live in the state object from rememberEnumFilterState, which starts from the
 * incoming state and the filter's first constraint. The pickers read its constraint and
 * selectedValues and write back only through its callbacks. Its applyFilter and clearFilter are
 * handed to the action row, and resulting filter states reach the caller through onChange.
 */
package ua.obvolor.table.filter.component.main.enumm

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import ua.obvolor.table.filter.component.FilterDropdownAnyField
import ua.obvolor.table.filter.component.FilterDropdownField
import ua.obvolor.table.filter.component.FilterPanelActions
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.FilterConstraint.EQUALS
import ua.obvolor.table.filter.data.FilterConstraint.IN
import ua.obvolor.table.filter.data.FilterConstraint.IS_NOT_NULL
import ua.obvolor.table.filter.data.FilterConstraint.IS_NULL
import ua.obvolor.table.filter.data.FilterConstraint.NOT_IN
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

/**
 * The filter is star-projected, so each getTitle call is cast to take any Enum; the casts assume
 * the options and selected values belong to the filter's own enum type.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun EnumFilter(
    filter: TableFilterType.EnumTableFilter<*>,
    state: TableFilterState<*>,
    onClose: () -> Unit,
    strings: StringProvider,
    autoApplyFilters: Boolean,
    autoFilterDebounce: Long,
    onChange: (TableFilterState<*>?) -> Unit,
) {
    // The constraints list must not be empty, since first() throws on an empty list.
    val filterState =
        rememberEnumFilterState(
            state = state,
            initialConstraint = filter.constraints.first(),
            autoApplyFilters = autoApplyFilters,
            autoFilterDebounce = autoFilterDebounce,
            onChange = onChange,
        )

    // The change callback is remembered per filterState, so the same lambda is reused across
    // recompositions until the state object changes.
    FilterDropdownField(
        value = filterState.constraint,
        getDisplayText = { strings[it.toUiString()] },
        options = filter.constraints,
        onValueChange =
            remember(filterState) {
                { filterConstraint: FilterConstraint -> filterState.onConstraintChange(filterConstraint) }
            },
    )
    // IS_NULL and IS_NOT_NULL need no value, and any constraint outside these five fails at
    // composition time.
    when (filterState.constraint) {
        EQUALS -> {
            // EQUALS keeps a single value: only the first selected value is shown, and a selection
            // that is not an enum is passed on as null.
            FilterDropdownAnyField(
                currentValue = filterState.selectedValues.firstOrNull(),
                getTitle = { (filter.getTitle as @Composable (Enum<*>) -> String)(this as Enum<*>) },
                placeholder = strings[UiString.FilterSelectOnePlaceholder],
                values = filter.options,
                onClick = remember(filterState) { { item -> filterState.onSingleValueChange(item as? Enum<*>) } },
                modifier = Modifier.fillMaxWidth(),
            )
        }

        IN, NOT_IN -> {
            // Multi-select shows no single current value; each option is marked through checked,
            // and a click adds or removes it from the selection.
            FilterDropdownAnyField(
                currentValue = null,
                getTitle = { (filter.getTitle as @Composable (Enum<*>) -> String)(this as Enum<*>) },
                placeholder =
                    if (filterState.selectedValues.isEmpty()) {
                        strings[UiString.FilterSelectManyPlaceholder]
                    } else {
                        // Titles are built here, in a composable scope, because getTitle is itself
                        // composable; with two values titled A and B the placeholder reads "A, B".
                        val titles =
                            filterState.selectedValues.map {
                                (filter.getTitle as @Composable (Enum<*>) -> String)(it)
                            }
                        titles.joinToString(", ")
                    },
                values = filter.options,
                onClick = remember(filterState) { { anyItem -> filterState.onMultiValueToggle(anyItem as Enum<*>) } },
                checked = remember(filterState) { { filterState.selectedValues.contains(this as Enum<*>) } },
            )
        }

        IS_NULL, IS_NOT_NULL -> {
            // no field
        }

        else -> error("Unsupported constraint for enum filter: ${filterState.constraint}")
    }

    FilterPanelActions(
        autoApplyFilters = autoApplyFilters,
        applyFilter = filterState.applyFilter,
        clearFilter = filterState.clearFilter,
        onClose = onClose,
        strings = strings,
    )
}
