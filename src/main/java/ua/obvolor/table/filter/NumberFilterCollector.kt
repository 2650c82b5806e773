package ua.obvolor.table.filter

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType

internal class NumberFilterCollector<T : Number>(
    private val filter: TableFilterType.NumberTableFilter<T>,
    private val isBetween: Boolean,
    private val onChange: (TableFilterState<T>) -> Unit,
    private val constraintState: MutableState<FilterConstraint>,
) : FlowCollector<Pair<String, String>> {

    override suspend fun emit(value: Pair<String, String>) {
        val from = value.first
        val to = value.second
        // A null from parse means the text did not parse, for example empty input.
        val fromVal: T? = filter.delegate.parse(from)
        if (isBetween) {
            val toVal: T? = filter.delegate.parse(to)
            // A range is reported only when both bounds parse and pass the delegate's check
            if (fromVal != null && toVal != null && filter.delegate.compare(fromVal, toVal)) {
                // If either bound is missing or fails compare, onChange is not called, so the
                // previously reported range stays in effect.
                onChange(
                    TableFilterState(
                        constraint = constraintState.value,
                        values = listOf(fromVal, toVal),
                    ),
                )
            }
        } else {
            // Unlike the range case, an unparsable value is still reported, as a null value.
            onChange(
                TableFilterState(
                    constraint = constraintState.value,
                    values = fromVal.takeIf { it != null }?.let { listOf(it) },
                ),
            )
        }
    }
}
