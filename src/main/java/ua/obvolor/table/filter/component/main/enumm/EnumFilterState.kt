package ua.obvolor.table.filter.component.main.enumm

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ua.obvolor.table.filter.EnumFilterCollector
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.FilterConstraint.EQUALS
import ua.obvolor.table.filter.data.FilterConstraint.IS_NOT_NULL
import ua.obvolor.table.filter.data.FilterConstraint.IS_NULL
import ua.obvolor.table.filter.data.TableFilterState

/**
 * State holder of an enum filter editor: the chosen constraint, the selected options and the
 * actions.
 */
public data class EnumFilterState(
    val constraint: FilterConstraint,
    val selectedValues: List<Enum<*>>,
    val onConstraintChange: (FilterConstraint) -> Unit,
    /** Selects only this option, or none for null. */
    val onSingleValueChange: (Enum<*>?) -> Unit,
    /** Selects this option, or deselects it when it is selected. */
    val onMultiValueToggle: (Enum<*>) -> Unit,
    /** Sends the constraint and selection now; an empty selection is sent as null values. */
    val applyFilter: () -> Unit,
    /** Empties the selection and sends null. */
    val clearFilter: () -> Unit,
)

/**
 * Creates and remembers an [EnumFilterState]. Edits are sent through [EnumFilterCollector]; with
 * [autoApplyFilters] only the last selection within [autoFilterDebounce] milliseconds is sent,
 * and a constraint change is sent at once. While nothing is being edited, the constraint and
 * selection follow [state].
 *
 * @param initialConstraint the constraint used while [state] has none
 */
@Suppress("UNCHECKED_CAST")
@Composable
public fun rememberEnumFilterState(
    state: TableFilterState<*>?,
    initialConstraint: FilterConstraint,
    autoApplyFilters: Boolean,
    autoFilterDebounce: Long,
    onChange: (TableFilterState<*>?) -> Unit,
): EnumFilterState {
    /**
     * Seeded once from the incoming state; later states arrive only through the sync effect below.
     */
    val constraintState = remember { mutableStateOf(state?.constraint ?: initialConstraint) }
    // A state whose values are not a List yields an empty selection rather than failing.
    val valuesState = remember { mutableStateOf(state?.values as? List<Enum<*>> ?: emptyList()) }
    /**
     * The raw state objects go to the collector too, so it reads the same constraint and selection
     * the UI shows.
     */
    var constraint: FilterConstraint by constraintState
    var values: List<Enum<*>> by valuesState
    /**
     * Set by every edit and cleared on send or clear; while set, incoming states do not overwrite
     * the selection.
     */
    var isEditing by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    /**
     * Restarts for each new state object; updates that arrive during an edit are dropped rather
     * than queued.
     */
    LaunchedEffect(state) {
        if (!isEditing) {
            constraint = state?.constraint ?: initialConstraint
            values = state?.values as? List<Enum<*>> ?: emptyList()
        }
    }

    fun send() {
        // Cleared before emitting, so the auto-apply effect restarted by this change returns
        // without sending the same edit again.
        isEditing = false
        // The collector never suspends, so the edit is sent before this call returns.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            EnumFilterCollector(onChange, constraintState, valuesState).emit(values)
        }
    }

    /**
     * Without auto-apply no effect is created, so only applyFilter, a constraint change or
     * clearFilter sends anything.
     */
    if (autoApplyFilters) {
        // Restarts on each selection, so a pending send is cancelled by the next one; keyed on
        // isEditing too, so picking the value already selected still ends the edit.
        LaunchedEffect(values, isEditing) {
            if (!isEditing) return@LaunchedEffect
            // A new selection during this wait restarts the effect and cancels the pending send.
            delay(autoFilterDebounce)
            send()
        }
    }

    /**
     * A new holder is built on every recomposition and always carries the current constraint and
     * selection.
     */
    return EnumFilterState(
        constraint = constraint,
        selectedValues = values,
        onConstraintChange = {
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
            isEditing = true
            if (autoApplyFilters) {
                // Constraint changes are applied at once, without waiting for the debounce that
                // value edits go through.
                send()
            }
        },
        onSingleValueChange = {
            values = listOfNotNull(it)
            isEditing = true
        },
        // Picking an item toggles it: a selected item is removed, an unselected one is appended,
        // so the list has no duplicates.
        onMultiValueToggle = { enumItem ->
            values = if (!values.contains(enumItem)) values + enumItem else values - enumItem
            isEditing = true
        },
        applyFilter = ::send,
        clearFilter = {
            values = emptyList()
            isEditing = false
            onChange(null)
        },
    )
}
