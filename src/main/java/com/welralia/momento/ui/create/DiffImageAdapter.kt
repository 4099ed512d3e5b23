/*
 * Shows gallery media as square thumbnails in a RecyclerView and sends a tapped item to the
 * presenter's addItem. Each item's MediaType ordinal serves as its view type, which picks an image
 * or a video holder; both inflate the same layout. Each holder builds one Glide request and reuses
 * it for every bind. updateImages swaps in a new list by diffing it against the current one and
 * dispatching only the changes.
 */
package com.welralia.momento.ui.create

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.welralia.momento.R
import com.welralia.momento.model.MediaStoreData
import com.welralia.momento.glide.GlideApp
import com.welralia.momento.glide.GlideRequest
import com.welralia.momento.ui.create.adapter.GalleryDiffCallback

/**
 * updateImages refills this list in place rather than replacing the reference, so the adapter and
 * anyone holding the same list see the new contents.
 */
class DiffImageAdapter constructor(
    private val context: Context,
    val dataset: MutableList<MediaStoreData>,
    val presenter : CreateContract.CreatePresenter) : RecyclerView.Adapter<DiffImageAdapter.BaseThumbnailHolder>(){


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiffImageAdapter.BaseThumbnailHolder {
        return createViewHolderForType(parent, viewType)
    }

    override fun onBindViewHolder(holder: DiffImageAdapter.BaseThumbnailHolder, position: Int) {
        bindItem(holder, position)
    }

   private fun createViewHolderForType(parent: ViewGroup, viewType: Int): BaseThumbnailHolder {
       // Any view type other than IMAGE or VIDEO falls back to an image holder.
       return when (viewType){
           MediaStoreData.MediaType.IMAGE.ordinal -> {
               val view = LayoutInflater.from(context).inflate(R.layout.image_view, parent, false)
               ImageThumbnailHolder(view)
           }
           MediaStoreData.MediaType.VIDEO.ordinal ->  {
               val view = LayoutInflater.from(context).inflate(R.layout.image_view, parent, false)
               VideoThumbnailHolder(view)
           }else -> {
               val view = LayoutInflater.from(context).inflate(R.layout.image_view, parent, false)
               ImageThumbnailHolder(view)
           }

       }

    }


    override fun getItemCount(): Int {
        return dataset.size
    }

    fun updateImages(images: List<MediaStoreData>) {
        // The diff must be computed before dataset is cleared, since it needs the old contents;
        // dispatching only after the refill lets the RecyclerView rebind against the new data.
        val diffResult = DiffUtil.calculateDiff(GalleryDiffCallback(images, dataset))
        dataset.clear()
        dataset.addAll(images)
        diffResult.dispatchUpdatesTo(this)
    }


    private fun bindItem(holder: BaseThumbnailHolder, position: Int){
        holder.bind(dataset[position])
        holder.itemView.setOnClickListener {
            // The holder's current position: updateImages may have moved it since it was bound.
            presenter.addItem(dataset[holder.adapterPosition])
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The enum ordinal doubles as the view type that createViewHolderForType matches on.
        return dataset[position].type.ordinal
    }


    abstract class BaseThumbnailHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView){

        internal abstract fun bind(image: MediaStoreData)

        /**
         * Built once per holder and reused by every bind; only the URI changes between loads.
         */
        val thumbnailRequest: GlideRequest<Drawable> = GlideApp.with(itemView.context)
                .asDrawable()
                .centerCrop()
                .sizeMultiplier(0.5f) // Optimize memory when loading into RecyclerView.ViewHolder
                .apply {
                    // A quarter of the screen width: 1080 px gives 270×270, and with the 0.5 size
                    // multiplier Glide loads at about 135×135.
                    val size = itemView.context.resources.displayMetrics.widthPixels / 4
                    override(size, size)
                }



    }


    class ImageThumbnailHolder constructor(itemView : View) : BaseThumbnailHolder(itemView){


        private val imageView = itemView.findViewById<ImageView>(R.id.iv_image)!!


        override fun bind(image: MediaStoreData) {

            thumbnailRequest
                .load(image.uri)
                .into(imageView)

        }
    }


    class VideoThumbnailHolder constructor(itemView : View) : BaseThumbnailHolder(itemView){


        private val imageView = itemView.findViewById<ImageView>(R.id.iv_image)!!
        private val iconView = itemView.findViewById<ImageView>(R.id.iv_icon)!!


        override fun bind(image: MediaStoreData) {
            // The video icon is set on each bind; ImageThumbnailHolder does not reference iv_icon
            // at all.
            iconView.setImageDrawable(itemView.context.getDrawable(R.drawable.ic_video))

            thumbnailRequest
                .load(image.uri)
                .into(imageView)
        }

    }


}
