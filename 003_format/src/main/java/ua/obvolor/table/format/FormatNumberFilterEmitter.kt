package ua.obvolor.table.format

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType

/**
 * Emits format number filter.
 *
 * @param T The type of number.
 * @property filter The number table filter.
 * @property isBetween indicates if the filter is between two values.
 * @property onChange the lambda to be called when the filter state changes.
 * @property constraintState mutable state for the constraint of the filter.
 */
internal class FormatNumberFilterEmitter<T>(
    private val filter: TableFilterType.NumberTableFilter<T>,
    private val isBetween: Boolean,
    private val onChange: (TableFilterState<T>) -> Unit,
    private val constraintState: MutableState<FilterConstraint>,
) : FlowCollector<Pair<String, String>> {
    /**
     * The pair is (from text, to text); the to text is only read for a between constraint.
     */
    override suspend fun emit(value: Pair<String, String>) {
        val (fromText, toText) = value
        val firstNumber = filter.delegate.parse(fromText)

        if (isBetween) {
            val lastNumber = filter.delegate.parse(toText)
            // Emits nothing when either bound fails to parse or compare rejects the pair, so the
            // last valid range stays in effect.
            if (firstNumber != null && lastNumber != null &&
                filter.delegate.compare(firstNumber, lastNumber)
            ) {
                onChange(
                    TableFilterState(
                        constraint = constraintState.value,
                        arguments = listOf(firstNumber, lastNumber),
                    ),
                )
            }
        } else {
            // Unparseable or empty text gives null arguments instead of a list holding null.
            onChange(
                TableFilterState(
                    constraint = constraintState.value,
                    arguments = firstNumber?.let { listOf(firstNumber) },
                ),
            )
        }
    }
}
