package com.welralia.momento.ui.filter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import com.welralia.momento.model.MediaStoreData
import com.welralia.momento.analytics2.Injector

/**
 * A horizontal strip of the FilterCatalog's filters, each previewed on the moment's first image.
 */
class FilterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    private val filters = Injector.get().filters().filtersPack.entries.toList()
    private val filterAdapter = FilterAdapter(filters)

    var filterCallback: FilterAdapter.FilterCallback?
        get() = filterAdapter.callback
        set(value) {
            filterAdapter.callback = value
        }

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = filterAdapter
    }

    fun setThumbnail(image: MediaStoreData) {
        filterAdapter.thumbnail = image.uri
        filterAdapter.notifyDataSetChanged()
    }

    fun setChosen(name: String) {
        filterAdapter.chosen = name
        filterAdapter.notifyDataSetChanged()
        scrollToPosition(maxOf(0, filters.indexOfFirst { it.key == name }))
    }
}
