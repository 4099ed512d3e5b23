/*
 * Defines the create screen's presenter–view contract. Adapters and the view forward user actions
 * to the presenter: picking a gallery item, removing or reordering a chosen one, and bottom sheet,
 * premium and import taps. The presenter in turn drives the view through its update methods. The
 * view holds its presenter in a settable property, so the two must be wired before actions flow.
 */
package com.welralia.momento.ui.create

import com.welralia.momento.model.CacheKey
import com.welralia.momento.model.MediaSet
import com.welralia.momento.model.MediaStoreData
import com.welralia.momento.model.VideoMoment
import com.welralia.momento.ui.Callback

interface CreateContract {

    interface CreatePresenter: Callback {
        fun addItem(item: MediaStoreData)

        /**
         * ImageListAdapter passes a holder position here, while DiffImageAdapter passes the item
         * itself to addItem.
         */
        fun removeItemAt(position :Int)

        /**
         * Called by ImageListAdapter.onItemMove after it has already swapped its own list and
         * notified the RecyclerView.
         */
        fun onItemMoved(fromPosition: Int, toPosition: Int)

        fun toggleBottomSheet()

        fun onPremiumClicked()

        fun onPremiumDialogDismissed()

        fun importItems()

        fun getItems() : List<MediaStoreData>

    }

     interface CreateView{

        var presenter: CreatePresenter

        /**
         * Suspending, so callers must invoke it from a coroutine or another suspend function.
         */
        suspend fun showThumbnail(key: CacheKey)

        fun moveItem(fromPosition: Int, toPosition: Int)

         fun previewMoment(moment: MediaSet)
         fun previewVideo(video: VideoMoment)
         fun setChosenItems(chosenItems: List<MediaStoreData>)
         fun setGalleryItems(mediaItems: List<MediaStoreData>)
         fun showPlaceholder(show: Boolean)
         fun openEditor(moment: MediaSet)


         fun showLoading(loading: Boolean)


         fun showItemAdded(position: Int)


         fun setImportEnabled(enabled: Boolean)


         fun showItemChanged(position: Int)


         fun showAskPremium(show: Boolean)


         fun expandBottomSheet()


         fun collapseBottomSheet()


         fun showPremiumDialog()


         fun stopGif()
    }
}
