package ua.obvolor.table.filter.component.main.number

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
import ua.obvolor.table.filter.NumberFilterCollector
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.filter.data.isNullCheck

/**
 * State holder of a number filter editor: the chosen constraint, the typed texts (the second one
 * is the upper bound of [FilterConstraint.BETWEEN]) and the actions.
 */
public data class NumberFilterState(
    val constraint: FilterConstraint,
    val text: String,
    val secondText: String,
    val onTextChange: (String) -> Unit,
    val onSecondTextChange: (String) -> Unit,
    val onConstraintChange: (FilterConstraint) -> Unit,
    /** Sends the edit now; a range that does not parse or is out of order is not sent. */
    val applyFilter: () -> Unit,
    /** Empties the texts and sends null. */
    val clearFilter: () -> Unit,
)

/**
 * Creates and remembers a [NumberFilterState]. Edits are sent through [NumberFilterCollector];
 * with [autoApplyFilters] only the last edit within [autoFilterDebounce] milliseconds is sent.
 * While nothing is being edited, the texts and constraint follow [initialState].
 *
 * @param initialConstraint the constraint used while [initialState] has none
 */
@Composable
public fun <T : Number> rememberNumberFilterState(
    initialState: TableFilterState<T>?,
    filterType: TableFilterType.NumberTableFilter<T>,
    initialConstraint: FilterConstraint,
    autoApplyFilters: Boolean,
    autoFilterDebounce: Long,
    onChange: (TableFilterState<T>?) -> Unit,
): NumberFilterState {
    /**
     * Formats the stored value at this index, or gives "" when there is none; a one-value state
     * gives "" for index 1.
     */
    fun textOf(index: Int): String =
        initialState?.values?.getOrNull(index)?.let(filterType.delegate::format).orEmpty()

    /**
     * Held as a MutableState object rather than a delegate, because the collector is given the
     * object itself and reads it.
     */
    val constraintState = remember { mutableStateOf(initialState?.constraint ?: initialConstraint) }
    var text by remember { mutableStateOf(textOf(0)) }
    var secondText by remember { mutableStateOf(textOf(1)) }
    /**
     * True from the first edit until a send or clear; while true, incoming states do not replace
     * the texts.
     */
    var isEditing by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    /**
     * Runs once per new state object; a state that arrives mid-edit is skipped, not replayed
     * afterwards.
     */
    LaunchedEffect(initialState) {
        if (!isEditing) {
            constraintState.value = initialState?.constraint ?: initialConstraint
            text = textOf(0)
            secondText = textOf(1)
        }
    }

    // The collector reads the constraint when it emits; it is built for the constraint of the
    // moment, since only BETWEEN reads the second text.
    fun send() {
        // Cleared first, so the auto-apply effect restarted by this change returns without sending
        // twice.
        isEditing = false
        // Read at send time, so a constraint changed just before apply decides whether the second
        // text is used.
        val isBetween = constraintState.value == FilterConstraint.BETWEEN
        val collector = NumberFilterCollector(filterType, isBetween, onChange, constraintState)
        // The collector never suspends, so the edit is sent before this call returns.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { collector.emit(text to secondText) }
    }

    /**
     * Without auto-apply this effect does not exist, and edits are sent only by applyFilter or
     * clearFilter.
     */
    if (autoApplyFilters) {
        // Restarts on each edit, so a pending send is cancelled by the next edit; keyed on
        // isEditing too, so picking the constraint already set still ends the edit.
        LaunchedEffect(constraintState.value, text, secondText, isEditing) {
            if (!isEditing) return@LaunchedEffect
            // Any edit during this wait restarts the effect and cancels the pending send.
            delay(autoFilterDebounce)
            send()
        }
    }

    return NumberFilterState(
        constraint = constraintState.value,
        text = text,
        secondText = secondText,
        onTextChange = {
            text = it
            isEditing = true
        },
        onSecondTextChange = {
            secondText = it
            isEditing = true
        },
        onConstraintChange = {
            constraintState.value = it
            // Null checks take no values.
            if (it.isNullCheck) {
                // With auto-apply, the null-check constraint is then sent after the debounce with
                // both texts empty.
                text = ""
                secondText = ""
            }
            isEditing = true
        },
        applyFilter = ::send,
        clearFilter = {
            text = ""
            secondText = ""
            isEditing = false
            onChange(null)
        },
    )
}
