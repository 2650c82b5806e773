/*
 * Checks how FormatDateFilterCollector maps each emitted (constraint, date, date) triple to the
 * values it reports.
 */
package ua.obvolor.table.format

import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import ua.obvolor.table.filter.data.FilterConstraint

class FormatDateFilterCollectorTest {
    @Test
    fun rangeNeedsBothDatesNullChecksTakeNoneOthersTakeTheFirst() = runBlocking {
        val reported = mutableListOf<List<LocalDate>?>()
        val collector = FormatDateFilterCollector { reported += it.values }
        val day = LocalDate(2024, 1, 2)
        // A range missing its second date yields null, IS_NULL yields an empty list despite two
        // dates, and GT keeps only the first.
        collector.emit(Triple(FilterConstraint.BETWEEN, day, null))
        collector.emit(Triple(FilterConstraint.IS_NULL, day, day))
        collector.emit(Triple(FilterConstraint.GT, day, LocalDate(2024, 2, 3)))
        assertEquals(listOf(null, emptyList(), listOf(day)), reported)
    }
}
