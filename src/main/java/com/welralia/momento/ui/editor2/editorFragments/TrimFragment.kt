/*
 * Runs the trim step. A TrimView's range slider is wired to the presenter's trim range. The range
 * in effect on entry is kept in oldTrim: Done keeps the new range, while Cancel or any other exit
 * writes oldTrim back through setFrameRange. Controls are bound in onResume, after onCreateView
 * has found the views and onActivityCreated has fetched the presenter. PreviewListener callbacks
 * re-sync the tick count and thumbs when the frame count changes or a moment loads.
 */
package com.welralia.momento.ui.editor2.editorFragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.navigation.fragment.NavHostFragment
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.model.MediaSet
import com.welralia.momento.ui.editor2.Editor2Activity
import com.welralia.momento.ui.editor2.EditorPresenter.PreviewListener
import com.welralia.momento.ui.editor2.EditorContract.EditorPresenter
import com.welralia.momento.ui.trim.TrimView
import com.welralia.momento.ui.trim.rangeBar.RangeSlider

class TrimFragment : Fragment(), PreviewListener {



    lateinit var trimView: TrimView
    lateinit var presenter: EditorPresenter
    lateinit var doneButton : Button
    lateinit var cancelButton : Button
    /**
     * Set on every bindControls call and again in onMomentLoaded; Cancel and onDetach read it, so
     * one of those must run before detach.
     */
    lateinit var oldTrim : Pair<Int, Int>
    /**
     * Defaults to true so leaving without Done, for example by back navigation, reverts the trim;
     * only the Done button sets it false.
     */
    private var restoreOnDetach = true

    fun setRestoreOnDetach(value : Boolean){
        restoreOnDetach = value
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter = (activity as Editor2Activity).presenter
        presenter.showTitle(resources.getText(R.string.trim).toString())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.editor2_trim_fragment, container, false)
        doneButton = inflate.findViewById<Button>(R.id.doneButton)
        cancelButton = inflate.findViewById<Button>(R.id.cancelButton)
        trimView =  inflate.findViewById(R.id.tv_trimview)
        return inflate
    }

    override fun onResume() {
        super.onResume()
        bindControls()
        presenter.setOnPreviewListener(this)
    }

    private fun bindControls(){
        // The flag is cleared before navigateUp so onDetach keeps the new range; the slider's left
        // and right indices are logged as the trim.
        doneButton.setOnClickListener {
                setRestoreOnDetach(false)
                Injector.get().analytics.flush()
                Injector.get().analytics.trackTrim(Pair(trimView.rangeBar.leftIndex, trimView.rangeBar.rightIndex))
                NavHostFragment.findNavController(this).navigateUp()
            }


        cancelButton.setOnClickListener {
                // The range is restored here, and because the flag is true, onDetach writes
                // oldTrim back once more.
                presenter.setFrameRange(oldTrim.first, oldTrim.second)
                setRestoreOnDetach(true)
                Injector.get().analytics.flush()
                NavHostFragment.findNavController(this).navigateUp()
            }


        // The loaded moment may be null, in which case no thumbs or ticks are set here; ticks come
        // from the total frames only when it has more than two cache keys.
        val momentOpt = presenter.getLoadedMoment()
        oldTrim = presenter.getTrimRange()
        momentOpt?.let { moment ->
            trimView.setThumbs(moment)
            if (moment.getCacheKeys().size > 2){
                trimView.setTickCount(presenter.getTotalFrames())
            }
        }
        trimView.rangeBar.setRangeChangeListener(object: RangeSlider.RangeChangeListener {
            override fun onRangeChanged(slider: RangeSlider, left: Int, right: Int) {
                // A range shorter than two ticks snaps back to the current trim
                if (right - left < 2 ) {
                    val range = presenter.getTrimRange()
                    slider.setThumbIndices(range.first, range.second)
                } else presenter.setTrimRange(left, right)
            }
        })

        val trim =  presenter.getTrimRange()
        // Only the pair (0, 1) is skipped; for any other pair, such as (2, 8), the tick count is
        // set before the thumbs so the indices apply to the full frame count.
        if (trim.first != 0 || trim.second != 1){
            trimView.setTickCount(presenter.getTotalFrames())
            trimView.rangeBar.setThumbIndices(trim.first, trim.second)
            presenter.setTrimRange(trim.first, trim.second)
        }

    }

    /**
     * The tick count is updated before the thumb indices are reapplied, and then the unchanged
     * range is written back to the presenter.
     */
    override fun onFrameCountChanged(frameCount: Int) {
        val range = presenter.getTrimRange()
        trimView.setTickCount(frameCount)
        trimView.rangeBar.setThumbIndices(range.first, range.second)
        presenter.setTrimRange(range.first, range.second)
    }

    override fun onMomentLoaded(moment: MediaSet) {
        trimView.setThumbs(moment)
        val range = presenter.getTrimRange()
        // oldTrim is replaced by the range at load time, so a later Cancel reverts to that range
        // rather than the one seen at resume.
        oldTrim =  Pair(range.first, range.second)
        presenter.setTrimRange(range.first, range.second)
    }

    override fun onDetach() {
        super.onDetach()
        if (restoreOnDetach)
            presenter.setFrameRange(oldTrim.first, oldTrim.second)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
