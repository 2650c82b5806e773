package ua.obvolor.table.format

import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType

/**
 * Represents format filter data for a specific format, which can be of any Enum type.
 *
 * @param E Field type, an enum.
 * @property field The field of the format data of type E.
 * @property filterType The type of the format filter being applied.
 * @property filterState The current state of the format filter of type [TableFilterState].
 * @property onChange A callback function that gets called when the filter value changes. Takes a new value of
 *     type [TableFilterState] and returns [Unit].
 */
public data class FormatFilterData<E : Enum<E>>(
    val field: E,
    val filterType: TableFilterType<*>,
    val filterState: TableFilterState<*>,
    val onChange: (value: TableFilterState<*>) -> Unit,
)
