package ua.obvolor.table.filter.data

import ua.obvolor.table.strings.UiString

/**
 * How a filter compares a column's value with the filter's values.
 *
 * [IS_NULL] and [IS_NOT_NULL] take no values; [BETWEEN] takes two, the lower bound first; the
 * others take one, except [IN] and [NOT_IN], which take any number.
 */
public enum class FilterConstraint {
    /**
     * Declaration order is not menu order; each filter type lists its own constraints in the order
     * it offers them.
     */
    EQUALS,
    NOT_EQUALS,
    BETWEEN,
    CONTAINS,
    IN,
    STARTS_WITH,
    ENDS_WITH,
    NOT_IN,
    GT,
    GTE,
    LT,
    LTE,
    IS_NULL,
    IS_NOT_NULL,
    ;

    /**
     * The key of the label that names this constraint in the UI.
     */
    public fun toUiString(): UiString =
        when (this) {
            // The when has no else branch, so a new constant does not compile until it is given a
            // label here.
            EQUALS -> UiString.FilterConstraintEquals
            NOT_EQUALS -> UiString.FilterConstraintNotEquals
            BETWEEN -> UiString.FilterConstraintBetween
            CONTAINS -> UiString.FilterConstraintContains
            IN -> UiString.FilterConstraintIn
            STARTS_WITH -> UiString.FilterConstraintStartsWith
            ENDS_WITH -> UiString.FilterConstraintEndsWith
            NOT_IN -> UiString.FilterConstraintNotIn
            GT -> UiString.FilterConstraintGt
            GTE -> UiString.FilterConstraintGte
            LT -> UiString.FilterConstraintLt
            LTE -> UiString.FilterConstraintLte
            IS_NULL -> UiString.FilterConstraintIsNull
            IS_NOT_NULL -> UiString.FilterConstraintIsNotNull
        }
}

/**
 * True for [FilterConstraint.IS_NULL] and [FilterConstraint.IS_NOT_NULL], which take no values.
 */
public val FilterConstraint.isNullCheck: Boolean
    get() = this == FilterConstraint.IS_NULL || this == FilterConstraint.IS_NOT_NULL
