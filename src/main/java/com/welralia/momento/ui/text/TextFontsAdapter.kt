/*
 * Shows each font FilterOption as a fixed-size image cell in a grid with one highlighted
 * selection, using the same scheme as the color grid. A click stores the position, shows the
 * highlighted image on the clicked cell at once, sends the option to the presenter's applyFont and
 * then redraws every cell, which also removes the highlight from the previous choice.
 */
package com.welralia.momento.ui.text

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.welralia.momento.R
import com.welralia.momento.model.FilterOption
import com.welralia.momento.ui.editor2.EditorContract

/**
 * Same selection scheme as TextColorsAdapter, but a click calls applyFont instead of
 * applyTextColor.
 */
class TextFontsAdapter(private val list: List<FilterOption>, private val editor2Presenter: EditorContract.EditorPresenter, private val context: Context) : BaseAdapter() {
    /**
     * Defaults to 0, so the first font is highlighted until setSelected or selectItem runs.
     */
    private var selected = 0

    fun getItems(): List<FilterOption> {
        return list
    }

    fun getPresenter(): EditorContract.EditorPresenter {
        return editor2Presenter
    }

    fun setSelected(index: Int) {
        selected = index
    }

    fun selectItem(index: Int) {
        selected = index
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView

        // A new ImageView is built only when no recycled view is passed in. Its side is the
        // sticker_size dimension in pixels, truncated to an Int, and it has 5 pixels of padding on
        // each side.
        if (view == null) {
            val imageView = ImageView(context)
            imageView.layoutParams = ViewGroup.LayoutParams(context.resources.getDimension(R.dimen.sticker_size).toInt(), context.resources.getDimension(R.dimen.sticker_size).toInt())
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            imageView.setPadding(5, 5, 5, 5)
            view = imageView
        }

        // The selected item shows its highlighted image
        if (selected == position) {
            (view as ImageView).setImageResource(list[position].selectedDrawableId)

        } else {
            (view as ImageView).setImageResource(list[position].drawableId)

        }

        // This is replaced on each bind so that a recycled cell acts on the position it now shows.
        view.setOnClickListener {
            setSelected(position)
            view.setImageResource(getItems()[position].selectedDrawableId)
            getPresenter().applyFont(getItems()[position])
            notifyDataSetChanged()
        }
        return view
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return list.size
    }
}
