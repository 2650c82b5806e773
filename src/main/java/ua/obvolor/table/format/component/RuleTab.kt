/*
 * Defines three tab kinds, each holding the UiString for its label. The ordinals follow the order
 * of declaration.
 */
package ua.obvolor.table.format.component

import ua.obvolor.table.strings.UiString

internal enum class RuleTab(val uiString: UiString) {
    DESIGN(uiString = UiString.FormatDesignTab),
    CONDITION(uiString = UiString.FormatConditionTab),
    FIELD(uiString = UiString.FormatFieldTab),
}
