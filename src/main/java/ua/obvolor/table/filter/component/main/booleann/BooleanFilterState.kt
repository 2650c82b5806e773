package ua.obvolor.table.filter.component.main.booleann

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState

/**
 * State holder of a boolean filter editor.
 *
 * @property value the edited value; null means no filter
 * @property isEditing true while an edit has not been applied
 */
public data class BooleanFilterState(
    val value: Boolean?,
    val isEditing: Boolean,
    val onValueChange: (Boolean?) -> Unit,
    /** Sends the edited value now; null removes the filter. */
    val onApply: () -> Unit,
    /** Empties the value and sends null. */
    val onClear: () -> Unit,
)

/**
 * Creates and remembers a `BooleanFilterState` for use with Boolean filter editors.
 *
 * This composable sets up state and callbacks for a Boolean filter editor,
 * with support for both auto-apply and manual-apply modes. In auto-apply mode,
 * changes are debounced and applied automatically after a configurable timeout.
 *
 * @param externalState Current external TableFilterState, or null if no filter is active
 * @param autoApply If true, changes are applied automatically after debounceMs; if false, manual apply is required
 * @param debounceMs Debounce timeout in milliseconds for auto-apply mode (default 300ms)
 * @param onStateChange Callback invoked with new TableFilterState when filter is applied or cleared
 * @return A `BooleanFilterState` holder with current value, edit state, and action callbacks
 */
@Composable
public fun rememberBooleanFilterState(
    externalState: TableFilterState<Boolean>?,
    autoApply: Boolean = true,
    debounceMs: Long = 300,
    onStateChange: (TableFilterState<Boolean>?) -> Unit,
): BooleanFilterState {
    // Keyed on externalState so a new state object rebuilds the derivation; only the first value
    // is used, and null means no filter.
    val valueFromExternal by remember(externalState) {
        derivedStateOf { externalState?.values?.firstOrNull() }
    }

    var editingValue by remember { mutableStateOf(valueFromExternal) }
    var isEditing by remember { mutableStateOf(false) }

    LaunchedEffect(valueFromExternal) {
        // While the user is editing, external updates are ignored so they cannot overwrite an
        // unapplied edit.
        if (!isEditing) {
            editingValue = valueFromExternal
        }
    }

    // Auto-apply mode: apply changes after debounce
    if (autoApply) {
        // Restarts whenever editingValue changes, so each edit cancels the pending delay; only the
        // last edit within debounceMs is applied.
        // Keyed on isEditing too, so picking the value that is already there still ends the edit.
        LaunchedEffect(editingValue, isEditing) {
            // Skips values set from the external state, so syncing from outside never echoes back
            // through onStateChange.
            if (!isEditing) return@LaunchedEffect
            delay(debounceMs)
            // Cleared before the callback so the external sync effect may overwrite editingValue
            // with the value that comes back.
            isEditing = false
            val value = editingValue
            // A null selection removes the filter instead of producing an EQUALS constraint with
            // no value.
            if (value == null) {
                onStateChange(null)
            } else {
                onStateChange(TableFilterState(constraint = FilterConstraint.EQUALS, values = listOf(value)))
            }
        }
    }

    // Rebuilt when the value or edit flag changes so callers see a fresh holder with current
    // fields.
    return remember(editingValue, isEditing) {
        BooleanFilterState(
            value = editingValue,
            isEditing = isEditing,
            onValueChange = { value ->
                editingValue = value
                isEditing = true
            },
            onApply = {
                val value = editingValue
                if (value == null) {
                    onStateChange(null)
                } else {
                    onStateChange(TableFilterState(constraint = FilterConstraint.EQUALS, values = listOf(value)))
                }
                isEditing = false
            },
            onClear = {
                editingValue = null
                onStateChange(null)
                isEditing = false
            },
        )
    }
}
