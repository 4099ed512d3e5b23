/*
 * Shows a media picker: a four-column gallery in a bottom sheet, a horizontal strip of chosen
 * items that can be dragged to reorder, and an animated preview above them. Taps on the arrow, the
 * next button and the premium button go straight to the presenter, which drives the screen back
 * through the CreateView methods. Heights depend on measured views, so they are computed in posted
 * runnables once layout has run, and again whenever the sheet expands or collapses. showThumbnail
 * runs the blocking image load off the main thread and switches back to Main for every view
 * change.
 */
package com.welralia.momento.ui.create

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.support.v7.widget.helper.ItemTouchHelper
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.glide.GlideApp
import com.welralia.momento.glide.GlideRequest
import com.welralia.momento.glide.transform.BlurTransformation
import com.welralia.momento.model.CacheKey
import com.welralia.momento.model.MediaSet
import com.welralia.momento.model.MediaStoreData
import com.welralia.momento.model.VideoMoment
import com.welralia.momento.ui.create.adapter.GalleryTouchCallback
import com.welralia.momento.ui.editor2.Editor2Activity
import com.welralia.momento.ui.gif.GifView
import com.welralia.momento.ui.premium.PremiumDialogFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ExecutionException

class CreateActivity : AppCompatActivity() , CreateContract.CreateView {

    /**
     * Starts empty and is filled later through setGalleryItems.
     */
    lateinit var galleryAdapter: DiffImageAdapter
    /**
     * Replaced wholesale by setChosenItems, so showItemAdded, showItemChanged and moveItem always
     * act on the most recent adapter.
     */
    lateinit var chosenAdapter: ImageListAdapter

    /**
     * Shared base request sized 720 by 576, reused by the thumbnail and moment previews;
     * showPlaceholder clones it before adding its own options.
     */
    lateinit var gifRequest: GlideRequest<Drawable>

    override lateinit var presenter: CreateContract.CreatePresenter

