package ua.obvolor.table.data

/**
 * Specifies the sort order for table data.
 *
 * [ASCENDING] sorts from lowest to highest (A→Z, 0→9, earliest→latest).
 * [DESCENDING] sorts from highest to lowest (Z→A, 9→0, latest→earliest).
 *
 * The [value] property holds the int multiplier for this order:
 * `1` for ascending and `-1` for descending.
 *
 * @property value The comparator multiplier for this order.
 */
enum class SortOrder(val value: Int) {
    /**
     * Multiplying a comparison result by value flips it for descending order. For example, 1
     * becomes -1.
     */
    ASCENDING(1),
    DESCENDING(-1),
}
