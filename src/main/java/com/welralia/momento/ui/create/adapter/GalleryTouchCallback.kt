/*
 * Turns on long-press dragging for ImageListAdapter rows and passes each step of a drag to the
 * adapter's onItemMove; swiping is disabled.
 */
package com.welralia.momento.ui.create.adapter

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import com.welralia.momento.ui.create.ImageListAdapter

class GalleryTouchCallback(private val mAdapter: ImageListAdapter) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }


    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }


    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Drag is limited to left and right, so rows move only sideways; the swipe flags are set
        // but have no effect while swiping is disabled.
        val dragFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        val swipeFlags = ItemTouchHelper.START or ItemTouchHelper.END
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Called for each row a dragged item passes over, so the adapter moves it one step at a
        // time; returning true tells ItemTouchHelper the move took place.
        mAdapter.onItemMove(viewHolder.adapterPosition,target.adapterPosition)
        return true
    }


    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        return
    }


    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
    }


}
