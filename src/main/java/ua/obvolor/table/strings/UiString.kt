/*
 * Declares a closed set of singleton keys, one for each piece of user-facing text used by the
 * table's filter controls, constraint labels, formatting panel and column menu. The keys hold no
 * text themselves, so turning a key into displayed words is done by code that matches on the key.
 */
package ua.obvolor.table.strings

/**
 * Every subtype is an object, so keys are compared by identity. Because the class is sealed, a
 * when over UiString can list every key with no else branch, and adding a key makes each such when
 * fail to compile until the new key is handled.
 */
sealed class UiString {
    // ── Filter controls ─────────────────────────────────────────────────────
    object FilterClear : UiString()
    object FilterApply : UiString()
    object FilterSearchPlaceholder : UiString()
    /**
     * Each input kind (number, single choice, multiple choice, range ends) has its own placeholder
     * key, so each can be worded separately.
     */
    object FilterEnterNumberPlaceholder : UiString()
    object FilterSelectOnePlaceholder : UiString()
    object FilterSelectManyPlaceholder : UiString()
    object FilterRangeFromPlaceholder : UiString()
    object FilterRangeToPlaceholder : UiString()
    object FilterRangeIconDescription : UiString()
    object BooleanTrueTitle : UiString()
    object BooleanFalseTitle : UiString()

    // ── Filter constraint labels ─────────────────────────────────────────────
    object FilterConstraintEquals : UiString()
    object FilterConstraintNotEquals : UiString()
    object FilterConstraintBetween : UiString()
    object FilterConstraintContains : UiString()
    object FilterConstraintIn : UiString()
    object FilterConstraintStartsWith : UiString()
    object FilterConstraintEndsWith : UiString()
    object FilterConstraintNotIn : UiString()
    object FilterConstraintGt : UiString()
    object FilterConstraintGte : UiString()
    object FilterConstraintLt : UiString()
    object FilterConstraintLte : UiString()
    object FilterConstraintIsNull : UiString()
    object FilterConstraintIsNotNull : UiString()

    // ── Formatting section labels ─────────────────────────────────────────────
    object FormatRules : UiString()
    object FormatDesignTab : UiString()
    object FormatConditionTab : UiString()
    object FormatFieldTab : UiString()
    /**
     * The alignment and text style options each have their own key rather than one key with an
     * argument.
     */
    object FormatVerticalAlignmentTop : UiString()
    object FormatVerticalAlignmentCenter : UiString()
    object FormatVerticalAlignmentBottom : UiString()
    object FormatHorizontalAlignmentStart : UiString()
    object FormatHorizontalAlignmentCenter : UiString()
    object FormatHorizontalAlignmentEnd : UiString()
    object FormatTextStyleNormal : UiString()
    object FormatTextStyleBold : UiString()
    object FormatTextStyleItalic : UiString()
    object FormatTextStyleUnderline : UiString()
    object FormatTextStyleStrikethrough : UiString()
    object FormatLabelVerticalAlignment : UiString()
    object FormatLabelHorizontalAlignment : UiString()
    object FormatLabelTypography : UiString()
    object FormatContentColor : UiString()
    object FormatBackgroundColor : UiString()
    object FormatChooseColor : UiString()
    object FormatResetColor : UiString()
    object FormatAlwaysApply : UiString()

    // ── Column menu ──────────────────────────────────────────────────────────
    object ColumnMenuSort : UiString()
    object ColumnMenuGroupBy : UiString()
    object ColumnMenuUngroup : UiString()
    object ColumnMenuAutoFit : UiString()
}
