/*
 * Shows a full-screen dialog where the user positions a bitmap under a circular frame by dragging
 * and pinching, then cuts the matching square out of the source. The crop surface keeps zoom and
 * pan in state and draws the image so its shorter side fills the frame at zoom 1. It clamps both
 * values on every gesture event so the image keeps covering the frame. The frame's measured pixel
 * side is shared by the drawing, the gesture limits and the crop math. Save passes zoom, pan and
 * that side to cropSquare, which maps the on-screen frame back into source pixels, while Cancel,
 * the back button and dialog dismissal all call onCancel.
 */
package com.example.alienglishschool

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlin.math.min

/**
 * Upper bound for the zoom factor applied on top of the cover-fit scale; gestures clamp zoom to
 * the range 1 through this value.
 */
private const val CropMaxZoom = 6f
/**
 * Gap kept between the frame and each edge of the available area; it is subtracted twice, once for
 * each side, when the frame is sized.
 */
private val CropFrameMargin = space32

/** Full-screen crop surface: drag to pan, pinch to zoom within a circular frame. */
@Composable
fun PeyvPhotoCropDialog(
    source: Bitmap,
    onCancel: () -> Unit,
    onConfirm: (Bitmap) -> Unit,
) {
    // Outside taps and system back go to onCancel, so the caller gets the same result as Cancel;
    // usePlatformDefaultWidth = false lets the surface span the full screen width instead of the
    // platform dialog width.
    Dialog(
        onDismissRequest = onCancel,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        CropSurface(source = source, onCancel = onCancel, onConfirm = onConfirm)
    }
}

@Composable
private fun CropSurface(
    source: Bitmap,
    onCancel: () -> Unit,
    onConfirm: (Bitmap) -> Unit,
) {
    // Converted once per source bitmap; zoom and pan use the same key, so a new bitmap restarts at
    // zoom 1 with no offset.
    val bitmap = remember(source) { source.asImageBitmap() }
    var zoom by remember(source) { mutableFloatStateOf(1f) }
    var pan by remember(source) { mutableStateOf(Offset.Zero) }
    // Pixel side of the circular frame, written by onSizeChanged after layout; it stays 0 until
    // the first measurement, and cropSquare then returns the source unchanged.
    var frameSide by remember { mutableFloatStateOf(0f) }

    val srcW = source.width.toFloat()
    val srcH = source.height.toFloat()
    // Clamped to at least 1 so that dividing by the shorter side cannot divide by zero for an
    // empty bitmap.
    val minSide = min(srcW, srcH).coerceAtLeast(1f)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .systemBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = space8),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onCancel, modifier = Modifier.size(peyvMinTouch)) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.back),
                    tint = Color.White,
                )
            }
            Text(
                text = stringResource(R.string.change_photo),
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = space8),
                textAlign = TextAlign.Center,
                style = peyvCardTitleStyle.copy(color = Color.White),
            )
            // Matches the back button's width so that the weighted title is centred on the screen
            // rather than in the space beside the button.
            Spacer(Modifier.width(peyvMinTouch))
        }

        BoxWithConstraints(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // The frame is square and is sized from the smaller of the two available dimensions.
            val cropFrame = minOf(maxWidth, maxHeight) - CropFrameMargin * 2
            // ContentScale.Fit matches the longer source side to the frame and leaves the shorter
            // side short by min/max, so multiplying by max/min makes the shorter side fill the
            // frame instead. Example: a 1000 by 500 bitmap in a 400 px frame fits as 400 by 200,
            // and baseScale 2 draws it at 800 by 400, which covers the circle at zoom 1.
            val baseScale = maxOf(srcW, srcH).coerceAtLeast(1f) / minSide.coerceAtLeast(1f)
            val imageScale = baseScale * zoom

            Box(
                modifier = Modifier
                    .size(cropFrame)
                    .onSizeChanged { frameSide = it.width.toFloat() }
                    .clip(CircleShape)
                    .border(2.dp, Color.White.copy(alpha = 0.85f), CircleShape)
                    .pointerInput(source) {
                        // Runs for each gesture event and reads the zoom and pan state left by
                        // earlier events; pointerInput is keyed on source, so the handler restarts
                        // with the new size values when the bitmap changes.
                        detectTransformGestures { _, panChange, zoomChange, _ ->
                            zoom = (zoom * zoomChange).coerceIn(1f, CropMaxZoom)
                            // Screen pixels per source pixel at the new zoom, the same factor
                            // cropSquare calls scale; at zoom 1 the frame spans exactly the
                            // shorter side.
                            val drawDiameter = frameSide * zoom / minSide
                            // Half of the drawn image's overhang beyond the frame. Example: a 1000
                            // by 500 bitmap in a 400 px frame at zoom 1 gives a factor of 0.8, so
                            // maxPanX is 200 and maxPanY is 0, and only horizontal dragging moves
                            // the image.
                            val maxPanX = ((srcW * drawDiameter - frameSide) / 2f).coerceAtLeast(0f)
                            val maxPanY = ((srcH * drawDiameter - frameSide) / 2f).coerceAtLeast(0f)
                            // The new zoom's limits are also applied to the old pan, so zooming
                            // out pulls the image back to keep the frame covered.
                            pan = Offset(
                                (pan.x + panChange.x).coerceIn(-maxPanX, maxPanX),
                                (pan.y + panChange.y).coerceIn(-maxPanY, maxPanY),
                            )
                        }
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                // graphicsLayer scales about the layer centre by default, so pan is the offset of
                // the image centre from the frame centre, which is what cropSquare assumes.
                Image(
                    bitmap = bitmap,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            scaleX = imageScale
                            scaleY = imageScale
                            translationX = pan.x
                            translationY = pan.y
                        },
                    contentScale = ContentScale.Fit,
                )
            }
        }

        Text(
            text = stringResource(R.string.photo_crop_hint),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = peyvScreenMargin),
            textAlign = TextAlign.Center,
            style = peyvCaptionStyle.copy(color = Color.White.copy(alpha = 0.75f)),
        )

        Spacer(Modifier.height(space16))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = peyvScreenMargin, vertical = space16),
            horizontalArrangement = Arrangement.spacedBy(space12),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = peyvMinTouch)
                    .clip(RoundedCornerShape(peyvPillRadius))
                    .border(peyvHairlineWidth, Color.White.copy(alpha = 0.45f), RoundedCornerShape(peyvPillRadius))
                    .peyvRipple(onClick = onCancel),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.cancel),
                    style = peyvButtonSecondaryStyle.copy(color = Color.White),
                )
            }
            // Save computes the crop from the zoom, pan and frame side current at tap time.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = peyvMinTouch)
                    .clip(RoundedCornerShape(peyvPillRadius))
                    .background(peyvPurple)
                    .peyvRipple(
                        onClick = {
                            onConfirm(
                                cropSquare(
                                    source = source,
                                    frameSide = frameSide,
                                    zoom = zoom,
                                    pan = pan,
                                ),
                            )
                        },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.save),
                    style = peyvButtonStyle.copy(color = peyvOnAccent),
                )
            }
        }
    }
}

