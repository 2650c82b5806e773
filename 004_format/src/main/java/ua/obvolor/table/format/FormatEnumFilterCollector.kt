package ua.obvolor.table.format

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
 * @property onChange Callback function invoked when filter state changes
 * @property constraintState Compose state holding the current filter constraint
 * @property selectedValuesState Compose state holding the currently selected enum values
 */
internal class FormatEnumFilterCollector(
    private val onChange: (TableFilterState<*>) -> Unit,
    private val constraintState: MutableState<FilterConstraint>,
    private val selectedValuesState: MutableState<List<Enum<*>>>,
) : FlowCollector<List<Enum<*>>> {
    /**
     * The emitted list is ignored; the selection is read from selectedValuesState, so that state
     * must be updated before the emission.
     */
    override suspend fun emit(value: List<Enum<*>>) {
        val constraint = constraintState.value
        val values = selectedValuesState.value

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
