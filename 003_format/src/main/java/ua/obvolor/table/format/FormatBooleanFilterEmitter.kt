package ua.obvolor.table.format

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType

/**
 * Emits format boolean filter.
 *
 * @param T The type of the format data.
 * @property onChange A lambda function to handle the change in filter state.
 * @property filter The boolean table filter configuration.
 * @property valueState The mutable state for boolean value.
 */
internal class FormatBooleanFilterEmitter<T>(
    private val onChange: (TableFilterState<Boolean>) -> Unit,
    private val filter: TableFilterType.BooleanTableFilter,
    private val valueState: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    /**
     * The emitted value is ignored; the argument is read from valueState, so the filter reflects
     * the state at emit time rather than the flow's own element.
     */
    override suspend fun emit(value: Boolean) {
        // Always uses the first constraint; constraints.first() throws if the filter lists none.
        onChange(
            TableFilterState(
                constraint = filter.constraints.first(),
                arguments = listOf(valueState.value),
            ),
        )
    }
}
