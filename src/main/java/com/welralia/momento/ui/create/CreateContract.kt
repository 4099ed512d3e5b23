package com.welralia.momento.ui.create

import com.welralia.momento.model.CacheKey
import com.welralia.momento.model.MediaSet
import com.welralia.momento.model.MediaStoreData
import com.welralia.momento.model.VideoMoment
import com.welralia.momento.ui.Callback

interface CreateContract {

    interface CreatePresenter: Callback {
        fun showItem(item: MediaStoreData)

        /**
         * ImageListAdapter passes a holder position here, while DiffImageAdapter passes the item
         * itself to showItem.
         */
        fun showItemAt(position :Int)

        /**
         * Called after ImageListAdapter has already swapped its list and notified the move.
         */
        fun showItemMoved(fromPosition: Int, toPosition: Int)

        fun showEmpty()

        fun hideEmpty()

        fun showLoading()

        fun hideLoading()

        fun getItems() : List<MediaStoreData>

    }

     interface CreateView{

        var presenter: CreatePresenter

        /**
         * A suspend function, so callers must invoke it from a coroutine.
         */
        suspend fun fetchItems(cacheKey: CacheKey)

        fun moveItem(fromPosition: Int, position: Int)

         fun selectItem(item: MediaSet)
         fun applySort(moment: VideoMoment)
         fun setItems(ress: List<MediaStoreData>)
         fun addItems(ress: List<MediaStoreData>)
         fun setLoading(b: Boolean)
         fun deselectItem(mediaSet: MediaSet)


         fun setEditMode(b: Boolean)


         fun removeItem(position: Int)


         fun setSelectable(b: Boolean)


         fun setSelectedCount(count: Int)


         fun setRefreshing(b: Boolean)


         fun expandBottomSheet()


         fun collapseBottomSheet()


         fun showPremiumDialog()


         fun stopGif()
    }
}
