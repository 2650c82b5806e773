package ua.obvolor.table.format

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState

/**
 * Emits format enum filter.
 *
 * @param T The type of the format data.
 * @property onChange A lambda function to handle the change in filter state.
 * @property constraintState The mutable state of the selected filter constraint.
 * @property selectedValuesState The mutable state of the selected enum values.
 */
internal class FormatEnumFilterEmitter<T>(
    private val onChange: (TableFilterState<*>) -> Unit,
    private val constraintState: MutableState<FilterConstraint>,
    private val selectedValuesState: MutableState<List<Enum<*>>>,
) : FlowCollector<List<Enum<*>>> {
    /**
     * The emitted list is ignored in favour of selectedValuesState, which holds the current
     * selection when the flow delivers.
     */
    override suspend fun emit(value: List<Enum<*>>) {
        // An empty selection is sent as null arguments rather than an empty list.
        onChange(
            TableFilterState(
                constraint = constraintState.value,
                arguments = selectedValuesState.value.ifEmpty { null },
            ),
        )
    }
}
