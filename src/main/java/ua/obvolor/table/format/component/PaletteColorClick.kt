/*
 * Click handler that first writes the palette color into the shared state, then selects that color
 * on the picker controller as a user action.
 */
package ua.obvolor.table.format.component

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.github.skydoves.colorpicker.compose.ColorPickerController

class PaletteColorClick(
  private val paletteColor: Color,
  private val controller: ColorPickerController,
  private val colorState: MutableState<Color>,
) : () -> Unit {
  override fun invoke() {
    colorState.value = paletteColor
    controller.selectByColor(paletteColor, fromUser = true)
  }
}
