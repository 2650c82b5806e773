package ua.obvolor.table.filter.component.main.date

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay
import kotlinx.datetime.LocalDate
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState

/**
 * State holder for Date filter components.
 */
public data class DateFilterState(
    val firstDate: kotlinx.datetime.LocalDate?,
    val secondDate: kotlinx.datetime.LocalDate?,
    val constraint: FilterConstraint,
    val isEditingInSidebar: Boolean,
    /**
     * Updates the first date. Triggers automatic debounced application if enabled.
     */
    val onFirstDateChange: (kotlinx.datetime.LocalDate?) -> Unit,
    /**
     * Updates the second date for range filters. Triggers automatic debounced application if enabled.
     */
    val onSecondDateChange: (kotlinx.datetime.LocalDate?) -> Unit,
    /**
     * Updates the constraint (e.g., EQUALS, GE, BETWEEN). Triggers automatic debounced application if enabled.
     */
    val onConstraintChange: (FilterConstraint) -> Unit,
    /**
     * Applies changes immediately, bypassing the debounce timer.
     */
    val onApplyNow: () -> Unit,
    /**
     * Reset all filter state to null/empty.
     */
    val onClear: () -> Unit,
)

/**
 * Creates and remembers a [DateFilterState].
 *
 * @param externalState The current state from the table engine.
 * @param defaultConstraint Default constraint for the filter (e.g., EQUALS).
 * @param autoApply If true, changes are automatically applied after debounce delay.
 * @param debounceMs Delay in milliseconds for auto-apply (default: 300ms).
 * @param isFastFilter If true, the constraint is always [defaultConstraint] and should be ignored.
 * @param onStateChange Callback to notify the engine of state changes.
 */
@Composable
@Suppress("LongMethod")
public fun rememberDateFilterState(
    externalState: TableFilterState<kotlinx.datetime.LocalDate>?,
    defaultConstraint: FilterConstraint = FilterConstraint.EQUALS,
    autoApply: Boolean = true,
    debounceMs: Long = 300L,
    isFastFilter: Boolean = false,
    onStateChange: (TableFilterState<kotlinx.datetime.LocalDate>?) -> Unit,
): DateFilterState {
    // Derived states from external engine
    val sourceFirstDate by remember(externalState) {
        derivedStateOf { externalState?.values?.getOrNull(0) }
    }
    val sourceSecondDate by remember(externalState) {
        derivedStateOf {
            // The second value is shown only for BETWEEN; other constraints may still carry extra
            // values that are ignored.
            if (externalState?.constraint == FilterConstraint.BETWEEN) {
                externalState.values?.getOrNull(1)
            } else null
        }
    }
    val sourceConstraint by remember(externalState, defaultConstraint) {
        derivedStateOf {
            // Fast filters pin the constraint, so a constraint stored in the engine never replaces
            // the default.
            if (isFastFilter) defaultConstraint
            else externalState?.constraint ?: defaultConstraint
        }
    }

    // Local editing state
    var editingFirstDate by remember { mutableStateOf(sourceFirstDate) }
    /**
     * The initial values are taken once; later engine changes arrive through the sync effect
     * below.
     */
    var editingSecondDate by remember { mutableStateOf(sourceSecondDate) }
    var editingConstraint by remember { mutableStateOf(sourceConstraint) }
    /**
     * Set by every user edit and cleared on apply or clear; it gates both the sync and the
     * auto-apply.
     */
    var isEditing by remember { mutableStateOf(false) }

    // Sync from engine when not typing
    LaunchedEffect(sourceFirstDate, sourceSecondDate, sourceConstraint) {
        // While the user has unapplied edits, engine updates are ignored so they do not overwrite
        // the typed values.
        if (!isEditing) {
            editingFirstDate = sourceFirstDate
            editingSecondDate = sourceSecondDate
            editingConstraint = sourceConstraint
        }
    }

    // Auto-apply with debounce
    if (autoApply) {
        // Keyed on isEditing too, so an edit that picks the value already there still ends.
        LaunchedEffect(editingFirstDate, editingSecondDate, editingConstraint, isEditing) {
            // Changes that come from the engine sync also restart this effect; the isEditing guard
            // keeps them from being echoed back through onStateChange.
            if (!isEditing) return@LaunchedEffect
            delay(debounceMs)
            // Cleared after the delay, so a new edit arriving during the wait cancels this run and
            // starts the timer again with isEditing still true.
            isEditing = false

            // Construct new filter value
            val newValues = when (editingConstraint) {
                FilterConstraint.BETWEEN -> {
                    if (editingFirstDate != null && editingSecondDate != null) {
                        // BETWEEN needs both ends; with one missing the filter is cleared rather
                        // than applied half-formed.
                        listOf(editingFirstDate!!, editingSecondDate!!)
                    } else null
                }
                // These constraints carry no values, so an empty list is a complete filter.
                FilterConstraint.IS_NULL, FilterConstraint.IS_NOT_NULL -> emptyList()
                else -> editingFirstDate?.let { listOf(it) }
            }

            if (newValues != null) {
                // With the when above, an empty list only comes from IS_NULL or IS_NOT_NULL, so
                // this branch does not fire for the current constraints.
                if (newValues.isEmpty() && editingConstraint !in listOf(FilterConstraint.IS_NULL, FilterConstraint.IS_NOT_NULL)) {
                    onStateChange(null)
                } else {
                    onStateChange(TableFilterState(editingConstraint, newValues))
                }
            } else {
                // Incomplete values clear the filter
                onStateChange(null)
            }
        }
    }

    /**
     * Rebuilt whenever an edited value or isEditing changes, so each snapshot's fields match the
     * state at creation; the lambdas write into the shared mutable state, not the snapshot.
     */
    return remember(editingFirstDate, editingSecondDate, editingConstraint, isEditing) {
        DateFilterState(
            firstDate = editingFirstDate,
            secondDate = editingSecondDate,
            constraint = editingConstraint,
            isEditingInSidebar = isEditing,
            onFirstDateChange = { newDate ->
                editingFirstDate = newDate
                isEditing = true
            },
            onSecondDateChange = { newDate ->
                editingSecondDate = newDate
                isEditing = true
            },
            onConstraintChange = { newConstraint ->
                editingConstraint = newConstraint
                // Reset second date if not BETWEEN
                if (newConstraint != FilterConstraint.BETWEEN) {
                    // Keeps a leftover end date from reappearing if the user switches back to
                    // BETWEEN.
                    editingSecondDate = null
                }
                isEditing = true
            },
            onApplyNow = {
                val newValues = when (editingConstraint) {
                    FilterConstraint.BETWEEN -> {
                        // Same value rules as the debounced path, e.g. BETWEEN with 2024-01-01 and
                        // no end clears the filter.
                        if (editingFirstDate != null && editingSecondDate != null) listOf(editingFirstDate!!, editingSecondDate!!) else null
                    }
                    FilterConstraint.IS_NULL, FilterConstraint.IS_NOT_NULL -> emptyList()
                    else -> editingFirstDate?.let { listOf(it) }
                }

                if (newValues != null) {
                    // Unlike the debounced path, an empty value list is always sent as a filter
                    // here.
                    onStateChange(TableFilterState(editingConstraint, newValues))
                } else {
                    // Incomplete values - treat as clear
                    onStateChange(null)
                }
                isEditing = false
            },
            onClear = {
                editingFirstDate = null
                editingSecondDate = null
                onStateChange(null)
                isEditing = false
            }
        )
    }
}
