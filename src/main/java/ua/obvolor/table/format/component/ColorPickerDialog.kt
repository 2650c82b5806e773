/*
 * Shows a colour dialog whose HSV wheel, brightness slider and palette row share one picker
 * controller. A separate state holds the colour that will be reported. The wheel writes that state
 * only for the user's own moves, and each palette item gets both the controller and the state.
 * Confirm reports the held colour and reset reports Color.Unspecified. Neither closes the dialog
 * by itself, since only onDismissRequest calls onDismiss. The content scrolls vertically, with an
 * optional scrollbar over it.
 */
package ua.obvolor.table.format.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.github.skydoves.colorpicker.compose.BrightnessSlider
import com.github.skydoves.colorpicker.compose.HsvColorPicker
import com.github.skydoves.colorpicker.compose.rememberColorPickerController
import ua.obvolor.table.format.scrollbar.VerticalScrollbarRenderer
import ua.obvolor.table.format.scrollbar.VerticalScrollbarState
import ua.obvolor.table.strings.StringProvider
import ua.obvolor.table.strings.UiString

/**
 * Dialog that picks a colour from the [ColorPalette] swatches or the colour picker.
 *
 * The check button reports the picked colour through [onColorSelected]; the reset button reports
 * [Color.Unspecified]. [color] may be [Color.Unspecified] for none.
 */
@Composable
internal fun ColorPickerDialog(
    color: Color,
    onDismiss: () -> Unit,
    onColorSelected: (Color) -> Unit,
    strings: StringProvider,
    scrollbarRenderer: VerticalScrollbarRenderer? = null,
) {
    // The same controller goes to the wheel, the slider and every palette item, so they all act on
    // one colour selection.
    val controller = rememberColorPickerController()
    // Shared by the picker and the swatches; the swatch matching it is drawn with a border.
    val colorState = remember { mutableStateOf(color) }
    // The palette is remembered once, so the list is not rebuilt on recomposition. Its order is
    // the order of ColorPalette's entries.
    val palette = remember { ColorPalette.entries.toList() }
    // The scrolling Column and the scrollbar share this state, so the thumb follows the content.
    val scrollState = rememberScrollState()

    // Tapping outside or pressing back only calls onDismiss, and no colour is reported.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            IconButton(
                onClick = { onColorSelected(colorState.value) },
                content = ComposableSingletonsColorPickerDialog.`lambda-1`,
            )
        },
        dismissButton = {
            TextButton(onClick = { onColorSelected(Color.Unspecified) }) {
                Text(strings.get(UiString.FormatResetColor))
            }
        },
        title = { Text(strings.get(UiString.FormatChooseColor)) },
        text = {
            Box {
                // The column scrolls so that the 240 dp wheel, the 32 dp slider and the palette
                // row stay reachable when the dialog is shorter than they are. The parts are
                // spaced 8 dp apart.
                Column(
                    modifier = Modifier.verticalScroll(scrollState),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // When color is Unspecified, initialColor is null and colorState still holds
                    // Unspecified. In that case, confirming before any user move reports
                    // Unspecified, just like reset.
                    HsvColorPicker(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(240.dp),
                        controller = controller,
                        // The picker also reports its own initial colour; only the user's moves
                        // replace the picked colour.
                        onColorChanged = { if (it.fromUser) colorState.value = it.color },
                        initialColor = color.takeIf { it != Color.Unspecified },
                    )
                    BrightnessSlider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(32.dp),
                        controller = controller,
                    )
                    LazyRow {
                        // Items have no keys, and each draws the palette entry at its index. The
                        // content type comes from ContentTypeAt with NullItemKey.
                        items(
                            count = palette.size,
                            contentType = ContentTypeAt(NullItemKey, palette),
                        ) { index ->
                            ColorPaletteItem(palette, index, controller, colorState)
                        }
                    }
                }
                // The scrollbar is layered over the Column at the top end, at full height, and
                // reads the same scroll state. It is left out when no renderer is given.
                scrollbarRenderer?.Render(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .fillMaxHeight(),
                    state = VerticalScrollbarState.Scroll(scrollState),
                )
            }
        },
    )
}
