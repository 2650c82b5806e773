/*
 * Draws one 40dp rounded swatch for a palette entry, followed by a 4dp gap. The swatch gets a
 * primary-color outline when its color equals the shared color state. Tapping it runs
 * PaletteColorClick, which updates both that state and the picker controller.
 */
package ua.obvolor.table.format.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.github.skydoves.colorpicker.compose.ColorPickerController
import ua.obvolor.table.format.toColor

@Composable
internal fun ColorPaletteItem(
  items: List<Any?>,
  index: Int,
  controller: ColorPickerController,
  colorState: MutableState<Color>,
) {
  // The index must be within items, and the entry there must be a ColorPalette; otherwise the cast
  // throws.
  val palette = items[index] as ColorPalette
  val c = palette.value.toColor()
  // Only exact Color equality with the converted value marks this swatch as selected.
  val isSelected = colorState.value == c
  Spacer(
    modifier = Modifier
      .size(size = 40.dp)
      .clip(shape = MaterialTheme.shapes.large)
      .then(
        if (isSelected) {
          Modifier.border(
            border = BorderStroke(
              width = 2.dp,
              color = MaterialTheme.colorScheme.primary,
            ),
            shape = MaterialTheme.shapes.large,
          )
        } else {
          Modifier
        },
      )
      .background(color = c)
      .clickable(
        onClick = remember(c, controller) {
          // The handler is keyed on color and controller only, so the colorState captured first
          // stays in use until one of those keys changes.
          PaletteColorClick(
            paletteColor = c,
            controller = controller,
            colorState = colorState,
          )
        },
      ),
  )
  // The trailing gap spaces this swatch from the next one in the row.
  Spacer(
    modifier = Modifier
      .width(width = 4.dp),
  )
}
