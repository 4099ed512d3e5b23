/*
 * A Glide transformation that first fits a frame into the requested output box. If the result
 * already matches the target size within 5 pixels, it is returned as is. Otherwise it is drawn
 * centered on a blurred, center-cropped copy of the input that fills the target size. The blur
 * runs through RenderScript's intrinsic blur, and the disk cache key depends only on the target
 * size.
 */
package com.welralia.momento.glide.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.Size
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

class BlurTransformation(context: Context, private val size: Size) : BitmapTransformation() {

    /**
     * Created once per transformation instance and reused by every transform call.
     */
    private var renderScript: RenderScript = RenderScript.create(context)

    // A frame that already fits the target size is used as it is; otherwise it is drawn
    // centered over a blurred copy that fills the target size.
    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {

        val image = TransformationUtils.fitCenter(pool, toTransform, outWidth, outHeight)
        // With a size of 1080x1920, a fitted image of 1078x1920 passes both ranges and is
        // returned, while one of 1080x608 goes on to the blur.
        if(image.width in (size.width - 5)..(size.width + 5) &&
            image.height in (size.height - 5)..(size.height + 5)) {
            return image
        }

        // The blur writes its result back into this mutable ARGB_8888 copy, which leaves the input
        // bitmap unchanged and matches the U8_4 element the script uses.
        val blurInput = toTransform.copy(Bitmap.Config.ARGB_8888, true)
        val tmpIn = Allocation.createFromBitmap(renderScript, blurInput, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED)
        val tmpOut = Allocation.createTyped(renderScript, tmpIn.type)

        val script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
        script.setInput(tmpIn)
        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        script.setRadius(25f)
        script.forEach(tmpOut)
        tmpOut.copyTo(blurInput)
        // Destroying the allocations and the script frees their RenderScript resources before the
        // method returns.
        tmpIn.destroy()
        tmpOut.destroy()
        script.destroy()

        val blurredBitmap = TransformationUtils.centerCrop(pool,blurInput, size.width, size.height)
        return overlay(blurredBitmap, image)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        val string = "blur transformation ${size.width}x${size.height}"
        messageDigest.update(string.toByteArray())
    }

    private fun overlay(background: Bitmap, frame: Bitmap) : Bitmap{
        val bmOverlay = Bitmap.createBitmap(background.width, background.height, background.config)
        val canvas = Canvas(bmOverlay)
        canvas.drawBitmap(background, Matrix(), null)
        // The offsets center the frame: for a 1080x1920 background and a 1080x608 frame, x is 540
        // - 540 = 0 and y is 960 - 304 = 656.
        canvas.drawBitmap(frame, background.width.div(2f) - frame.width.div(2), background.height.div(2f) - frame.height.div(2), Paint())
        return bmOverlay
    }
}
