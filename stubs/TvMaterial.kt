// Stand-in for androidx.tv:tv-material (androidx.tv.material3), which no registry here serves: only
// the members this app calls, handing on to Compose foundation and material3.
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

class Border(val border: BorderStroke)

class ClickableSurfaceColors(val containerColor: Color, val focusedContainerColor: Color, val pressedContainerColor: Color)

class ClickableSurfaceBorder(val focusedBorder: Border?)

class ClickableSurfaceScale(val focusedScale: Float)

class SurfaceColors(val containerColor: Color)

object ClickableSurfaceDefaults {
    /**
     * The given shape comes straight back. The library's version takes a shape for each state and
     * returns a ClickableSurfaceShape, so here one shape serves the resting, focused and pressed
     * states alike.
     */
    fun shape(shape: Shape) = shape
    fun colors(containerColor: Color, focusedContainerColor: Color, pressedContainerColor: Color = focusedContainerColor) =
        ClickableSurfaceColors(containerColor, focusedContainerColor, pressedContainerColor)
    fun border(focusedBorder: Border? = null) = ClickableSurfaceBorder(focusedBorder)
    fun scale(focusedScale: Float) = ClickableSurfaceScale(focusedScale)
}

object SurfaceDefaults {
    fun colors(containerColor: Color) = SurfaceColors(containerColor)
}

// Focusable; enter or a tap clicks, a long press long-clicks; focus shows the focused colour,
// border and scale.
@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    shape: Shape = RectangleShape,
    colors: ClickableSurfaceColors,
    border: ClickableSurfaceBorder = ClickableSurfaceDefaults.border(),
    scale: ClickableSurfaceScale,
    content: @Composable BoxScope.() -> Unit
) {
    val interactions = remember { MutableInteractionSource() }
    val focused by interactions.collectIsFocusedAsState()
    val pressed by interactions.collectIsPressedAsState()
    val focusedBorder = border.focusedBorder
    // The focused scale stays in force while the surface is pressed. The library's surface has its
    // own pressed scale, which by default equals the resting scale.
    Box(
        modifier
            .graphicsLayer { if (focused) { scaleX = scale.focusedScale; scaleY = scale.focusedScale } }
            .background(if (pressed) colors.pressedContainerColor else if (focused) colors.focusedContainerColor else colors.containerColor, shape)
            .then(if (focused && focusedBorder != null) Modifier.border(focusedBorder.border, shape) else Modifier)
            .clip(shape)
            .combinedClickable(interactionSource = interactions, indication = null, onLongClick = onLongClick, onClick = onClick),
        content = content
    )
}

@Composable
fun Surface(modifier: Modifier, shape: Shape, colors: SurfaceColors, content: @Composable BoxScope.() -> Unit) {
    Box(modifier.background(colors.containerColor, shape).clip(shape), content = content)
}

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified
) = androidx.compose.material3.Text(text, modifier, color, fontSize = fontSize, fontWeight = fontWeight, letterSpacing = letterSpacing)

@Composable
fun Icon(imageVector: ImageVector, contentDescription: String?, modifier: Modifier, tint: Color) =
    androidx.compose.material3.Icon(imageVector, contentDescription, modifier, tint)
