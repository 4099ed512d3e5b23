package com.welralia.momento.ui.text

import android.widget.SeekBar
import com.welralia.momento.ui.editor2.EditorContract

/**
 * Every progress change, from the user or set in code, goes to presenter.setTextSize, because
 * fromUser is never checked.
 */
class SizeSeekBarListener(private val presenter: EditorContract.EditorPresenter) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        presenter.setTextSize(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
