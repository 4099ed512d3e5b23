/*
 * Shows each text color Preset as a fixed-size image cell in a grid and keeps one index as the
 * highlighted choice. getView draws the highlighted image at the selected position and the plain
 * image everywhere else. A click stores the new index, passes that Preset to the presenter's
 * applyTextColor and redraws the grid.
 */
package com.welralia.momento.ui.text

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.welralia.momento.R
import com.welralia.momento.model.Preset
import com.welralia.momento.ui.editor2.EditorContract

class TextColorsAdapter(private val list: List<Preset>, private val editor2Presenter: EditorContract.EditorPresenter, private val context: Context) : BaseAdapter() {
    /**
     * Starts at 0, so the first preset is highlighted until an index is set; an index outside the
     * list highlights no cell.
     */
    private var selected = 0

    fun getItems(): List<Preset> {
        return list
    }

    fun getPresenter(): EditorContract.EditorPresenter {
        return editor2Presenter
    }

    /**
     * Stores the index without redrawing, so cells already on screen keep their old images until
     * the next notifyDataSetChanged.
     */
    fun setSelected(index: Int) {
        selected = index
    }

    fun selectItem(index: Int) {
        selected = index
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView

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

        // This is set again on every bind so that a recycled cell acts on its current position,
        // and notifyDataSetChanged removes the old highlight.
        view.setOnClickListener {
            setSelected(position)
            getPresenter().applyTextColor(getItems()[position])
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
