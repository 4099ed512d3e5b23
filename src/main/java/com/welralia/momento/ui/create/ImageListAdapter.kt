/*
 * Lists the chosen media as 96-pixel thumbnails and lets the user remove or reorder them. Images
 * are circle-cropped and videos center-cropped. A tap asks the presenter to remove the item by
 * position and then animates the removal. onItemMove reorders the adapter's list in place,
 * animates the move and reports the same positions to the presenter.
 */
package com.welralia.momento.ui.create

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.welralia.momento.R
import com.welralia.momento.model.MediaStoreData
import com.welralia.momento.glide.GlideApp
import java.util.Collections

class ImageListAdapter constructor(
    private val context: Context, private val dataset : List<MediaStoreData>, val presenter: CreateContract.CreatePresenter): RecyclerView.Adapter<ImageListAdapter.ImageViewHolder>(){


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageListAdapter.ImageViewHolder {
        return createViewHolderForType(parent, viewType)
    }

    override fun onBindViewHolder(holder: ImageListAdapter.ImageViewHolder, position: Int) {
        bindItem(holder, position)
    }

   private fun createViewHolderForType(parent: ViewGroup, viewType: Int): ImageViewHolder {
       // Unknown view types fall back to a video holder, whereas DiffImageAdapter falls back to an
       // image holder.
       return when (viewType){
           MediaStoreData.MediaType.VIDEO.ordinal ->  {
               val view = LayoutInflater.from(context).inflate(R.layout.image_view, parent, false)
               VideoHolder(view)
           }
           MediaStoreData.MediaType.IMAGE.ordinal -> {
               val view = LayoutInflater.from(context).inflate(R.layout.image_view, parent, false)
               ImageHolder(view)
           }else -> {
               val view = LayoutInflater.from(context).inflate(R.layout.image_view, parent, false)
               VideoHolder(view)
           }

       }

    }


    override fun getItemCount(): Int {
        return dataset.size
    }


    private fun bindItem(holder: ImageViewHolder, position: Int){
        holder.bind(dataset[position])
        holder.itemView.setOnClickListener {
            // Clicks are ignored while holder.adapterPosition is negative.
            if(holder.adapterPosition >=0){
                // The presenter is told first, then the RecyclerView animates the removal at that
                // position.
                presenter.removeItemAt(holder.adapterPosition)
                notifyItemRemoved(holder.adapterPosition)
            }

        }
    }

    override fun getItemViewType(position: Int): Int {
        return dataset[position].type.ordinal
    }

    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Shifts the item one step at a time so the items in between move by one: moving 1 to 3
        // swaps (1,2) then (2,3), turning [a,b,c,d] into [a,c,d,b].
        if (fromPosition < toPosition) {

            for (i in fromPosition until toPosition) {
                Collections.swap(dataset, i, i + 1)
            }
        } else {
            // Moving up the list, for example 3 to 1, swaps (3,2) then (2,1): [a,b,c,d] becomes
            // [a,d,b,c].
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(dataset, i, i - 1)
            }
        }
        // The list is already in its final order here, so both the move animation and the
        // presenter's onItemMoved follow that order.
        notifyItemMoved(fromPosition, toPosition)
        presenter.onItemMoved(fromPosition, toPosition)
        // Returns true in every case, reporting the move as handled.
        return true
    }


    abstract class ImageViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView){
        internal abstract fun bind(image: MediaStoreData)

    }


    class ImageHolder constructor(itemView : View) : ImageViewHolder(itemView){
        private val imageView = itemView.findViewById<ImageView>(R.id.iv_image)!!


        override fun bind(image: MediaStoreData) {
            GlideApp.with(itemView.context)
                    .load(image.uri)
                    .sizeMultiplier(0.5f)
                    .circleCrop()
                    .override(96, 96)
                    .into(imageView)

        }
    }


    class VideoHolder constructor(itemView : View) : ImageViewHolder(itemView){
        private val imageView = itemView.findViewById<ImageView>(R.id.iv_image)!!


        override fun bind(image: MediaStoreData) {
            GlideApp.with(itemView.context)
                    .load(image.uri)
                    .centerCrop()
                    .sizeMultiplier(0.5f)
                    .override(96, 96)
                    .into(imageView)
        }

    }


}
