/*
 * Lets the user tune contrast and brightness with two seek bars that send live previews to the
 * presenter and snap to a neutral position near their middle. onCreateView binds the views,
 * onActivityCreated fetches the presenter from the hosting Editor2Activity and sets the title, and
 * onResume wires the listeners and loads the current values, so the presenter must be set before
 * onResume runs. Contrast is sent as progress divided by 20, brightness as the raw progress.
 */
package com.welralia.momento.ui.editor2.editorFragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import androidx.navigation.fragment.NavHostFragment
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.ui.editor2.Editor2Activity
import com.welralia.momento.ui.editor2.EditorContract.EditorPresenter

/**
 * Edits contrast and brightness. The done button applies them with save true; cancel and
 * onDetach apply the same values with false.
 */
class ContrastFragment : Fragment() {

    lateinit var contrastSeekBar: SeekBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.editor2_contrast_fragment, container, false)
        contrastSeekBar = view.findViewById(R.id.contrast_seekbar)
        brightnessSeekBar = view.findViewById(R.id.brightness_seekbar)
        doneButton = view.findViewById(R.id.doneButton)
        cancelButton = view.findViewById(R.id.cancelButton)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter = (activity as Editor2Activity).presenter
        presenter.showTitle(getString(R.string.contrast_and_brightness))
    }

    override fun onResume() {
        super.onResume()
        bindControls()
    }

    /**
     * Assigned in onActivityCreated; bindControls and onDetach both use it, so they rely on that
     * call having happened first.
     */
    lateinit var presenter: EditorPresenter

    lateinit var brightnessSeekBar: SeekBar
    lateinit var doneButton: Button
    lateinit var cancelButton: Button

    private fun bindControls() {

        contrastSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Setting progress to 80 re-enters this callback with fromUser false. That call
                // reports 80 / 20 = 4.0 and skips the snap, so the snap does not recurse.
                presenter.setContrast(progress / 20f)
                // snap to the neutral value when the user drags close to it
                if (progress in 75..85 && fromUser) {
                    contrastSeekBar.progress = 80
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        // Because the listener is already attached, this assignment fires onProgressChanged with
        // fromUser false, which sends the value back through setContrast; toInt truncates, so a
        // contrast of 3.93 gives progress 78 and the preview then reports 3.9.
        contrastSeekBar.progress = (presenter.getContrast()*20).toInt()

        brightnessSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Brightness keeps the seek bar's scale; a drag landing anywhere from 45 to 56 is
                // pulled to 51, which re-enters this callback once with fromUser false.
                presenter.setBrightness(progress)
                // snap to the neutral value when the user drags close to it
                if (progress in 45..56 && fromUser) {
                    brightnessSeekBar.progress = 51
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        brightnessSeekBar.progress = presenter.getBrightness()

        doneButton.setOnClickListener {
            Injector.get().analytics.menuClick()
            // Both buttons read the bars rather than the presenter, so the applied values are
            // exactly what is on screen.
            presenter.applyContrast(contrastSeekBar.progress / 20f, brightnessSeekBar.progress, true)
            NavHostFragment.findNavController(this).navigateUp()
        }
        cancelButton.setOnClickListener {
            Injector.get().analytics.menuClick()
            presenter.applyContrast(contrastSeekBar.progress / 20f, brightnessSeekBar.progress, false)
            NavHostFragment.findNavController(this).navigateUp()
        }
    }

    /**
     * Runs however the fragment is left, including system back, so without done the values still
     * reach the presenter, but only with save false.
     */
    override fun onDetach() {
        super.onDetach()
        val contrast = contrastSeekBar.progress / 20f
        presenter.applyContrast(contrast, brightnessSeekBar.progress, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
