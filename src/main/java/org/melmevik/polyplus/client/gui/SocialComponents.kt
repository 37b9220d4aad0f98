/*
 * Shared look and building blocks for the social screens. It defines a palette of colours and
 * shapes, a text that defaults to the primary colour at 14 sp, a bordered single-line input with
 * an icon and placeholder, and an icon button with primary and disabled styles. The input and the
 * button share socialControlShape, socialButtonBackground and the border colour, so they match.
 */
package org.melmevik.polyplus.client.gui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Colours are ARGB. This one's alpha is below full, so whatever is behind stays visible, while the
 * colours below are fully opaque.
 */
val socialScrim = Color(0x99000000)
val socialPopupBackground = Color(0xFF1E1F24)
val socialBorderColor = Color(0xFF3A3D46)
val socialTextPrimary = Color(0xFFF2F3F5)
val socialTextSecondary = Color(0xFFA0A4AD)
val socialDangerColor = Color(0xFFF26B6B)
val socialPrimary = Color(0xFF3B82F6)
val socialButtonBackground = Color(0xFF33363F)
val socialPanelShape = RoundedCornerShape(12.dp)
/**
 * Used by both the text field and the button for clipping and for the border.
 */
val socialControlShape = RoundedCornerShape(8.dp)
val socialBorderWidth = 1.dp

@Composable
fun SocialText(
    text: String,
    fontSize: TextUnit = 14.sp,
    fontWeight: FontWeight? = null,
    color: Color = socialTextPrimary,
) {
    // A null fontWeight leaves the weight to the style's default.
    BasicText(text, style = TextStyle(color = color, fontSize = fontSize, fontWeight = fontWeight))
}

/** A single-line field with an icon and a placeholder; Enter calls [onSubmit]. */
@Composable
fun SocialTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    iconAsset: String,
    iconSize: Int,
    onSubmit: () -> Unit,
) {
    // The decoration draws the frame, icon and placeholder, while the editable text itself comes
    // from calling field().
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        textStyle = TextStyle(color = socialTextPrimary, fontSize = 14.sp),
        cursorBrush = SolidColor(socialTextPrimary),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onSubmit() }),
        decorationBox = { field ->
            Row(
                modifier = Modifier
                    .clip(socialControlShape)
                    .background(socialButtonBackground)
                    .border(socialBorderWidth, socialBorderColor, socialControlShape)
                    .padding(10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // iconSize is in dp. With no content description, the icon is decorative.
                Image(painterResource(iconAsset), null, Modifier.size(iconSize.dp))
                Box {
                    // Drawn in the same Box under the input and only while value is empty, so it
                    // disappears at the first typed character.
                    if (value.isEmpty()) SocialText(placeholder, color = socialTextSecondary)
                    // Must be called once, or no editable text appears.
                    field()
                }
            }
        },
    )
}

/** A disabled button is greyed out and ignores clicks. */
@Composable
fun SocialButton(
    label: String,
    iconAsset: String,
    modifier: Modifier = Modifier,
    primary: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // Order matters here. clip comes before background and clickable so both keep the rounded
    // corners, and padding comes last so the padded area still takes clicks. Padding is vertical
    // only; the Arrangement centres the icon and label when the passed modifier makes the row
    // wider than its content.
    Row(
        modifier = modifier
            .alpha(if (enabled) 1f else 0.4f)
            .clip(socialControlShape)
            .background(if (primary) socialPrimary else socialButtonBackground)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Fixed at 16 dp, unlike the text field's configurable icon size.
        Image(painterResource(iconAsset), null, Modifier.size(16.dp))
        SocialText(label, fontWeight = FontWeight.Medium)
    }
}