    /**
     * Each view is looked up on first access, so none of them may be touched before setContentView
     * runs in onCreate.
     */
    private val main by lazy { findViewById<CoordinatorLayout>(R.id.main) }
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val cl_preview by lazy { findViewById<ConstraintLayout>(R.id.cl_preview) }
    private val gv_gifview by lazy { findViewById<GifView>(R.id.gv_gifview) }
    private val iv_placeholder by lazy { findViewById<ImageView>(R.id.iv_placeholder) }
    private val pb_loading by lazy { findViewById<ProgressBar>(R.id.pb_loading) }
    private val bottomsheet by lazy { findViewById<LinearLayout>(R.id.bottomsheet) }
    private val ll_layout by lazy { findViewById<LinearLayout>(R.id.ll_layout) }
    private val iv_arrow by lazy { findViewById<ImageView>(R.id.iv_arrow) }
    private val tv_next by lazy { findViewById<TextView>(R.id.tv_next) }
    private val rl_ask_premium by lazy { findViewById<View>(R.id.rl_ask_premium) }
    private val btn_premium by lazy { findViewById<View>(R.id.btn_premium) }
    private val rv_chosen by lazy { findViewById<RecyclerView>(R.id.rv_chosen) }
    private val rv_gallery by lazy { findViewById<RecyclerView>(R.id.rv_gallery) }
    lateinit var behavior: BottomSheetBehavior<LinearLayout>
    private lateinit var touchHelper: ItemTouchHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.create_activity)

        // The presenter must exist before initAdapters, because both adapters take it and the
        // chosen adapter's first items come from presenter.getItems().
        presenter = CreatePresenter(this)

        initGifRequest()
        // Adapters are created here and must precede setupRecyclerViews, which attaches them.
        initAdapters()
        setupBottomSheet()
        setupButtons()
        setupRecyclerViews()

        setLoadingHeight()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, not only on first start.
        presenter.onResult()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.no_move, R.anim.slide_out_down)
    }

    private fun setLoadingHeight() {
        // showThumbnail later positions this view using its height, so the height is fixed here
        // from a dimension.
        gv_gifview.loadingView.layoutParams.height = resources.getDimension(R.dimen.max_load_height).toInt()
    }

    private fun setupRecyclerViews() {
        rv_gallery.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Leaves a 1 px gap on every side of each cell.
                outRect.set(1, 1, 1, 1)

                // Make each cell as tall as a quarter of the screen width
                view.layoutParams?.height = rv_gallery.resources.displayMetrics.widthPixels / 4
            }
        })

        val layoutManager = GridLayoutManager(rv_gallery.context, 4)
        rv_gallery.layoutManager = layoutManager
        rv_gallery.adapter = galleryAdapter

        // RECYCLERVIEW

        rv_chosen.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.set(1, 1, 1, 1)
                // Chosen items are forced square at the small_image dimension.
                view.layoutParams?.height = rv_chosen.resources.getDimension(R.dimen.small_image).toInt()
                view.layoutParams?.width = rv_chosen.resources.getDimension(R.dimen.small_image).toInt()
            }
        })

        val selectedLayoutManager = LinearLayoutManager(rv_chosen.context, LinearLayoutManager.HORIZONTAL, false)
        rv_chosen.layoutManager = selectedLayoutManager
        rv_chosen.adapter = chosenAdapter

        // Before the first layout pass every height is 0, so the gallery height is computed only
        // after the root has been laid out.
        main.post {
            updateGalleryHeight(false)
        }
        // Lets the user drag items in the chosen strip to reorder them.
        touchHelper = ItemTouchHelper(GalleryTouchCallback(chosenAdapter))
        touchHelper.attachToRecyclerView(rv_chosen)
    }

    private fun updateGalleryHeight(expanded: Boolean) {
        // Example: root 2000, toolbar 150, preview 600 and ll_layout 100 give 1150 collapsed and
        // 1750 expanded.
        if(!expanded) {
            // When not expanded, the preview's height is also taken from the gallery's space.
            rv_gallery.layoutParams.height = main.height - toolbar.height - cl_preview.height - ll_layout.height
        } else {
            rv_gallery.layoutParams.height = main.height -  toolbar.height - ll_layout.height
        }
        // requestLayout is needed for the new layoutParams height to take effect.
        rv_gallery.invalidate()
        rv_gallery.requestLayout()
        main.invalidate()
    }

    private fun setupButtons() {
        iv_arrow.setOnClickListener {
            presenter.toggleBottomSheet()
        }
        tv_next.setOnClickListener {
            presenter.importItems()
        }

        btn_premium.setOnClickListener {
            presenter.onPremiumClicked()
        }
    }

    private fun setupBottomSheet() {
        behavior = BottomSheetBehavior.from(bottomsheet)

        // Peek height leaves the gif view visible below the toolbar, while the full sheet height
        // fills everything below the toolbar, so expanding covers the preview.
        gv_gifview.post({
            behavior.setPeekHeight((main.height - toolbar.height) - gv_gifview.height)
            bottomsheet.layoutParams.height = main.height -  toolbar.height
        })

        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Slides the preview up in step with the sheet: an offset of 0.5 moves it up half
                // its height and 1 moves it fully out. A duration of 0 makes it follow the drag at
                // once.
                cl_preview.animate().translationY(-slideOffset * (cl_preview.height)).setDuration(0)
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        // The gallery shrinks back only once the sheet has settled collapsed; it
                        // grows in expandBottomSheet.
                        updateGalleryHeight(false)
                    }
                }
            }
        })
    }

    private fun initAdapters() {
        galleryAdapter = DiffImageAdapter(this, ArrayList(), presenter)
        chosenAdapter = ImageListAdapter(this, presenter.getItems(), presenter)
    }

    private fun initGifRequest() {
        // Both override dimensions come from a width of 720 and a 0.8 ratio, giving 720 by 576.
        gifRequest = GlideApp.with(this)
                .asDrawable()
                .sizeMultiplier(1.0f)
                .override(720, (720 * 0.8).toInt())
    }

    override fun expandBottomSheet() {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        // The arrow icon flips to show which way the next tap will move the sheet.
        iv_arrow.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_more_black_24dp, theme))
        updateGalleryHeight(true)
    }

    override fun collapseBottomSheet() {
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        iv_arrow.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_less_black_24dp, theme))
    }

    override fun showPlaceholder(show: Boolean) {
        if(show) {
            iv_placeholder.visibility = View.VISIBLE
            gv_gifview.loadingView.visibility = View.INVISIBLE
            // Any running animation is stopped before the placeholder image is drawn into the same
            // view.
            gv_gifview.reset()
            gifRequest.
                    clone()
                    .placeholder(R.drawable._placeholder_create_drawablew)
                    .circleCrop()
                    .sizeMultiplier(1.0f)
                    .load(R.drawable._placeholder_create_drawablew)
                    .into(gv_gifview.gifView)

        } else {
            gv_gifview.loadingView.visibility = View.VISIBLE
            iv_placeholder.visibility = View.GONE
        }
    }

    override suspend fun showThumbnail(key: CacheKey) {
        // View changes must happen on Main, but the load below blocks, so it runs on Default.
        withContext(Dispatchers.Main) {
            gv_gifview.showLoading(false)
        }
        withContext(Dispatchers.Default) {
            // submit().get() waits for Glide to finish; only ExecutionException is caught and
            // logged, and any other exception propagates to the caller.
            try {
                val drawable = GlideApp.with(this@CreateActivity)
                        .asDrawable()
                        .circleCrop()
                        .override(720, (720 * 0.8).toInt())
                        .load(key.key())
                        .submit().get()

                val w = drawable.intrinsicWidth
                val h = drawable.intrinsicHeight

                // Arguments go in the order height, then width, matching computeFitSize's
                // parameters.
                val size = computeFitSize(h, w)

                withContext(Dispatchers.Main) {
                    gv_gifview.loadingView.layoutParams.width = size.x
                    // top is the empty margin above the centred image. With a view height 800, fit
                    // height 600 and loading height 50, top is 100 and y is 650, so the loader's
                    // bottom sits at 700, the image's bottom edge.
                    val top = (gv_gifview.height - size.y)/2
                    gv_gifview.loadingView.y = size.y.toFloat() - gv_gifview.loadingView.height + top

                    gifRequest
                            .override(w, h)
                            .transform(BlurTransformation(this@CreateActivity, Size(w, h)))

                    // The loader shows while the blurred request loads into the gif view.
                    gv_gifview.showLoading(true)
                    gifRequest.load(key.key()).into(gv_gifview.gifView)
                }
            } catch(e: ExecutionException) {
                Injector.get().analytics.logError("CreateActivity", "showThumbnail", e)
            }
        }
    }

    // Largest size with the source's aspect ratio that fits into the gif view
    private fun computeFitSize(h: Int, w: Int): Point {
        // Compares cross products instead of dividing ratios. With a view of 1000 by 800 and a
        // source of 1080 by 1920, 864000 is at most 1920000, so the width becomes 450 and the
        // result is 450 by 800. With a source of 1920 by 1080 the height becomes 562 and the
        // result is 1000 by 562. Both h and w must be nonzero, since each is a divisor.
        var height = gv_gifview.height
        var width = gv_gifview.width
        val viewAspectRatio = height * w
        val srcAspectRatio = width * h
        if (viewAspectRatio <= srcAspectRatio) {
            width = viewAspectRatio / h
        } else {
            height = srcAspectRatio / w
        }
        return Point(width, height)
    }

    override fun showLoading(loading: Boolean) {
        if(loading) {
            pb_loading.visibility = View.VISIBLE
        } else {
            pb_loading.visibility = View.GONE
        }
    }

    override fun setChosenItems(chosenItems: List<MediaStoreData>) {
        chosenAdapter = ImageListAdapter(this, chosenItems, presenter)
        // The strip and its drag helper show and move the new adapter's items.
        rv_chosen.adapter = chosenAdapter
        // Detaching the old helper first stops its callback, which refers to the old adapter, from
        // handling drags on the strip.
        touchHelper.attachToRecyclerView(null)
        touchHelper = ItemTouchHelper(GalleryTouchCallback(chosenAdapter))
        touchHelper.attachToRecyclerView(rv_chosen)
    }

    override fun setGalleryItems(mediaItems: List<MediaStoreData>) {
        galleryAdapter.updateImages(mediaItems)
    }

    override fun showItemAdded(position: Int) {
        chosenAdapter.notifyItemInserted(position)
        // Scrolls so the newly inserted item is on screen.
        rv_chosen.scrollToPosition(position)
    }

    override fun showItemChanged(position: Int) {
        chosenAdapter.notifyItemChanged(position)
    }

    override fun moveItem(fromPosition: Int, toPosition: Int) {
        chosenAdapter.onItemMove(fromPosition, toPosition)
    }

    override fun previewVideo(video: VideoMoment) {
        // Uses the same 720 by 576 size as the base request.
        gv_gifview.showMomentAnimated(video, Size(720, (720 * 0.8).toInt()), gifRequest)
    }

    override fun previewMoment(moment: MediaSet) {
        gv_gifview.showMomentAnimated(moment, Size(720, (720 * 0.8).toInt()), gifRequest)
    }

    override fun openEditor(moment: MediaSet) {
        gv_gifview.reset()

        val intent = Intent(this@CreateActivity, Editor2Activity::class.java)
        // The editor receives only the moment's key under "moment_key", not the moment itself.
        intent.putExtra("moment_key", moment.key)
        startActivity(intent)
        overridePendingTransition(R.anim.nav_default_enter_anim, R.anim.nav_default_exit_anim)

        // Finishing means going back from the editor does not return to this screen.
        finish()
    }

    override fun showPremiumDialog() {
        val fragment = PremiumDialogFragment()
        fragment.source = "Library"

        Injector.get().analytics.trackPremiumShown("Library")

        // The presenter is told when the dialog closes so it can update the screen again.
        fragment.setOnDismissListener(DialogInterface.OnDismissListener { presenter.onPremiumDialogDismissed() })
        fragment.show(fragmentManager, "tag")
    }

    override fun setImportEnabled(enabled: Boolean) {
        // When disabled, taps on the next button are ignored and it turns gray; when enabled it
        // turns blue.
        tv_next.isClickable = enabled
        if(enabled) {
            tv_next.setTextColor(resources.getColor(R.color.colorAppBlue))
        } else {
            tv_next.setTextColor(resources.getColor(android.R.color.darker_gray))
        }
    }

    override fun stopGif() {
        gv_gifview.reset()
    }

    override fun showAskPremium(show: Boolean) {
        // Shows or hides the premium prompt row, which holds btn_premium.
        if(show) {
            rl_ask_premium.visibility = View.VISIBLE
        } else {
            rl_ask_premium.visibility = View.GONE
        }
    }
}
