package ua.obvolor.table.format.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.github.skydoves.colorpicker.compose.ColorPickerController
import ua.obvolor.table.format.toColor

private class ColorPickerItemContent(
    private val items: List<ColorPalette>,
    private val controller: ColorPickerController,
    private val colorState: MutableState<Color>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val color = item.value.toColor()
        // Selection is by exact color equality, so a picked color only highlights a swatch when it
        // matches one of these values precisely.
        val isSelected = colorState.value == color
        val border =
            if (isSelected) {
                // The border is applied after clipping to the same shape, so the outline follows
                // the rounded corners.
                Modifier.border(
                    BorderStroke(2.dp, MaterialTheme.colorScheme.primary),
                    shape = MaterialTheme.shapes.large
                )
            } else {
                Modifier
            }

        Spacer(
            modifier = Modifier
                .size(40.dp)
                .clip(MaterialTheme.shapes.large)
                .then(border)
                .background(color)
                .clickable {
                    // Updating the state first makes the swatch border move right away; the
                    // controller call then keeps the picker in step with the same color.
                    colorState.value = color
                    controller.selectByColor(color, true)
                }
        )

        // Trailing gap gives the spacing between swatches in the row.
        Spacer(Modifier.width(4.dp))
    }
}
