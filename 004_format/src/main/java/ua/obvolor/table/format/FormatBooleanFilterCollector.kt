package ua.obvolor.table.format

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType

/**
 * Flow collector for converting boolean filter changes into table filter state updates.
 *
 * Collects boolean values from the flow and emits corresponding [TableFilterState] updates
 * using the provided [onChange] callback. Maintains filter type and constraint consistency
 * with the provided [filter] configuration.
 *
 * @property onChange Callback function invoked when filter state changes
 * @property filter Boolean filter type configuration defining allowed constraints
 * @property valueState Compose state holding current boolean value
 */
internal class FormatBooleanFilterCollector(
    private val onChange: (TableFilterState<Boolean>) -> Unit,
    private val filter: TableFilterType.BooleanTableFilter,
    private val valueState: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    /**
     * The emitted value is ignored; the filter is built from valueState, so that state must
     * already hold the new value when the flow emits. The constraint is always the first one
     * configured, and first() throws if the filter has no constraints.
     */
    override suspend fun emit(value: Boolean) {
        // Values always hold exactly one element, so false is sent as a real filter value rather
        // than as no value.
        onChange(
            TableFilterState(
                constraint = filter.constraints.first(),
                values = listOf(
                    valueState.value,
                ),
            ),
        )
    }
}
