/*
 * A frame layout that holds a horizontal list of every music option from the music player, drawn
 * by MusicAdapter. Taps from the adapter are forwarded to callback, which is read at tap time and
 * so can be set after construction. setCurrentMusic moves the highlight by writing the adapter's
 * selected position.
 */
package com.welralia.momento.ui.music

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.model.NamedOption

class MusicView(context: Context, attributeSet: AttributeSet?, defStyle: Int) :
        FrameLayout(context, attributeSet, defStyle) {

    lateinit var musicList: RecyclerView
    /**
     * Declared above the init block, so it is already set when setUpViews hands it to the adapter.
     */
    var musicData: List<NamedOption> = Injector.get().musicPlayer.allItems
    var callback: MusicAdapter.OnMusicClickListener? = null

    constructor(context: Context, attributeSet: AttributeSet) : this(context, attributeSet, 0)

    constructor(context: Context) : this(context, null, 0)

    init {
        setUpViews()
    }

    private fun setUpViews() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Because this view is passed as the root, the layout is attached to this view, and the
        // lookup below searches the inflated children.
        val view = inflater.inflate(R.layout.music_view, this)
        musicList = view.findViewById<RecyclerView>(R.id.music_list)
        musicList.layoutManager = LinearLayoutManager(musicList.context,
                LinearLayoutManager.HORIZONTAL,
                false)
        musicList.adapter = MusicAdapter(musicList.context, musicData)
        musicList.addItemDecoration(ItemSpacingDecoration(musicList))
        (musicList.adapter as MusicAdapter).listener = object : MusicAdapter.OnMusicClickListener {
            override fun onMusicClick(music: NamedOption) {
                callback?.onMusicClick(music)
            }
        }
    }

    /**
     * Only stores the position; rows show the new highlight when they are next bound.
     */
    fun setCurrentMusic(position: Int) {
        (musicList.adapter as MusicAdapter).selectedPosition = position
    }

    private class ItemSpacingDecoration(private val recyclerView: RecyclerView) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State) {
            // Only the right offset is set, to the negated filter_negative_margin dimension
            // truncated to an Int; a positive dimension therefore gives a negative offset, which
            // draws each item closer to the next one by that many pixels.
            outRect.right =
                    -recyclerView.resources
                            .getDimension(R.dimen.filter_negative_margin).toInt()
        }
    }
}
