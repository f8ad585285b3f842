/*
 * Turns a drawable into a PNG file in app storage and returns its uri.
 */
package com.instabug.library.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import com.instabug.library.Instabug
import java.io.File

object BitmapUtils {
    /**
     * Draws [drawable] (a copy, so the shown one keeps its bounds) into a PNG at
     * files/icons/icon_<timestamp>.png and returns its file uri; null without a drawable or an app.
     */
    @JvmStatic
    fun saveDrawableBitmap(drawable: Drawable?, timestamp: Long): Uri? {
        val context = Instabug.getApplicationContext() ?: return null
        // Without a constant state, the given drawable itself is drawn and its bounds change.
        val icon = drawable?.constantState?.newDrawable()?.mutate() ?: drawable ?: return null
        // Drawables without an intrinsic size report -1, which is raised to 1 so createBitmap gets
        // a valid size.
        val bitmap = Bitmap.createBitmap(
            icon.intrinsicWidth.coerceAtLeast(1), icon.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888
        )
        icon.setBounds(0, 0, bitmap.width, bitmap.height)
        icon.draw(Canvas(bitmap))
        // Creates the icons folder if needed; the same timestamp overwrites the earlier file.
        val file = File(File(context.filesDir, "icons").apply { mkdirs() }, "icon_$timestamp.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }
}
