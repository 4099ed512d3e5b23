package com.welralia.momento.ui.stickers

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.model.StickerInfo
import com.welralia.momento.ui.editor2.EditorContract

/**
 * The StickerCatalog's stickers in a grid, in the catalog's combined order. A tap hands the
 * sticker's drawable to the presenter, which adds it to the stickers MotionView.
 */
class StickersView(context: Context, attributeSet: AttributeSet?) : GridView(context, attributeSet) {

    val stickers: List<StickerInfo> = Injector.get().stickers.run {
        eightStickers + loveStickers + specialStickers + wordStickers + colorStickers + coolStickers + coolerStickers + coolIStickers
    }

    constructor(context: Context) : this(context, null)

    init {
        numColumns = AUTO_FIT
        columnWidth = resources.getDimension(R.dimen.sticker_size).toInt()
    }

    fun bindPresenter(presenter: EditorContract.EditorPresenter) {
        adapter = object : BaseAdapter() {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val view = convertView as ImageView? ?: ImageView(context).apply {
                    val size = resources.getDimension(R.dimen.sticker_size).toInt()
                    layoutParams = AbsListView.LayoutParams(size, size)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setPadding(5, 5, 5, 5)
                }
                view.setImageResource(stickers[position].drawableId)
                return view
            }

            override fun getItem(position: Int): Any = stickers[position]

            override fun getItemId(position: Int): Long = position.toLong()

            override fun getCount(): Int = stickers.size
        }
        setOnItemClickListener { _, _, position, _ -> presenter.addSticker(stickers[position].drawableId) }
    }
}
