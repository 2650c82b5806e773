package ua.obvolor.table.format

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState

/**
 * Emits format text filter.
 *
 * @param T The type of the filter data.
 *
 * @property onChange A lambda function to handle the change in filter state.
 * @property constraintState The mutable state of the selected filter constraint.
 * @property searchTextState The mutable state of the search text.
 */
internal class FormatTextFilterEmitter<T>(
    private val onChange: (TableFilterState<String>) -> Unit,
    private val constraintState: MutableState<FilterConstraint>,
    private val searchTextState: MutableState<String>,
) : FlowCollector<String> {
    /**
     * Method to emit a new value and apply the text filter.
     *
     * @param value The string value used for the search text filter.
     */
    override suspend fun emit(value: String) {
        // The argument comes from searchTextState, not from the emitted value, so a late emission
        // still reports the latest text. An empty string is passed through as a one-element list,
        // never turned into null.
        onChange(
            TableFilterState(
                constraint = constraintState.value,
                arguments = listOf(searchTextState.value),
            ),
        )
    }
}
