/*
 * Supplies the built-in English text for every UiString the table shows: filter panel buttons and
 * placeholders, constraint names, boolean titles, format-rule editor labels and column menu
 * entries. Callers reach it through the StringProvider interface, so a custom provider can replace
 * it or, as one header test does, answer a few keys itself and forward the rest here.
 */
package ua.obvolor.table.strings

import androidx.compose.runtime.Composable

/**
 * The English labels used when no other [StringProvider] is given.
 */
public object DefaultStrings : StringProvider {
    /**
     * Marked composable to match the interface, so it can only be called during composition; this
     * implementation reads no state and returns fixed text.
     */
    @Composable
    override fun get(uiString: UiString): String =
        when (uiString) {
            // UI tests find the filter buttons by these exact texts, so "Clear" and "Apply" also
            // serve as their test handles.
            UiString.FilterClear -> "Clear"
            UiString.FilterApply -> "Apply"
            UiString.FilterSearchPlaceholder -> "Search"
            UiString.FilterEnterNumberPlaceholder -> "Enter a number"
            UiString.FilterSelectOnePlaceholder -> "Select a value"
            UiString.FilterSelectManyPlaceholder -> "Select values"
            UiString.FilterRangeFromPlaceholder -> "From"
            UiString.FilterRangeToPlaceholder -> "To"
            UiString.FilterRangeIconDescription -> "Range"
            // Boolean filter values appear through these titles; an active-filter chip for EQUALS
            // true reads "B: Equals Yes".
            UiString.BooleanTrueTitle -> "Yes"
            UiString.BooleanFalseTitle -> "No"
            UiString.FilterConstraintEquals -> "Equals"
            UiString.FilterConstraintNotEquals -> "Not equals"
            UiString.FilterConstraintBetween -> "Between"
            UiString.FilterConstraintContains -> "Contains"
            UiString.FilterConstraintIn -> "Is any of"
            UiString.FilterConstraintStartsWith -> "Starts with"
            UiString.FilterConstraintEndsWith -> "Ends with"
            UiString.FilterConstraintNotIn -> "Is none of"
            UiString.FilterConstraintGt -> "Greater than"
            UiString.FilterConstraintGte -> "Greater than or equal to"
            UiString.FilterConstraintLt -> "Less than"
            UiString.FilterConstraintLte -> "Less than or equal to"
            UiString.FilterConstraintIsNull -> "Is empty"
            UiString.FilterConstraintIsNotNull -> "Is not empty"
            UiString.FormatRules -> "Format rules"
            UiString.FormatDesignTab -> "Design"
            UiString.FormatConditionTab -> "Condition"
            UiString.FormatFieldTab -> "Field"
            UiString.FormatVerticalAlignmentTop -> "Top"
            // Vertical and horizontal centering share the label "Center", so the text alone does
            // not tell the two options apart.
            UiString.FormatVerticalAlignmentCenter -> "Center"
            UiString.FormatVerticalAlignmentBottom -> "Bottom"
            UiString.FormatHorizontalAlignmentStart -> "Start"
            UiString.FormatHorizontalAlignmentCenter -> "Center"
            UiString.FormatHorizontalAlignmentEnd -> "End"
            UiString.FormatTextStyleNormal -> "Normal"
            UiString.FormatTextStyleBold -> "Bold"
            UiString.FormatTextStyleItalic -> "Italic"
            UiString.FormatTextStyleUnderline -> "Underline"
            UiString.FormatTextStyleStrikethrough -> "Strikethrough"
            UiString.FormatLabelVerticalAlignment -> "Vertical alignment"
            UiString.FormatLabelHorizontalAlignment -> "Horizontal alignment"
            UiString.FormatLabelTypography -> "Text style"
            UiString.FormatContentColor -> "Text color"
            UiString.FormatBackgroundColor -> "Background color"
            UiString.FormatChooseColor -> "Choose color"
            UiString.FormatResetColor -> "Reset color"
            UiString.FormatAlwaysApply -> "Always applies"
            UiString.ColumnMenuSort -> "Sort"
            UiString.ColumnMenuGroupBy -> "Group by this column"
            UiString.ColumnMenuUngroup -> "Ungroup"
            UiString.ColumnMenuAutoFit -> "Fit width to content"
        }
}
