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

@Composable
fun <E : Enum<E>> EnumFilter(
    filter: TableFilterType.EnumTableFilter<E>,
    state: TableFilterState<*>,
    onClose: () -> Unit,
    strings: StringProvider,
    autoApplyFilters: Boolean,
    autoFilterDebounce: Long,
    onChange: (TableFilterState<*>?) -> Unit,
) {
    // filter.constraints must be non-empty: first() throws otherwise, and it only seeds the
    // constraint when the passed state does not already fix one.
    val filterState =
        rememberEnumFilterState(
            state = state,
            initialConstraint = filter.constraints.first(),
            autoApplyFilters = autoApplyFilters,
            autoFilterDebounce = autoFilterDebounce,
            onChange = onChange,
        )

    // The constraint selector is always shown; the value field below depends on the chosen
    // constraint, and the apply/clear actions always follow it.
    FilterDropdownField(
        item = filterState.constraint,
        title = { strings[it.toUiString()] },
        options = filter.constraints,
        onSelect =
            remember(filterState) {
                { filterConstraint: FilterConstraint -> filterState.onConstraintChange(filterConstraint) }
            },
    )
    // Constraints outside EQUALS, IN, NOT_IN, IS_NULL and IS_NOT_NULL reach the else branch and
    // throw, so filter.constraints must hold only these.
    when (filterState.constraint) {
        EQUALS -> {
            // EQUALS keeps a single value: only the first selected value is shown, and a selection
            // that is not an E is passed on as null.
            FilterDropdownAnyField(
                item = filterState.selectedValues.firstOrNull(),
                title = { item -> (filter.getTitle as @Composable (Enum<*>) -> String)(item as Enum<*>) },
                emptyText = strings[UiString.FilterSelectOnePlaceholder],
                options = filter.options,
                onItemSelect = remember(filterState) { { item -> filterState.onSingleValueChange(item as? E) } },
                modifier = Modifier.fillMaxWidth(),
            )
        }

        IN, NOT_IN -> {
            // item is null so no single row is marked; selection is shown through contains and the
            // joined titles, e.g. two picks give "A, B".
            FilterDropdownAnyField(
                item = null,
                title = { anyItem -> (filter.getTitle as @Composable (Enum<*>) -> String)(anyItem as Enum<*>) },
                emptyText =
                    if (filterState.selectedValues.isEmpty()) {
                        strings[UiString.FilterSelectManyPlaceholder]
                    } else {
                        val titles =
                            filterState.selectedValues.map {
                                (filter.getTitle as @Composable (Enum<*>) -> String)(it)
                            }
                        titles.joinToString(", ")
                    },
                options = filter.options,
                onItemSelect = remember(filterState) { { anyItem -> filterState.onMultiValueToggle(anyItem as E) } },
                contains = remember(filterState) { { item -> filterState.selectedValues.contains(item as E) } },
            )
        }

        // These constraints need no value, so only the selector and actions render.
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
