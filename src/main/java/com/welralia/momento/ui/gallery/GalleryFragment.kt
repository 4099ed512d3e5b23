/*
 * Hosts a four-column grid of moments, built once in onCreateView and refreshed on every onResume.
 * onCreateView sizes square cells from the screen width, prepares a shared Glide request and
 * creates the adapter. It also installs spacing and recycling hooks on the RecyclerView. onResume
 * loads moments from the repository, hides the progress bar, shows the empty message only when
 * nothing was found, and passes the list to the adapter for diffing.
 */
package com.welralia.momento.ui.gallery

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.MemoryCategory
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.welralia.momento.R
import com.welralia.momento.model.MediaSet
import com.welralia.momento.repository.MomentoRepository
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.glide.GlideApp
import com.welralia.momento.glide.GlideRequest
import com.welralia.momento.ui.gallery.utils.NpaGridLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GalleryFragment : Fragment() {

    val repository: MomentoRepository = Injector.get().repository

    private lateinit var galleryAdapter: GalleryAdapter
    /**
     * Starts empty; onResume later replaces it with a fresh list, while the adapter keeps the list
     * it was created with and gets new content only through updateMoments.
     */
    private var moments = mutableListOf<MediaSet>()
    private lateinit var imageSize: Size
    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingProgressBar: ProgressBar
    lateinit var noMomentsMsg: TextView
    lateinit var glideRequest: GlideRequest<Drawable>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.gallery_fragment, container, false)
        // A quarter of the screen width, e.g. 1080 pixels wide gives 270x270 cells, matching the
        // span count of 4 below.
        val cellSize = resources.displayMetrics.widthPixels / 4
        imageSize = Size(cellSize, cellSize)

        // One request is shared by every cell; each load decodes to at most 196 by 196 and is
        // center-cropped, whatever the cell size.
        glideRequest = GlideApp.with(Injector.get().application)
                .asDrawable()
                .centerCrop()
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .override(196, 196)
        GlideApp.get(context!!).setMemoryCategory(MemoryCategory.HIGH)
        noMomentsMsg = view.findViewById(R.id.tv_no_moments)
        galleryAdapter = GalleryAdapter(moments, imageSize, glideRequest, this)
        loadingProgressBar = view.findViewById(R.id.pb_loading)
        recyclerView = view.findViewById<RecyclerView>(R.id.rv_preview).apply {
            layoutManager = NpaGridLayoutManager(context, 4)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View,
                                            parent: RecyclerView,
                                            state: RecyclerView.State) {
                    // Adds a one-pixel gap on each side and forces each cell's height to the
                    // computed cell height, keeping cells square with the quarter-width columns.
                    outRect.set(1, 1, 1, 1)
                    val layoutParams = view.layoutParams
                    if (layoutParams != null) {
                        layoutParams.height = imageSize.height
                    }
                }
            })
            setRecyclerListener(object : RecyclerView.RecyclerListener {
                override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
                    if (holder is GalleryViewHolder) {
                        // Clears Glide loads on both the view and the GifView target, then resets
                        // the GifView, so a reused cell does not carry the previous moment's
                        // images.
                        GlideApp.with(this@GalleryFragment).clear(holder.gifView.gifView)
                        GlideApp.with(this@GalleryFragment).clear(holder.gifView.target)
                        holder.gifView.reset()
                    }
                }
            })
            adapter = galleryAdapter
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the grid picks up storage changes made while the fragment
        // was away.
        GlobalScope.launch(Dispatchers.Main) {
            val momentsByKey = repository.loadMoments()
            // Builds the list from the map's values, so grid order follows the map's iteration
            // order.
            moments = momentsByKey.values.toMutableList()
            Injector.get().analytics.logMomentCount(moments.size)
            withContext(Dispatchers.Main) {
                // The progress bar is hidden in both branches; only the empty message depends on
                // the count.
                if (moments.isEmpty()) {
                    noMomentsMsg.visibility = View.VISIBLE
                    loadingProgressBar.visibility = View.GONE
                } else {
                    noMomentsMsg.visibility = View.GONE
                    loadingProgressBar.visibility = View.GONE
                }
                galleryAdapter.updateMoments(moments)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
