/*
 * Shows a moment frame by frame in one ImageView, with a loading bar and colour adjustments.
 * Playback lives in a GifPresenter built during construction, which receives this view as its
 * contract, and the public methods forward to it. Every frame and thumbnail load clones the Glide
 * request passed to showMoment or showMomentAnimated.
 */
package com.welralia.momento.ui.gif

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.ContentLoadingProgressBar
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.glide.GlideRequest
import com.welralia.momento.model.CacheKey
import com.welralia.momento.model.MediaSet
import org.json.JSONException

class GifView(context: Context, attributeSet: AttributeSet?, defStyle: Int) : ConstraintLayout(context, attributeSet, defStyle), GifContract.GifViewContract {

    /**
     * Init blocks and property initialisers run in declaration order, so this runs before
     * requestTransforms, the matrices and target are assigned; initViews must not use them.
     */
    init {
        initViews()
    }

    lateinit var presenter: GifContract.GifPresenterContract

    lateinit var loadingView: ContentLoadingProgressBar

    constructor(context: Context, attributeSet: AttributeSet) : this(context, attributeSet, 0)

    constructor(context: Context) : this(context, null, 0)

    lateinit var gifView: ImageView

    lateinit var glideRequest: GlideRequest<Drawable>

    var requestTransforms = RequestOptions()

    var filterMatrix: ColorMatrix = Injector.get().filters().newMatrix()
    var contrastMatrix: ColorMatrix = Injector.get().filters().newMatrix()
    var resultMatrix: ColorMatrix = Injector.get().filters().newMatrix()

    /**
     * Inflating with this as root adds the layout's children to this ConstraintLayout, and the
     * presenter exists before any public method can be called.
     */
    private fun initViews() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root = inflater.inflate(R.layout.gif_view, this)
        presenter = GifPresenter(this)
        gifView = root.findViewById(R.id.iv_gif)
        loadingView = root.findViewById(R.id.clp_loading)
    }

    override fun showLoading(loading: Boolean) {
        // Loading dims the image to 0.7 alpha and restarts progress at 0, and finishing restores
        // full opacity.
        if (loading) {
            loadingView.progress = 0
            loadingView.visibility = View.VISIBLE
            gifView.alpha = 0.7f
        } else {
            loadingView.visibility = View.GONE
            gifView.alpha = 1f
        }
    }

    override fun updateProgress(current: Int, goal: Int) {
        // Scaling by 100 gives the animation fine steps; e.g. current 3 and goal 10 set max to
        // 1000 and animate from the present value to 300, or 30%, over 500 ms.
        loadingView.max = goal * 100
        val progressBarAnimation = ObjectAnimator.ofInt(loadingView, "progress", loadingView.progress, current * 100)
        progressBarAnimation.duration = 500
        progressBarAnimation.interpolator = DecelerateInterpolator()
        progressBarAnimation.start()
    }

    /**
     * Throws UninitializedPropertyAccessException unless showMoment or showMomentAnimated has set
     * glideRequest first; the same holds for setThumbnail, preloadFrame and glide.
     */
    override fun showFrame(previous: CacheKey, frame: CacheKey) {
        // Cloning leaves the shared glideRequest unchanged, and the frame goes into target rather
        // than the ImageView, so the presenter hears when it is shown.
        glideRequest
                .clone()
                .apply(requestTransforms)
                .load(frame.key())
                .into(target)
    }

    /**
     * Sets the drawable before calling presenter.play(), so play() runs only after each frame is
     * on screen.
     */
    var target: SimpleTarget<Drawable> = object : SimpleTarget<Drawable>() {
        override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
            gifView.setImageDrawable(drawable)
            presenter.play()
        }
    }

    override fun setThumbnail(uri: String) {
        // sizeMultiplier applies to the 196x196 override, so the thumbnail decodes at about 98x98;
        // it goes straight into the ImageView and never triggers play().
        val stillThumbRequest = glideRequest
                .clone()
                .override(196, 196)
                .load(uri)
                .placeholder(R.drawable._placeholder_drawable)
                .sizeMultiplier(0.5f)
        stillThumbRequest.into(gifView)
    }

    fun showMoment(moment: MediaSet, size: Size, glideRequest: GlideRequest<Drawable>){
        // Set before the presenter call, since the view methods the presenter can reach read
        // glideRequest.
        this.glideRequest = glideRequest
        presenter.showMoment(moment, size)
    }

    fun showMomentAnimated(moment: MediaSet, size: Size, glideRequest: GlideRequest<Drawable>){
        this.glideRequest = glideRequest
        presenter.showMomentAnimated(moment, size)
    }

    fun reset() {
        presenter.release()
    }

    fun setFrameDelay(delay: Int) {
        presenter.setFrameDelay(delay)
    }

    fun setFrameStyle(style: Int) {
        presenter.setFrameStyle(style)
    }

    override val glide: GlideRequest<Drawable>
        get() = glideRequest

    override val view: View
        get() = gifView

    @Throws(JSONException::class)
    fun getFrames(): List<CacheKey> {
        return presenter.getFrames()
    }

    fun setGifCallback(callback: GifPresenter.FrameCallback) {
        presenter.setCallback(callback)
    }

    fun setRange(start: Int, end: Int) {
        presenter.setRange(start, end)
    }

    override fun preloadFrame(frame: CacheKey) {
        // Same request as showFrame, but preload() only fills Glide's cache.
        glideRequest
                .clone()
                .load(frame.key())
                .apply(requestTransforms)
                .preload()
    }

    fun applyContrast(contrast: Float, brightness: Int) {
        // Scales R, G and B by contrast and adds brightness, leaving alpha as is; e.g. contrast
        // 1.5 and brightness 10 turn a channel value of 100 into 160, with results pinned to
        // 0..255.
        val contrastColorMatrix = ColorMatrix(floatArrayOf(
                contrast, 0f, 0f, 0f, brightness.toFloat(),
                0f, contrast, 0f, 0f, brightness.toFloat(),
                0f, 0f, contrast, 0f, brightness.toFloat(),
                0f, 0f, 0f, 1f, 0f
        ))
        // Stored as copies so the matrices share no array, and contrastMatrix lets setFilters
        // rebuild the result.
        contrastMatrix = ColorMatrix(contrastColorMatrix.array)
        resultMatrix = ColorMatrix(contrastColorMatrix.array)
        resultMatrix.postConcat(filterMatrix)
        val filter = ColorMatrixColorFilter(resultMatrix)
        gifView.colorFilter = filter
    }

    fun setFilters(matrix: ColorMatrix) {
        // Copied so later changes to the caller's matrix have no effect; rebuilding from the
        // stored contrast lets the two settings change in any order.
        filterMatrix = ColorMatrix(matrix.array)
        resultMatrix = ColorMatrix(contrastMatrix.array)
        // As in applyContrast: the stored contrast is applied first, then the filter.
        resultMatrix.postConcat(filterMatrix)
        val filter = ColorMatrixColorFilter(resultMatrix)
        gifView.colorFilter = filter
    }

}
