package ua.obvolor.table.format

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState

/**
 * Flow collector for converting text filter changes into table filter state updates.
 *
 * Collects text values from the flow and emits corresponding [TableFilterState] updates
 * using the provided [onChange] callback. Maintains filter constraint consistency and
 * handles text values through Compose state management.
 *
 * @property onChange Callback function invoked when filter state changes
 * @property constraintState Compose state holding current filter constraint configuration
 * @property searchTextState Compose state holding current search text value
 */
internal class FormatTextFilterCollector(
    private val onChange: (TableFilterState<String>) -> Unit,
    private val constraintState: MutableState<FilterConstraint>,
    private val searchTextState: MutableState<String>,
) : FlowCollector<String> {
    /**
     * The emitted text is ignored; the filter reads searchTextState, so that state must already
     * hold the new text.
     */
    override suspend fun emit(value: String) {
        // Values always hold one string, so an empty search is sent as a single empty value, not
        // as null.
        onChange(
            TableFilterState(
                constraint = constraintState.value,
                values = listOf(
                    searchTextState.value,
                ),
            ),
        )
    }
}
