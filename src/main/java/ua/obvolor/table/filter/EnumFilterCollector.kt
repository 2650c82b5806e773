package ua.obvolor.table.filter

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState

/**
 * Flow collector for converting enum selection changes into table filter state updates.
 *
 * On each emission, builds a [TableFilterState] from the current constraint and the
 * currently selected values and passes it to the provided [onChange] callback.
 * An empty selection is reported as null values.
 *
 * The emitted list is ignored. constraintState and valuesState are read at emit time, so the flow
 * acts only as a trigger.
 *
 * @property onChange Callback function invoked when filter state changes
 * @property constraintState Compose state holding the current filter constraint
 * @property valuesState Compose state holding the currently selected enum values
 */
internal class EnumFilterCollector<T : Enum<*>>(
    private val onChange: (TableFilterState<*>) -> Unit,
    private val constraintState: MutableState<FilterConstraint>,
    private val valuesState: MutableState<List<T>>,
) : FlowCollector<List<T>> {

    // Reports the current constraint and selected values; an empty selection is reported as null.
    override suspend fun emit(value: List<T>) {
        val constraint = constraintState.value
        val values = valuesState.value

        // An empty selection becomes null values, so clearing every choice reports no values
        // instead of an empty list.
        onChange(
            TableFilterState(
                constraint = constraint,
                values = values.takeIf { it.isNotEmpty() },
            ),
        )
    }
}
