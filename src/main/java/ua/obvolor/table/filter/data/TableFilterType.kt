package ua.obvolor.table.filter.data

import androidx.compose.runtime.Composable
import kotlinx.datetime.LocalDate

/**
 * The kind of filter a column offers, and the constraints it lets the user choose from.
 *
 * @param T type of the filter's values
 */
public sealed class TableFilterType<out T> {
    /**
     * The constraints offered, in menu order; the first is the default one.
     */
    public abstract val constraints: List<FilterConstraint>

    /**
     * Filters text by one typed value.
     */
    public class TextTableFilter(
        override val constraints: List<FilterConstraint> = listOf(
            FilterConstraint.CONTAINS,
            FilterConstraint.EQUALS,
            FilterConstraint.NOT_EQUALS,
            FilterConstraint.STARTS_WITH,
            FilterConstraint.ENDS_WITH,
            FilterConstraint.IS_NULL,
            FilterConstraint.IS_NOT_NULL,
        ),
    ) : TableFilterType<String>()

    /**
     * Filters numbers by one typed value or, for [FilterConstraint.BETWEEN], a range.
     *
     * @property delegate parses, formats and compares the numbers and maps them onto the slider
     * @property rangeOptions lowest and highest slider values; without it no slider is shown
     */
    public class NumberTableFilter<T>(
        public val delegate: NumberFilterDelegate<T>,
        public val rangeOptions: Pair<T, T>? = null,
        override val constraints: List<FilterConstraint> = listOf(
            FilterConstraint.EQUALS,
            FilterConstraint.NOT_EQUALS,
            FilterConstraint.GT,
            FilterConstraint.GTE,
            FilterConstraint.LT,
            FilterConstraint.LTE,
            FilterConstraint.BETWEEN,
            FilterConstraint.IS_NULL,
            FilterConstraint.IS_NOT_NULL,
        ),
    ) : TableFilterType<T>()

    /**
     * Filters by true or false.
     */
    public class BooleanTableFilter(
        override val constraints: List<FilterConstraint> = listOf(FilterConstraint.EQUALS),
    ) : TableFilterType<Boolean>()

    /**
     * Filters dates by one picked date or, for [FilterConstraint.BETWEEN], a range.
     */
    public class DateTableFilter(
        override val constraints: List<FilterConstraint> = listOf(
            FilterConstraint.EQUALS,
            FilterConstraint.GT,
            FilterConstraint.GTE,
            FilterConstraint.LT,
            FilterConstraint.LTE,
            FilterConstraint.BETWEEN,
            FilterConstraint.IS_NULL,
            FilterConstraint.IS_NOT_NULL,
        ),
    ) : TableFilterType<LocalDate>()

    /**
     * Filters by one or several of [options]. The enum filter panel handles only the default
     * constraints.
     *
     * @property options the values offered, in menu order
     * @property getTitle the label of an option
     */
    public class EnumTableFilter<E : Enum<E>>(
        public val options: List<E>,
        public val getTitle: @Composable (E) -> String,
        override val constraints: List<FilterConstraint> = listOf(
            FilterConstraint.EQUALS,
            FilterConstraint.IN,
            FilterConstraint.NOT_IN,
            FilterConstraint.IS_NULL,
            FilterConstraint.IS_NOT_NULL,
        ),
    ) : TableFilterType<E>()

    /**
     * A filter whose fast-filter editor and chip text come from the caller.
     *
     * @param T type of the filter's values
     * @param E type of the table data
     * @property renderFilter draws the editor in the fast-filter row
     * @property stateProvider gives the active-filter chip text
     */
    public class CustomTableFilter<T, E>(
        public val renderFilter: CustomFilterRenderer<T, E>,
        public val stateProvider: CustomFilterStateProvider<T>,
        override val constraints: List<FilterConstraint> = emptyList(),
    ) : TableFilterType<T>()

    /**
     * A column that is not filtered: it has no filter button, fast-filter editor or chip.
     */
    public object DisabledTableFilter : TableFilterType<Nothing>() {
        // Empty, so code that takes constraints.first() as the default, as the text editor does,
        // must never be handed this object. The same holds for a CustomTableFilter left at its
        // default list. T is declared out and this object is typed Nothing, so this one instance
        // fits a TableFilterType of any value type.
        override val constraints: List<FilterConstraint> = emptyList()
    }
}
