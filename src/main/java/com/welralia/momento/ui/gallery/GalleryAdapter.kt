/*
 * Shows a grid of moments, each cell playing an animated preview through GifView. A tap opens
 * Editor2Activity with the moment's key and logs analytics. A long press asks before deleting or
 * hiding the moment, then removes it from storage and cache. The grid list is then refreshed
 * through updateMoments, which diffs it and refills the shared list in place. The owning fragment
 * supplies the context, strings and activity launches.
 */
package com.welralia.momento.ui.gallery

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.util.Size
import android.view.LayoutInflater
import android.view.ViewGroup
import com.welralia.momento.R
import com.welralia.momento.model.MediaSet
import com.welralia.momento.model.VideoMoment
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.glide.GlideRequest
import com.welralia.momento.ui.editor2.Editor2Activity
import com.welralia.momento.ui.gallery.utils.GalleryDiffCallback

/**
 * The moments list is the live backing store; updateMoments clears and refills this same object
 * rather than replacing it.
 */
class GalleryAdapter(
        private val moments: MutableList<MediaSet>,
        private val size: Size,
        private val glide: GlideRequest<Drawable>,
        private val fragment: Fragment) : RecyclerView.Adapter<GalleryViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.gallery_viewholder, parent, false)
        return GalleryViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        val moment = moments[position]
        // The listener keeps the moment bound here, but reads holder.adapterPosition only when
        // tapped, so the logged position reflects shifts since binding.
        holder.itemView.setOnClickListener {
            val editor2Intent = Intent(fragment.activity, Editor2Activity::class.java)
            editor2Intent.putExtra("moment_key", moment.key)
            trackAnalytics(moment, holder.adapterPosition)
            Injector.get().analytics.trackOpen()
            fragment.startActivity(editor2Intent)
            (fragment.activity as AppCompatActivity).overridePendingTransition(R.anim.slide_in_up, R.anim.no_move)
        }

        holder.itemView.setOnLongClickListener {
            // Looks the moment up again by the current adapter position instead of reusing the one
            // captured at bind time.
            showDeleteDialog(moments[holder.adapterPosition], holder.adapterPosition)
            true
        }
        holder.gifView.showMoment(moment, size, glide)
        // Video moments get a frame delay of 100 and all other sets get 200.
        if (moment is VideoMoment) {
            holder.gifView.setFrameDelay(100)
        } else {
            holder.gifView.setFrameDelay(200)
        }
    }

    override fun getItemCount() = moments.size

    fun updateMoments(newMoments: List<MediaSet>) {
        // The diff is computed while moments still holds the previous entries; clearing first
        // would leave nothing to compare against.
        val result = DiffUtil.calculateDiff(GalleryDiffCallback(newMoments, moments))
        moments.clear()
        moments.addAll(newMoments)
        // Dispatching only after the refill means the list already holds the new content when
        // RecyclerView applies the changes.
        result.dispatchUpdatesTo(this)
    }

    private fun trackAnalytics(moment: MediaSet, position: Int) {
        // Videos are counted by frame keys and other sets by images; for example, a photo set of 3
        // images logs mediaCount 3 and type Photos.
        val mediaCount: Int = if (moment is VideoMoment) moment.framesKeys.size else moment.images.size

        val type: String = if (moment is VideoMoment) "Video" else "Photos"
        // Reads the first image, so a set with no images throws here.
        val dateTaken = moment.images[0].dateTaken

        Injector.get().analytics.logMomentOpen(dateTaken, position, mediaCount, type, "Default")
    }

    fun showDeleteDialog(moment: MediaSet,
                         position: Int) {
        // The label is Delete when the last image's uri differs from the set's key, and Hide when
        // they match; the same string later selects the analytics event.
        val label = if (moment.images.last().uri != moment.key)
            fragment.getString(R.string.delete)
        else
            fragment.getString(R.string.hide)
        AlertDialog.Builder(fragment.context!!)
                .setTitle(label)
                .setMessage(fragment.getString(R.string.hide_message, label.toLowerCase()))
                .setPositiveButton(android.R.string.yes) { _, _ ->
                    Injector.get().momentStorage.remove(moment)
                    Injector.get().momentCache.delete(moment)
                    // Works on a copy so that updateMoments can diff it against the unchanged
                    // backing list.
                    val updateList = moments.toMutableList()
                    updateList.remove(moment)
                    updateMoments(updateList)
                    when (label) {
                        fragment.getString(R.string.delete) -> Injector.get().analytics.logDelete(moment, position)
                        fragment.getString(R.string.hide) -> Injector.get().analytics.logHide(moment, position)
                    }
                }
                .setNegativeButton(android.R.string.no, NoOpClickListener)
                .show()
    }

    /**
     * Listener for the negative button that does nothing; the dialog dismisses itself.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
        }
    }
}
