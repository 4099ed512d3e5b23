/*
 * Binds its views in onCreateView and the presenter in onActivityCreated. The listeners and the
 * starting progress are installed only in setupControls, which onResume calls, so the controls act
 * only after the first resume. Every progress change goes to setSpeed as a live value, while
 * applySpeed settles it. onDetach also runs after Done or Cancel, so applySpeed gets a trailing
 * call with false.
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
import com.welralia.momento.ui.editor2.EditorContract

/**
 * Editor screen driven by one seek bar. Done, Cancel and onDetach all pass its current progress to
 * applySpeed, with true only from Done.
 */
class Speed2Fragment : Fragment() {

    lateinit var seekBar: SeekBar

    lateinit var doneButton: Button
    lateinit var cancelButton: Button

    lateinit var presenter: EditorContract.EditorPresenter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter = (activity as Editor2Activity).presenter
        presenter.showTitle(resources.getText(R.string.speed).toString())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.editor2_speed_fragment, container, false)
        doneButton = view.findViewById(R.id.doneButton)
        cancelButton = view.findViewById(R.id.cancelButton)
        seekBar = view.findViewById(R.id.speedSeekbar)

        return view
    }

    private fun setupControls() {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is ignored, so the setProgress call below also reaches setSpeed and flushes
            // analytics.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                Injector.get().analytics.flush()
                presenter.setSpeed(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // SeekBar clamps the value to its range and reports a change only when the value differs.
        // With a max of 100, a stored speed of 150 shows as 100 and setSpeed(100) follows, while a
        // value equal to the current progress fires nothing.
        seekBar.setProgress(presenter.getSpeed())


        // setupControls reruns on each resume, and each setter replaces the previous listener
        // rather than adding another one.
        doneButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Injector.get().analytics.flush()
                presenter.applySpeed(seekBar.progress, true)
                NavHostFragment.findNavController(this@Speed2Fragment).navigateUp()
            }
        })

        cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Injector.get().analytics.flush()
                presenter.applySpeed(seekBar.progress, false)

                NavHostFragment.findNavController(this@Speed2Fragment).navigateUp()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        setupControls()
    }

    override fun onDetach() {
        super.onDetach()
        // seekBar must have been bound by onCreateView before detach, since it is lateinit.
        presenter.applySpeed(seekBar.progress, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
