/*
 * Edits a text column's filter with a constraint dropdown, a text field that is hidden for null
 * checks, and apply, clear and close actions. The constraint and text are kept locally and are
 * seeded once from state. Each user edit sets isEditing. Sending clears that flag and reports the
 * constraint with the text, or with null values. Clearing empties the text and reports null but
 * keeps the constraint.
 */
package ua.obvolor.table.filter.component.main.text

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay
import ua.obvolor.table.component.TableTextField
import ua.obvolor.table.filter.component.FilterDropdownField
import ua.obvolor.table.filter.component.FilterPanelActions
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.filter.data.isNullCheck
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

/**
 * The filter panel's editor of a text column: the constraint and the typed text. With
 * [autoApplyFilters] only the last edit within [autoFilterDebounce] milliseconds is sent.
 */
@Composable
public fun TextFilter(
    filter: TableFilterType.TextTableFilter,
    state: TableFilterState<String>,
    onClose: () -> Unit,
    strings: StringProvider,
    autoApplyFilters: Boolean,
    autoFilterDebounce: Long,
    onChange: (TableFilterState<String>?) -> Unit,
) {
    // Not keyed on state, so a later state from the caller does not reach it. With an empty
    // constraints list, first() throws.
    var constraint by remember { mutableStateOf(state.constraint ?: filter.constraints.first()) }
    // Only the first of the state's values is shown.
    var text by remember { mutableStateOf(state.values?.firstOrNull().orEmpty()) }
    // Lets the debounce effect skip changes that did not come from the user.
    var isEditing by remember { mutableStateOf(false) }

    // Blank text is sent as no values; null checks take none.
    fun send() {
        // Resetting this flag before reporting means the text reset done by clear does not trigger
        // a send.
        isEditing = false
        // Text "abc" is sent as listOf("abc"). Text "  " is sent with null values, and so is the
        // empty text of a null check.
        onChange(TableFilterState(constraint, listOf(text).takeIf { text.isNotBlank() }))
    }

    // Without auto-apply, nothing is sent until the apply action runs.
    if (autoApplyFilters) {
        // Restarts on each edit, so a pending send is cancelled by the next edit.
        LaunchedEffect(constraint, text) {
            // Returns at once on first composition and after clear, because neither sets
            // isEditing.
            if (!isEditing) return@LaunchedEffect
            // Any change to constraint or text cancels this wait.
            delay(autoFilterDebounce)
            send()
        }
    }

    // Choosing a null check empties the text, so no value is sent with it.
    FilterDropdownField(
        value = constraint,
        options = filter.constraints,
        onValueChange = {
            constraint = it
            if (it.isNullCheck) text = ""
            isEditing = true
        },
        getDisplayText = { strings[it.toUiString()] },
    )
    // Null checks take no values, so they get no input field.
    if (!constraint.isNullCheck) {
        TableTextField(
            value = text,
            onValueChange = {
                text = it
                isEditing = true
            },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(strings[UiString.FilterSearchPlaceholder]) },
            enableClearIcon = true,
        )
    }
    // Clear reports null instead of an empty state and leaves the chosen constraint as it is.
    FilterPanelActions(
        autoApplyFilters = autoApplyFilters,
        applyFilter = ::send,
        clearFilter = {
            text = ""
            isEditing = false
            onChange(null)
        },
        onClose = onClose,
        strings = strings,
    )
}