/**
 * Maps the on-screen frame back to a square region of the source. The source itself is returned
 * when the frame is unmeasured, when the scale is not positive, or when createBitmap throws.
 */
private fun cropSquare(
    source: Bitmap,
    frameSide: Float,
    zoom: Float,
    pan: Offset,
): Bitmap {
    val srcW = source.width.toFloat()
    val srcH = source.height.toFloat()
    val minSide = min(srcW, srcH).coerceAtLeast(1f)
    if (frameSide <= 0f) return source
    // Same factor as drawDiameter in the gesture handler: screen pixels per source pixel.
    val scale = zoom * frameSide / minSide
    if (scale <= 0f) return source
    // The frame covers frameSide/scale, which is minSide/zoom source pixels, capped at the shorter
    // side.
    val cropSrcSide = (frameSide / scale).coerceAtMost(minSide)
    // The image centre sits at the frame centre plus pan, so the frame's left edge is srcW*scale/2
    // - frameSide/2 - pan.x screen pixels from the image's left edge, and dividing by scale gives
    // source pixels. Example: a 1000 by 500 bitmap, a 400 px frame and scale 0.8 give originX 250
    // for pan.x 0 and originX 0 for pan.x 200. The clamp keeps the square inside the bitmap.
    val originX = ((srcW * scale / 2f - frameSide / 2f - pan.x) / scale)
        .coerceIn(0f, (srcW - cropSrcSide).coerceAtLeast(0f))
    val originY = ((srcH * scale / 2f - frameSide / 2f - pan.y) / scale)
        .coerceIn(0f, (srcH - cropSrcSide).coerceAtLeast(0f))
    // The origin and side are truncated to whole pixels, and the side is at least 1.
    return try {
        Bitmap.createBitmap(
            source,
            originX.toInt(),
            originY.toInt(),
            cropSrcSide.toInt().coerceAtLeast(1),
            cropSrcSide.toInt().coerceAtLeast(1),
        )
    } catch (_: Exception) {
        // Any exception from createBitmap falls back to the uncropped source bitmap.
        source
    }
}
