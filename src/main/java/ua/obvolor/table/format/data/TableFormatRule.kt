package ua.obvolor.table.format.data

import androidx.compose.runtime.Immutable
import ua.obvolor.table.strings.UiString

/**
 * One conditional-format rule: the [cellStyle] applied to the cells of [columns] in the rows that
 * match [filter].
 *
 * @param E enum of the table's fields
 * @param FILTER the caller's filter type; the dialog edits it through its `filters` function
 * @property id unique id; the dialog keys and reorders the rule list by it
 * @property filter the rule's condition
 * @property columns fields the rule applies to
 * @property cellStyle the style applied
 */
@Immutable
public data class TableFormatRule<E : Enum<E>, FILTER>(
    val id: Long,
    val filter: FILTER,
    val columns: List<E> = emptyList(),
    val cellStyle: TableFormatCellStyle = TableFormatCellStyle(),
)

/**
 * The style a rule applies; null leaves the table's default.
 *
 * @property textStyle text style of the cell
 * @property contentColor content colour as an ARGB int
 * @property backgroundColor background colour as an ARGB int
 * @property vertical vertical alignment of the cell content
 * @property horizontal horizontal alignment of the cell content
 */
@Immutable
public data class TableFormatCellStyle(
    val textStyle: TableFormatTextStyle? = null,
    val contentColor: Int? = null,
    val backgroundColor: Int? = null,
    val vertical: TableFormatVerticalAlignment? = null,
    val horizontal: TableFormatHorizontalAlignment? = null,
)

/**
 * Text style of a formatted cell; [uiString] is its label.
 */
public enum class TableFormatTextStyle(public val uiString: UiString) {
    /**
     * NORMAL is a real choice distinct from a null textStyle, which leaves the table's default.
     * Adding a constant needs its own UiString entry for the label.
     */
    NORMAL(UiString.FormatTextStyleNormal),
    BOLD(UiString.FormatTextStyleBold),
    ITALIC(UiString.FormatTextStyleItalic),
    UNDERLINE(UiString.FormatTextStyleUnderline),
    STRIKETHROUGH(UiString.FormatTextStyleStrikethrough),
}

/**
 * Vertical alignment of a formatted cell's content; [uiString] is its label.
 */
public enum class TableFormatVerticalAlignment(public val uiString: UiString) {
    /**
     * CENTER exists in both alignment enums as separate constants with separate labels.
     */
    TOP(UiString.FormatVerticalAlignmentTop),
    CENTER(UiString.FormatVerticalAlignmentCenter),
    BOTTOM(UiString.FormatVerticalAlignmentBottom),
}

/**
 * Horizontal alignment of a formatted cell's content; [uiString] is its label.
 */
public enum class TableFormatHorizontalAlignment(public val uiString: UiString) {
    /**
     * Each constant carries its own label string, read through uiString.
     */
    START(UiString.FormatHorizontalAlignmentStart),
    CENTER(UiString.FormatHorizontalAlignmentCenter),
    END(UiString.FormatHorizontalAlignmentEnd),
}
