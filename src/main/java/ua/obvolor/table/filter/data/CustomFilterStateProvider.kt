package ua.obvolor.table.filter.data

/**
 * Describes the state of a [TableFilterType.CustomTableFilter] for the active-filter chips.
 *
 * @param T type of the filter's values
 */
public fun interface CustomFilterStateProvider<T> {
    /**
     * The chip text for [state], or null to show no chip.
     */
    public fun buildChipText(state: TableFilterState<T>?): String?
}
