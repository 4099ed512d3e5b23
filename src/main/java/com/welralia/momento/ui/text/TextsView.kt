/*
 * Lays out the text styling panel, made of a font grid, a color grid and a size seek bar, all
 * inflated from one layout into this ConstraintLayout. Every constructor reaches init, which finds
 * the three views. bindPresenter later fills the grids from the injected StyleCatalog and wires
 * them and the seek bar to a presenter. The selection setters cast the grid adapters, so
 * bindPresenter must have run before they are called.
 */
package com.welralia.momento.ui.text

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.GridView
import android.widget.SeekBar
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.storage.StyleCatalog
import com.welralia.momento.ui.editor2.EditorContract

class TextsView(context: Context, attributeSet: AttributeSet?, defStyle: Int) :
        ConstraintLayout(context, attributeSet, defStyle) {

    lateinit var colorsGrid: GridView
    lateinit var fontsGrid: GridView
    lateinit var sizeSeekBar: SeekBar
    val styles: StyleCatalog = Injector.get().styles

    constructor(context: Context, attributeSet: AttributeSet) : this(context, attributeSet, 0)

    constructor(context: Context) : this(context, null, 0)

    init {
        initViews()
    }

    private fun initViews() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing this as the root attaches the inflated layout as children of this view, so the
        // findViewById calls below search those children.
        val view = inflater.inflate(R.layout.text_view, this)
        colorsGrid = view.findViewById(R.id.colors_grid)
        fontsGrid = view.findViewById(R.id.fonts_grid)
        sizeSeekBar = view.findViewById(R.id.text_size_seekbar)
    }

    fun bindPresenter(presenter: EditorContract.EditorPresenter) {
        // The lists come from the maps' values in iteration order, so the presenter's font and
        // color indices are positions in that order.
        fontsGrid.adapter = TextFontsAdapter(styles.fonts.values.toList(), presenter, context)
        colorsGrid.adapter = TextColorsAdapter(styles.colors.values.toList(), presenter, context)
        (fontsGrid.adapter as TextFontsAdapter).setSelected(presenter.getTextFontIndex())
        (colorsGrid.adapter as TextColorsAdapter).setSelected(presenter.getTextColorIndex())
        // Progress is set before the listener is attached, so this initial value does not call
        // presenter.setTextSize.
        sizeSeekBar.progress = presenter.getTextAlpha()
        sizeSeekBar.setOnSeekBarChangeListener(SizeSeekBarListener(presenter))
    }

    fun setFontSelection(index: Int) {
        (fontsGrid.adapter as TextFontsAdapter).selectItem(index)
    }

    fun setColorSelection(index: Int) {
        (colorsGrid.adapter as TextColorsAdapter).selectItem(index)
    }
}
