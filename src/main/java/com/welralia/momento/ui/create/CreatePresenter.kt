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
 * Presenter for the create screen. It keeps the picked items in chosenItems and drives the view's
 * buttons and import from how many there are and what type they are.
 */
class CreatePresenter(val view: CreateContract.CreateView):CreateContract.CreatePresenter {

    private var tracker:AnalyticsInteractor = Injector.get().analytics

    override fun onResult() {
        view.showPlaceholder(true)
        view.showAskPremium(false)
        loadGallery()
        showChosenItems()
    }

    override fun getItems():List<MediaStoreData>{
        return chosenItems
    }

    private fun showChosenItems(){

        view.setChosenItems(chosenItems)

        if(chosenItems.size > 0){
            refreshPreview()
        }

    }

    /**
     * Picked items in order. Only this presenter changes the list; others read it through
     * getItems.
     */
    var chosenItems: MutableList<MediaStoreData> = LinkedList()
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

            chosenItems.add(item)
            // The index passed is that of the item just appended. For example, size 3 gives index
            // 2.
            view.showItemAdded(chosenItems.size-1)
            updateImportButton()
            refreshPreview()

    }

    override fun removeItemAt(position: Int) {
        // Throws IndexOutOfBoundsException unless position is in 0 until chosenItems.size.
        chosenItems.removeAt(position)
        view.showItemChanged(position)
        updateImportButton()
        refreshPreview()

    }

    /**
     * The adapter has already moved the item in chosenItems, the list it shows.
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        refreshPreview()
    }

    private fun loadGallery() = GlobalScope.launch(Dispatchers.Main) {

        val list = Injector.get().repository.loadAssets()
        view.showLoading(false)
        view.setGalleryItems(list)
    }


    /**
     * Launched on the UI dispatcher, so it reads chosenItems when the coroutine runs, not when it
     * is called.
     */
    private fun refreshPreview() = GlobalScope.launch(Dispatchers.Main) {
        view.stopGif()

        when {
            // Returns early so the tail below never reads chosenItems[0] on an empty list.
            chosenItems.size == 0 -> {
                view.showAskPremium(false)
                view.showPlaceholder(true)
                return@launch
            }
            chosenItems.size == 1 -> {
                view.showAskPremium(!Injector.get().subscriptionManager.isPremium())
                view.showPlaceholder(false)
                view.showThumbnail(chosenItems[0])

                if(chosenItems.isNotEmpty()){
                    val item = chosenItems[0]
                    if(item.type == MediaStoreData.MediaType.VIDEO){
                        view.previewVideo(VideoMoment("TEMP",chosenItems[0], VideoMetadata(), LinkedHashMap()))
                        return@launch
                    }

                    // a single photo goes into the set twice
                    val doubledItems = chosenItems.toMutableList()
                    doubledItems.addAll(chosenItems)

                    view.previewMoment(MediaSet("TEMP",doubledItems))
                    return@launch
                }
            }
        }

        // Reached only with two or more items, because the size 1 branch always returns.
        view.showAskPremium(!Injector.get().subscriptionManager.isPremium())
        view.showPlaceholder(false)
        view.showThumbnail(chosenItems[0])
        view.previewMoment(MediaSet("TEMP",chosenItems))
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

        if(chosenItems.size == 0){
            return
        }

        if(chosenItems.size == 1){
            if(chosenItems[0].type == MediaStoreData.MediaType.VIDEO){
                startImport(VideoMoment(UUID.randomUUID().toString(),chosenItems[0], VideoMetadata(), LinkedHashMap()))
            }
        }else{
            startImport(MediaSet(UUID.randomUUID().toString(),chosenItems))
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
     * Same rule as importItems: enabled only when purchased and chosenItems holds one video or two
     * or more items.
     */
    private fun updateImportButton(){

        if(Injector.get().subscriptionManager.isPremium()){
            when{
                chosenItems.size == 0 -> view.setImportEnabled(false)
                chosenItems.size == 1 -> {
                    if(chosenItems[0].type == MediaStoreData.MediaType.VIDEO){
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
