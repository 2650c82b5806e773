/*
 * Edits how a format rule styles its cells: text style, content color, background color, and
 * vertical and horizontal alignment. Each control reads its current value from the rule's
 * cellStyle. On a pick, it hands onChange a copy of the rule with only that one cellStyle field
 * replaced. The tab keeps no state of its own, so what it shows is always the item passed in on
 * the latest recomposition.
 */
package ua.obvolor.table.format

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import kotlinx.collections.immutable.toImmutableList
import ua.obvolor.table.format.component.FormatColorField
import ua.obvolor.table.format.component.FormatDropdownField
import ua.obvolor.table.format.data.TableFormatHorizontalAlignment
import ua.obvolor.table.format.data.TableFormatRule
import ua.obvolor.table.format.data.TableFormatTextStyle
import ua.obvolor.table.format.data.TableFormatVerticalAlignment
import ua.obvolor.table.format.scrollbar.VerticalScrollbarRenderer
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

/**
 * The caller must feed the rule from onChange back in as item, or a pick will not show. Only the
 * two color fields receive scrollbarRenderer.
 */
@Composable
internal fun <E : Enum<E>, FILTER> FormatDialogDesignTab(
  item: TableFormatRule<E, FILTER>,
  onChange: (TableFormatRule<E, FILTER>) -> Unit,
  strings: StringProvider,
  scrollbarRenderer: VerticalScrollbarRenderer? = null,
) {
  // The column has no scroll of its own, so the parent must give it room or scroll it.
  Column(
    modifier = Modifier.padding(top = 8.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
  ) {

    // The options are all TableFormatTextStyle entries in declaration order, and each is shown
    // through its uiString.
    FormatDropdownField(
      selected = item.cellStyle.textStyle,
      stringFormat = { strings.get(it.uiString) },
      label = { Text(strings.get(UiString.FormatLabelTypography)) },
      items = TableFormatTextStyle.entries.toImmutableList(),
      onSelected = { newStyle ->
        onChange(item.copy(cellStyle = item.cellStyle.copy(textStyle = newStyle)))
      },
      modifier = Modifier.fillMaxWidth(),
    )

    // A null color is passed through as a null contentColor, so clearing the field removes the
    // override instead of storing a color value.
    // Colors are stored in the rule as ARGB integers and converted to Compose colors only for
    // display. A null value stays null, so the field shows no color rather than a default.
    val contentColor = item.cellStyle.contentColor?.toColor()
    // Clearing this field stores a null contentColor, while picking a color stores its ARGB
    // integer.
    FormatColorField(
      color = contentColor,
      label = strings.get(UiString.FormatContentColor),
      onClick = { color ->
        println(color)
        onChange(
          item.copy(
            cellStyle = item.cellStyle.copy(
              contentColor = color?.toArgb(),
            ),
          ),
        )
      },
      modifier = Modifier.fillMaxWidth(),
      strings = strings,
      scrollbarRenderer = scrollbarRenderer,
    )

    val backgroundColor = item.cellStyle.backgroundColor?.toColor()
    // Each copy is built from this composition's item. If both colors change before the caller
    // recomposes, the later copy loses the earlier change.
    FormatColorField(
      color = backgroundColor,
      label = strings.get(UiString.FormatBackgroundColor),
      onClick = { color ->
        onChange(
          item.copy(
            cellStyle = item.cellStyle.copy(
              backgroundColor = color?.toArgb(),
            ),
          ),
        )
      },
      modifier = Modifier.fillMaxWidth(),
      strings = strings,
      scrollbarRenderer = scrollbarRenderer,
    )

    // The alignment fields work like the text style field, over every entry of their enum, and
    // replace only their own cellStyle field.
    FormatDropdownField(
      selected = item.cellStyle.vertical,
      stringFormat = { strings.get(it.uiString) },
      label = { Text(strings.get(UiString.FormatLabelVerticalAlignment)) },
      items = TableFormatVerticalAlignment.entries.toImmutableList(),
      onSelected = { newAlignment ->
        onChange(item.copy(cellStyle = item.cellStyle.copy(vertical = newAlignment)))
      },
      modifier = Modifier.fillMaxWidth(),
    )

    FormatDropdownField(
      selected = item.cellStyle.horizontal,
      stringFormat = { strings.get(it.uiString) },
      label = { Text(strings.get(UiString.FormatLabelHorizontalAlignment)) },
      items = TableFormatHorizontalAlignment.entries.toImmutableList(),
      onSelected = { newAlignment ->
        onChange(item.copy(cellStyle = item.cellStyle.copy(horizontal = newAlignment)))
      },
      modifier = Modifier.fillMaxWidth(),
    )
  }
}
