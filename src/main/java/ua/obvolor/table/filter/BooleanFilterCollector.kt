package ua.obvolor.table.filter

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType

/**
 * Collector for boolean filter values.
 * 
 * This class is responsible for collecting boolean filter values from a flow
 * and notifying the parent component of changes.
 *
 * Collects boolean values from the flow and emits corresponding [TableFilterState] updates
 * using the provided [onChange] callback. Maintains filter type and constraint consistency
 * with the provided [filter] configuration.
 * 
 * @property onChange Callback to notify of filter changes
 * @property filter The filter object defining available filter constraints
 * @property valueState Mutable state holding the current boolean value
 */
internal class BooleanFilterCollector(
    private val onChange: (TableFilterState<Boolean>) -> Unit,
    private val filter: TableFilterType.BooleanTableFilter,
    private val valueState: MutableState<Boolean>,
) : FlowCollector<Boolean> {

    /**
     * Called when a new boolean value is emitted from the flow.
     * Reports the current value of [valueState] with the first constraint of [filter].
     * 
     * @param value The emitted boolean value
     */
    override suspend fun emit(value: Boolean) {
        // The emitted value is ignored and valueState is read instead. constraints.first() throws
        // NoSuchElementException if the filter has no constraints, so at least one must be
        // configured.
        onChange(
            TableFilterState(
                constraint = filter.constraints.first(),
                // Values always hold exactly one element, so false is sent as a real filter value rather
                // than as no value.
                values = listOf(valueState.value),
            ),
        )
    }
}
