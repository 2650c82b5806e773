package ua.obvolor.table.format

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.datetime.LocalDate
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState

/**
 * Flow collector for converting date filter changes into table filter state updates.
 *
 * Collects date constraint changes from the flow and emits corresponding [TableFilterState] updates.
 * Handles different date constraints including single dates, date ranges, and null checks by
 * properly transforming the input data to match the expected filter state format.
 *
 * @property onChange Callback function invoked when filter state changes
 */
internal class FormatDateFilterCollector(
    private val onChange: (TableFilterState<LocalDate>) -> Unit,
) : FlowCollector<Triple<FilterConstraint, LocalDate?, LocalDate?>> {

    override suspend fun emit(value: Triple<FilterConstraint, LocalDate?, LocalDate?>) {
        val (currentConstraint, currentFirst, currentSecond) = value
        // Null values mean the input is incomplete, while an empty list means the constraint needs
        // no operand.
        val values = when (currentConstraint) {
            // A range is reported only when both ends are set; one missing end gives null values
            // rather than a single date. The order of the two dates is not checked here.
            FilterConstraint.BETWEEN ->
                if (currentFirst != null && currentSecond != null) {
                    listOf(currentFirst, currentSecond)
                } else {
                    null
                }

            // Null checks take no date, so any picked dates are dropped and the list is empty, not
            // null.
            FilterConstraint.IS_NULL, FilterConstraint.IS_NOT_NULL ->
                listOf()

            else ->
                if (currentFirst != null) {
                    // Single-date constraints use only the first date; the second is ignored.
                    listOf(currentFirst)
                } else {
                    null
                }
        }

        onChange(
            TableFilterState<LocalDate>(
                constraint = currentConstraint,
                values = values,
            ),
        )
    }
}
