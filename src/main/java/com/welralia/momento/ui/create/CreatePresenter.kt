package com.welralia.momento.ui.create

import android.support.design.widget.BottomSheetBehavior
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.analytics.AnalyticsInteractor
import com.welralia.momento.model.MediaSet
import com.welralia.momento.model.MediaStoreData
import com.welralia.momento.model.VideoMetadata
import com.welralia.momento.model.VideoMoment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.LinkedList
import java.util.UUID

/**
 * Presenter for the create screen. It keeps the picked items in gallery and drives the view's
 * buttons and import from how many there are and what type they are.
 */
class CreatePresenter(val view: CreateContract.CreateView):CreateContract.CreatePresenter {

    private var tracker:AnalyticsInteractor = Injector.get().analytics

    override fun onResult() {
        view.showPlaceholder(true)
        view.showAskPremium(false)
        loadGallery()
        showGallery()
    }

    override fun getItems():List<MediaStoreData>{
        return gallery
    }

    private fun showGallery(){

        view.setChosenItems(gallery)

        if(gallery.size > 0){
            refreshButtons()
        }

    }

    /**
     * Picked items in order. Only this presenter changes the list; others read it through
     * getItems.
     */
    var gallery: MutableList<MediaStoreData> = LinkedList()
        private set

    private var sheetState = BottomSheetBehavior.STATE_COLLAPSED

    /**
     * Switches sheetState between collapsed and expanded on each call. Any other value matches
     * neither branch and is left unchanged.
     */
    override fun toggleBottomSheet() {
        when(sheetState){
            BottomSheetBehavior.STATE_EXPANDED -> {
                sheetState = BottomSheetBehavior.STATE_COLLAPSED
                view.collapseBottomSheet()
            }
            BottomSheetBehavior.STATE_COLLAPSED -> {
                sheetState = BottomSheetBehavior.STATE_EXPANDED
                view.expandBottomSheet()
            }
        }
    }

    override fun addItem(item: MediaStoreData) {

            gallery.add(item)
            // The index passed is that of the item just appended. For example, size 3 gives index
            // 2.
            view.showItemAdded(gallery.size-1)
            updateImportButton()
            refreshButtons()

    }

    override fun removeItemAt(position: Int) {
        // Throws IndexOutOfBoundsException unless position is in 0 until gallery.size.
        gallery.removeAt(position)
        view.showItemChanged(position)
        updateImportButton()
        refreshButtons()

    }

    /**
     * The adapter has already moved the item in gallery, the list it shows.
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        refreshButtons()
    }

    private fun loadGallery() = GlobalScope.launch(Dispatchers.Main) {

        val list = Injector.get().repository.loadAssets()
        view.showLoading(false)
        view.setGalleryItems(list)
    }


    /**
     * Launched on the UI dispatcher, so it reads gallery when the coroutine runs, not when it is
     * called.
     */
    private fun refreshButtons() = GlobalScope.launch(Dispatchers.Main) {
        view.stopGif()

        when {
            // Returns early so the tail below never reads gallery[0] on an empty list.
            gallery.size == 0 -> {
                view.showAskPremium(false)
                view.showPlaceholder(true)
                return@launch
            }
            gallery.size == 1 -> {
                view.showAskPremium(!Injector.get().subscriptionManager.isPremium())
                view.showPlaceholder(false)
                view.showThumbnail(gallery[0])

                if(gallery.isNotEmpty()){
                    val item = gallery[0]
                    if(item.type == MediaStoreData.MediaType.VIDEO){
                        view.previewVideo(VideoMoment("TEMP",gallery[0], VideoMetadata(), LinkedHashMap()))
                        return@launch
                    }

                    // a single photo goes into the set twice
                    val newGallery = gallery.toMutableList()
                    newGallery.addAll(gallery)

                    view.previewMoment(MediaSet("TEMP",newGallery))
                    return@launch
                }
            }
        }

        // Reached only with two or more items, because the size 1 branch always returns.
        view.showAskPremium(!Injector.get().subscriptionManager.isPremium())
        view.showPlaceholder(false)
        view.showThumbnail(gallery[0])
        view.previewMoment(MediaSet("TEMP",gallery))
    }

    override fun onPremiumClicked() {

        if(Injector.get().subscriptionManager.skuDetails != null){
            if(Injector.get().subscriptionManager.skuDetails!!.size > 0 ){
                view.showPremiumDialog()
            }
        }
    }


    override fun onPremiumDialogDismissed() {
        if(Injector.get().subscriptionManager.isPremium()){
            view.showAskPremium(false)
            updateImportButton()
        }
    }

    /**
     * Imports a single video, or two or more items under a fresh UUID. An empty list or a single
     * photo imports nothing.
     */
    override fun importItems() {

        if(gallery.size == 0){
            return
        }

        if(gallery.size == 1){
            if(gallery[0].type == MediaStoreData.MediaType.VIDEO){
                startImport(VideoMoment(UUID.randomUUID().toString(),gallery[0], VideoMetadata(), LinkedHashMap()))
            }
        }else{
            startImport(MediaSet(UUID.randomUUID().toString(),gallery))
        }
    }

    /**
     * Saves only when purchased. Otherwise view.showPremiumDialog runs only if skuDetails is
     * non-null and non-empty.
     */
    private fun startImport(mediaSet: MediaSet) {
        if(Injector.get().subscriptionManager.isPremium()){
            recordImport(mediaSet)
            view.openEditor(mediaSet)
        } else {
            if(Injector.get().subscriptionManager.skuDetails != null){
                if(Injector.get().subscriptionManager.skuDetails!!.size > 0 ){
                    view.showPremiumDialog()
                }
            }
        }
    }


    private fun recordImport(mediaSet: MediaSet) {

        // An empty image list saves and tracks nothing.
        if (mediaSet.images.isNotEmpty()) {
            Injector.get().repository.saveMoment(mediaSet)
            val type = if(mediaSet is VideoMoment) "Video" else "Photos"
            // Videos are counted by frame keys, photo sets by images.
            val size = if(mediaSet is VideoMoment) mediaSet.framesKeys.size else mediaSet.images.size
            tracker.logMomentOpen(mediaSet.dateTaken,-1,
                    size,
                    type,"Import")
        }
    }

    /**
     * Same rule as importItems: enabled only when purchased and the gallery holds one video or two
     * or more items.
     */
    private fun updateImportButton(){

        if(Injector.get().subscriptionManager.isPremium()){
            when{
                gallery.size == 0 -> view.setImportEnabled(false)
                gallery.size == 1 -> {
                    if(gallery[0].type == MediaStoreData.MediaType.VIDEO){
                        view.setImportEnabled(true)
                    }else{
                        view.setImportEnabled(false)
                    }
                }
                else -> {
                    view.setImportEnabled(true)
                }
            }
        }else {
            view.setImportEnabled(false)
        }
    }

}
