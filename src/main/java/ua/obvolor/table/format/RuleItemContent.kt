package ua.obvolor.table.format

import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import ua.obvolor.table.format.data.FormatDialogSettings
import ua.obvolor.table.format.data.TableFormatRule
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

/**
 * Rule item content component for the format dialog list.
 *
 * Displays a single formatting rule with:
 * - Headline containing filters and column information
 * - Overline showing illustrated style features (typography, alignment, colors)
 * - Supporting content listing targeted columns
 * - Leading content for the rule
 * - Trailing drag indicator for reordering
 *
 * Visual highlighting changes when the item is being copied and uses
 * conditional styling based on configured colors.
 * Pressing the drag indicator highlights the item the same way.
 *
 * @property item The rule to display
 * @property index Position in the list
 * @property settings Dialog color configuration for highlighting
 * @property strings UI strings for labels and descriptions
 * @property getTitle Function to retrieve display titles for column enums
 * @property itemCopyIndex Index of the item being copied, for visual feedback
 * @property filters Function returning the filter items of a rule, shown as the headline
 * @property rulesState Current list of all rules
 * @property onRulesChanged Callback when rules are modified by dialogs
 * @property draggedItemIndex State holding index of currently dragged item
 */
internal class RuleItemContent<E : Enum<E>, FILTER>(
    private val item: TableFormatRule<E, FILTER>,
    private val index: Int,
    private val settings: FormatDialogSettings,
    private val strings: StringProvider,
    private val getTitle: @Composable (E) -> String,
    private val itemCopyIndex: Int?,
    private val filters: (TableFormatRule<E, FILTER>, (TableFormatRule<E, FILTER>) -> Unit) -> List<FormatFilterData<E>>,
    private val rulesState: MutableState<List<TableFormatRule<E, FILTER>>>,
    private val onRulesChanged: (ImmutableList<TableFormatRule<E, FILTER>>) -> Unit,
    private val draggedItemIndex: MutableState<Int?>,
) {
    @Composable
    operator fun invoke() {
        val rule = item
        // Labels are collected in a fixed order: typography, vertical, horizontal, background,
        // content colour; only properties the rule actually sets are listed.
        val illustratedStyle =
            buildList {
                if (rule.cellStyle.textStyle != null) {
                    add(strings.get(UiString.FormatLabelTypography))
                }
                if (rule.cellStyle.vertical != null) {
                    add(strings.get(UiString.FormatLabelVerticalAlignment))
                }
                if (rule.cellStyle.horizontal != null) {
                    add(strings.get(UiString.FormatLabelHorizontalAlignment))
                }
                if (rule.cellStyle.backgroundColor != null) {
                    add(strings.get(UiString.FormatBackgroundColor))
                }
                if (rule.cellStyle.contentColor != null) {
                    add(strings.get(UiString.FormatContentColor))
                }
            }

        // With no styled property the overline slot gets null and ListItem omits it instead of
        // showing an empty line.
        val overlineContent = illustratedStyle.takeIf { it.isNotEmpty() }?.let { OverlineContent(it) }

        // Same for columns: a rule with no columns passes null and the supporting line is hidden.
        val supportingContent =
            item.columns
                .map { getTitle(it) }
                .takeIf { it.isNotEmpty() }
                ?.let { SupportingContent(it) }

        // Copy highlight takes priority over the rule's own background, so the row being copied
        // stays visible even when its rule sets a colour.
        val containerColor =
            if (index == itemCopyIndex || index == draggedItemIndex.value) {
                ListItemDefaults.colors(
                    containerColor =
                        settings.copiedItemHighlightColor.let { color ->
                            if (color == Color.Unspecified) {
                                // Color.Unspecified in settings means no highlight colour was
                                // configured, so the theme's tertiaryContainer is used instead.
                                MaterialTheme.colorScheme.tertiaryContainer
                            } else {
                                settings.copiedItemHighlightColor
                            }
                        },
                )
            } else if (item.cellStyle.backgroundColor != null) {
                // The row previews the rule's own background colour.
                val backgroundColor = item.cellStyle.backgroundColor.toColor()
                // Overline, supporting and icon colours follow a contrast colour so text stays
                // readable on that background; headline colour keeps the default.
                val contentColor = backgroundColor.contrastColor()
                ListItemDefaults.colors(
                    containerColor = backgroundColor,
                    overlineColor = contentColor,
                    supportingColor = contentColor,
                    leadingIconColor = contentColor,
                    trailingIconColor = contentColor,
                )
            } else {
                // Rows with neither a copy highlight nor a background use the default list item
                // colours.
                ListItemDefaults.colors()
            }

        // The trailing drag icon gets the shared rulesState and draggedItemIndex so reordering
        // changes the whole list, not just this row.
        ListItem(
            headlineContent = HeadlineContent(
                rule = item,
                getTitle = getTitle,
                filters = filters,
                strings = strings,
            ),
            overlineContent = overlineContent,
            supportingContent = supportingContent,
            leadingContent = LeadingContent(
                rule = item,
                rulesState = rulesState,
                onRulesChanged = onRulesChanged,
            ),
            trailingContent = {
                DragIndicatorIcon(
                    rulesState = rulesState,
                    item = item,
                    draggedItemIndex = draggedItemIndex,
                )()
            },
            colors = containerColor,
        )
    }
}

/**
 * Headline of a rule row: the rule's title built from its active filters.
 */
internal fun <E : Enum<E>, FILTER> HeadlineContent(
    rule: TableFormatRule<E, FILTER>,
    getTitle: @Composable (E) -> String,
    filters: (TableFormatRule<E, FILTER>, (TableFormatRule<E, FILTER>) -> Unit) -> List<FormatFilterData<E>>,
    strings: StringProvider,
): @Composable () -> Unit = {
    Text(buildRuleTitle(rule, getTitle, filters, strings))
}

/**
 * Leading control of a rule row: a delete button that removes [rule] from the list and reports
 * the new list through [onRulesChanged].
 */
internal fun <E : Enum<E>, FILTER> LeadingContent(
    rule: TableFormatRule<E, FILTER>,
    rulesState: MutableState<List<TableFormatRule<E, FILTER>>>,
    onRulesChanged: (ImmutableList<TableFormatRule<E, FILTER>>) -> Unit,
): @Composable () -> Unit = {
    IconButton(
        onClick = {
            val rules = (rulesState.value - rule).toImmutableList()
            rulesState.value = rules
            onRulesChanged(rules)
        },
        content = deleteIcon,
    )
}

/**
 * Overline of a rule row: the labels of the styled properties.
 */
internal fun OverlineContent(labels: List<String>): @Composable () -> Unit = {
    Text(labels.joinToString(separator = " • "))
}

/**
 * Supporting line of a rule row: the titles of the rule's columns.
 */
internal fun SupportingContent(titles: List<String>): @Composable () -> Unit = {
    Text(titles.joinToString(separator = ", "))
}
