package ua.obvolor.table.filter

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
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

@Suppress("UNCHECKED_CAST")
@Composable
public fun EnumFilter(
    filter: TableFilterType.EnumTableFilter<*>,
    state: TableFilterState<*>,
    onClose: () -> Unit,
    strings: StringProvider,
    autoApplyFilters: Boolean,
    autoFilterDebounce: Long,
    onChange: (TableFilterState<*>) -> Unit,
) {
    // Falls back to the first allowed constraint; first() throws if filter.constraints is empty.
    var constraint: FilterConstraint by remember { mutableStateOf(state.constraint ?: filter.constraints.first()) }
    // A state whose values are not a List yields an empty selection rather than failing.
    var values: List<Enum<*>> by remember { mutableStateOf(state.values as? List<Enum<*>> ?: emptyList()) }

    if (autoApplyFilters) {
        // Keyed on Unit, so the flow starts once per composition and is not restarted when
        // autoApplyFilters or the debounce value changes later.
        LaunchedEffect(Unit) {
            // drop(1) skips the initial snapshot so opening the panel does not fire onChange with
            // the state it was given; only edits to values are applied after the debounce.
            snapshotFlow { values }
                .drop(1)
                .debounce(autoFilterDebounce)
                .distinctUntilChanged()
                .collect {
                    // Auto-apply sends an empty list as is, while the Apply button maps an empty
                    // list to null.
                    onChange(TableFilterState(constraint, values))
                }
        }
    }
    FilterDropdownField(
        value = constraint,
        valueToString = {
            strings[it.toUiString()]
        },
        allItems = filter.constraints,
        onValueUpdate = {
            constraint = it
            when (it) {
                // Null checks take no values, so any selection is dropped; the guard avoids a
                // state write when the list is already empty.
                IS_NULL, IS_NOT_NULL -> {
                    if (values.isNotEmpty()) {
                        values = emptyList()
                    }
                }

                // EQUALS keeps a single value, e.g. [A, B] becomes [A].
                EQUALS -> {
                    if (values.size > 1) {
                        values = values.take(1)
                    }
                }

                else -> Unit
            }
            if (autoApplyFilters) {
                // Constraint changes are applied at once, without waiting for the debounce that
                // value edits go through.
                onChange(TableFilterState(constraint, values))
            }
        },
    )

    // Any constraint other than the five handled here stops composition with an error.
    when (constraint) {
        IS_NULL, IS_NOT_NULL -> Unit

        EQUALS -> {
            FilterDropdownAnyField(
                value = values.let { if (it.size == 1) it.first() else null },
                valueToString = { item ->
                    (filter.getTitle as @Composable (Enum<*>) -> String)(item as Enum<*>)
                },
                placeholder = strings[UiString.FilterSelectOnePlaceholder],
                allItems = filter.options,
                onValueUpdate = { item ->
                    values = listOf(item as Enum<*>)
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // Picking an item toggles it: a selected item is removed, an unselected one is appended,
        // so the list has no duplicates.
        IN, NOT_IN -> {
            FilterDropdownAnyField(
                value = null,
                valueToString = { anyItem ->
                    (filter.getTitle as @Composable (Enum<*>) -> String)(anyItem as Enum<*>)
                },
                placeholder = if (values.isEmpty())
                    strings[UiString.FilterSelectManyPlaceholder]
                else values.map {
                    (filter.getTitle as @Composable (Enum<*>) -> String)(it)
                }.joinToString(", "),
                allItems = filter.options,
                onValueUpdate = { anyItem ->
                    val enumItem = anyItem as Enum<*>
                    values = if (!values.contains(enumItem)) values + enumItem else values - enumItem
                },
                isItemChecked = { enum -> values.contains(enum as Enum<*>) },
            )
        }

        else -> error("Unsupported constraint for list filter: $constraint")
    }

    FilterPanelActions(
        onApply = {
            onChange(TableFilterState(constraint, if (values.isEmpty()) null else values))
        },
        onReset = {
            onChange(TableFilterState(constraint, null))
        },
        onClose = onClose,
        autoApplyFilters = autoApplyFilters,
        strings = strings,
    )
}
