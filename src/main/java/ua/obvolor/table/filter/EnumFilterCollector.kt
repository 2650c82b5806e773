package ua.obvolor.table.filter

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState

/**
 * The emitted list is ignored. constraintState and valuesState are read at emit time, so the flow
 * acts only as a trigger.
 */
internal class EnumFilterCollector<T : Enum<*>>(
    private val onChange: (TableFilterState<*>) -> Unit,
    private val constraintState: MutableState<FilterConstraint>,
    private val valuesState: MutableState<List<T>>,
) : FlowCollector<List<T>> {

    // Reports the current constraint and selected values; an empty selection is reported as null.
    override suspend fun emit(value: List<T>) {
        onChange(
            TableFilterState(
                constraint = constraintState.value,
                values = valuesState.value.takeIf { it.isNotEmpty() },
            ),
        )
    }
}
