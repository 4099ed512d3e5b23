/*
 * Holds one gallery cell and looks up its GifView once, for binding and recycling to reuse.
 */
package com.welralia.momento.ui.gallery

import android.support.v7.widget.RecyclerView
import android.view.View
import com.welralia.momento.R
import com.welralia.momento.ui.gif.GifView

class GalleryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val gifView: GifView = itemView.findViewById(R.id.gif_view)
}
