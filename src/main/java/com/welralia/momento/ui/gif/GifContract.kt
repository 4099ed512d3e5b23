/*
 * Pairs a presenter with the view it drives to play a moment frame by frame. GifView forwards its
 * public calls to the presenter. The view contract lists what the presenter can call back on:
 * progress, loading state and loading or preloading frames by CacheKey. GifView calls play() once
 * a shown frame's drawable is ready.
 */
package com.welralia.momento.ui.gif

import android.graphics.drawable.Drawable
import android.util.Size
import android.view.View
import com.welralia.momento.glide.GlideRequest
import com.welralia.momento.model.CacheKey
import com.welralia.momento.model.MediaSet
import com.welralia.momento.ui.Callback
import org.json.JSONException

interface GifContract {

    interface GifPresenterContract : Callback {

        /**
         * May throw JSONException, and GifView.getFrames declares it and passes it on unchanged.
         */
        @Throws(JSONException::class)
        fun getFrames(): List<CacheKey>

        fun release()

        fun showMoment(moment: MediaSet, size: Size)

        fun setFrameDelay(delay: Int)

        fun play()

        fun setFrameStyle(style: Int)

        fun setRange(start: Int, end: Int)

        fun setCallback(callback: GifPresenter.FrameCallback)

        fun showMomentAnimated(moment: MediaSet, size: Size)
    }

    interface GifViewContract {

        fun showLoading(loading: Boolean)

        /**
         * In GifView, glide returns the request given to showMoment or showMomentAnimated, and
         * view is the inner ImageView rather than the layout itself.
         */
        val glide: GlideRequest<Drawable>

        val view: View

        fun updateProgress(current: Int, goal: Int)

        fun setThumbnail(uri: String)

        fun showFrame(previous: CacheKey, frame: CacheKey)

        fun preloadFrame(frame: CacheKey)
    }
}
