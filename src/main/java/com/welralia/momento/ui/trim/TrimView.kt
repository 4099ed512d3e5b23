package com.welralia.momento.ui.trim

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.welralia.momento.model.MediaSet
import com.welralia.momento.ui.trim.rangeBar.RangeSlider

/**
 * A row of the moment's frames, evenly spaced, under the RangeSlider that picks the trim range.
 */
class TrimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val thumbs = LinearLayout(context)
    val rangeBar = RangeSlider(context)

    init {
        addView(thumbs, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(rangeBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Shows up to eight of the moment's frames, the first one first. */
    fun setThumbs(moment: MediaSet) {
        val keys = moment.getCacheKeys()
        val count = minOf(keys.size, 8)
        thumbs.removeAllViews()
        for (i in 0 until count) {
            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            thumbs.addView(image, LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            Glide.with(this).load(keys[i * keys.size / count].key()).into(image)
        }
    }

    fun setTickCount(count: Int) {
        rangeBar.setTickCount(count)
    }
}
