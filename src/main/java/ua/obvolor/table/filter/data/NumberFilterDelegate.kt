package ua.obvolor.table.filter.data

/**
 * Converts between a number type and the text fields and range slider of a number filter.
 *
 * @param T the column's number type
 */
public interface NumberFilterDelegate<T> {
    /**
     * The value both slider bounds fall back to when the filter has no range options.
     */
    public val default: T

    /**
     * The number typed in a field, or null when the text is empty or does not parse.
     */
    public fun parse(text: String): T?

    /**
     * The text a field shows for [value].
     */
    public fun format(value: T): String

    /**
     * Whether [from] and [to] form a valid range, [from] being the lower bound.
     */
    public fun compare(from: T, to: T): Boolean

    /**
     * The slider position of [value].
     */
    public fun toSliderValue(value: T): Float

    /**
     * The value at slider position [value].
     */
    public fun fromSliderValue(value: Float): T
}
