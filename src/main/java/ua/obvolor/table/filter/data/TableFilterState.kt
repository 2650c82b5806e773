package ua.obvolor.table.filter.data

/**
 * The filter set on one column: a [constraint] and the [values] it compares with.
 *
 * A null [values] means no value has been given yet; null-check constraints need none.
 *
 * @param T type of the filter's values
 */
public data class TableFilterState<out T>(
    val constraint: FilterConstraint?,
    val values: List<T>?,
)

/**
 * Whether this filter narrows the rows: its constraint is a null check, or it holds at least one
 * value that is neither null nor a blank string. A cleared filter (`values` null) is not active.
 */
public val TableFilterState<*>.isActive: Boolean
    get() =
        constraint?.isNullCheck == true ||
            values.orEmpty().any { it != null && !(it is String && it.isBlank()) }
