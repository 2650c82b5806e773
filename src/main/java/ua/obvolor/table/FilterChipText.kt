/*
 * Builds the text of a filter chip, such as an operator label followed by the value, and returns
 * null when the filter state has nothing to show. The constraint's label comes from the
 * StringProvider, null checks share one generic label, and each filter type formats its own
 * values. Custom filter types build their text through their own stateProvider. An enum's titles
 * come from the filter type's getTitle.
 */
package ua.obvolor.table

import androidx.compose.runtime.Composable
import kotlinx.datetime.LocalDate
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.filter.data.isNullCheck
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

/**
 * Exhaustive builder for chip label depending on filter type.
 * Returns null when filter state is effectively empty.
 *
 * The text describes filter [state] of a column of [filterType], such as `Contains "abc"`. Used by
 * the active-filter chips and the format rules.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun buildFilterChipTextUnsafe(
    filterType: TableFilterType<*>,
    state: TableFilterState<*>,
    strings: StringProvider,
): String? {
    // With no constraint there is no chip, whatever the values are.
    val constraint = state.constraint ?: return null

    // NULL checks handled generically
    if (constraint.isNullCheck) return strings.get(constraint.toUiString())

    return when (filterType) {
        is TableFilterType.TextTableFilter -> {
            // A missing or blank text value also gives no chip, so typing only spaces shows
            // nothing.
            val v = state.values?.firstOrNull() as String? ?: return null
            if (v.isBlank()) return null
            "${strings.get(constraint.toUiString())} \"$v\""
        }

        is TableFilterType.NumberTableFilter -> {
            // support BETWEEN with two values; others use a single value
            val values = state.values.orEmpty()
            // BETWEEN needs at least two values to show a range, such as "5 - 10". With only one
            // value it falls through and shows just that value.
            if (constraint == FilterConstraint.BETWEEN && values.size >= 2) {
                val a = values[0] as Number
                val b = values[1] as Number
                "${strings.get(constraint.toUiString())} $a - $b"
            } else {
                // Numbers are printed with their own toString, not through the filter's delegate.
                val n = values.firstOrNull() as Number? ?: return null
                "${strings.get(constraint.toUiString())} $n"
            }
        }

        is TableFilterType.BooleanTableFilter -> {
            // The boolean label always uses the EQUALS text, whatever constraint the state holds.
            val v = state.values?.firstOrNull() as Boolean? ?: return null
            val vTitle = if (v) strings.get(UiString.BooleanTrueTitle) else strings.get(UiString.BooleanFalseTitle)
            "${strings.get(FilterConstraint.EQUALS.toUiString())} $vTitle"
        }

        is TableFilterType.DateTableFilter -> {
            val d = state.values?.firstOrNull() as LocalDate? ?: return null
            "${strings.get(constraint.toUiString())} $d"
        }

        is TableFilterType.EnumTableFilter<*> -> {
            val listAny = state.values ?: return null
            when (constraint) {
                FilterConstraint.EQUALS -> {
                    // singleOrNull yields null for zero or several values, so EQUALS shows a chip
                    // only for exactly one enum value.
                    val single = listAny.singleOrNull() as? Enum<*> ?: return null
                    val title = (filterType.getTitle as @Composable (Enum<*>) -> String)(single)
                    "${strings.get(constraint.toUiString())} $title"
                }

                // Values that are not enums are dropped, and the remaining titles are joined with
                // ", ", for example "Sales, Support".
                FilterConstraint.IN, FilterConstraint.NOT_IN -> {
                    if (listAny.isEmpty()) null
                    else {
                        val titles = listAny.mapNotNull { it as? Enum<*> }
                            .map { (filterType.getTitle as @Composable (Enum<*>) -> String)(it) }
                        "${strings.get(constraint.toUiString())} ${titles.joinToString(", ")}"
                    }
                }

                else -> null
            }
        }

        is TableFilterType.CustomTableFilter<*, *> -> {
            // The custom type's stateProvider produces the whole text, and it receives a null
            // state if the cast fails.
            val customFilter = filterType as TableFilterType.CustomTableFilter<Any?, Any?>
            customFilter.stateProvider.buildChipText(state as? TableFilterState<Any?>)
        }

        // A disabled filter never gets a chip.
        TableFilterType.DisabledTableFilter -> null
    }
}
