package com.welralia.momento.ui.gif

import android.graphics.drawable.Drawable
import android.util.Size
import android.view.View
import com.welralia.momento.glide.GlideRequest
import com.welralia.momento.model.CacheKey
import com.welralia.momento.model.MediaSet
import com.welralia.momento.ui.Callback
import org.json.JSONException

/**
 * Pairs the gif screen's presenter and view; GifView implements the view side and creates its own
 * GifPresenter.
 */
interface GifContract {

    interface GifPresenterContract : Callback {

        /**
         * Callers must handle JSONException here.
         */
        @Throws(JSONException::class)
        fun loadIndexes(): List<CacheKey>

        fun release()

        fun showMoment(moment: MediaSet, iconSize: Size)

        fun selectFrame(index: Int)

        fun play()

        fun setPosition(position: Int)

        /**
         * startAt is the first frame and frames is how many frames the range covers.
         */
        fun setRange(startAt: Int, frames: Int)

        fun setCallback(callback: GifPresenter.FrameCallback)

        fun showMomentAnimated(moment: MediaSet, iconSize: Size)
    }

    interface GifViewContract {

        fun showLoading(loading: Boolean)

        val glide: GlideRequest<Drawable>

        val view: View

        fun updateProgress(current: Int, goal: Int)

        fun setThumbnail(uri: String)

        fun loadFrames(thumb: CacheKey, frame: CacheKey)

        fun loadFrame(frame: CacheKey)
    }
}
