package ua.obvolor.table.filter

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType

/**
 * Flow collector for converting number filter changes into table filter state updates.
 *
 * Collects raw string representations of numbers from the flow, parses them to the appropriate format,
 * and emits corresponding [TableFilterState] updates using the provided [onChange] callback.
 * Handles both single-value and range-based number filters.
 *
 * @param T Number type matching the filter's expected format
 * @property filter Number filter configuration defining valid number format
 * @property isBetween Indicates if filter uses range constraints
 * @property onChange Callback function invoked when the filter state changes
 * @property constraintState Compose state holding the filter constraint
 */
internal class NumberFilterCollector<T : Number>(
    private val filter: TableFilterType.NumberTableFilter<T>,
    private val isBetween: Boolean,
    private val onChange: (TableFilterState<T>) -> Unit,
    private val constraintState: MutableState<FilterConstraint>,
) : FlowCollector<Pair<String, String>> {
    /**
     * The pair holds the raw "from" and "to" text fields; only "from" is used outside range mode.
     */
    override suspend fun emit(value: Pair<String, String>) {
        val (from, to) = value
        // A null from parse means the text did not parse, for example empty input.
        val fromVal = filter.delegate.parse(from)

        if (isBetween) {
            val toVal = filter.delegate.parse(to)
            // A range is reported only when both bounds parse and pass the delegate's check
            // If either end fails to parse, nothing is emitted, so the last reported range stays
            // in effect while the user is typing.
            if (fromVal != null && toVal != null) {
                val isBefore = filter.delegate.compare(fromVal, toVal)
                // The change is dropped unless compare returns true for from against to, so a
                // reversed range is never reported.
                if (!isBefore) return
                val constraint = constraintState.value

                onChange(
                    TableFilterState(
                        constraint = constraint,
                        values = listOf(fromVal, toVal),
                    ),
                )
            }
        } else {
            // Unparsable or empty text gives null values, which is still reported, unlike the
            // range branch.
            val constraint = constraintState.value

            onChange(
                TableFilterState(
                    constraint = constraint,
                    values = fromVal?.let { listOf(it) },
                ),
            )
        }
    }
}
