/*
 * Lets the user choose bounce, loop or reverse playback with three identical menu buttons, each a
 * LinearLayout holding a text, an icon and a dot found by shared ids. Views are bound in
 * onCreateView, the presenter comes from Editor2Activity in onActivityCreated, and bindButtons
 * runs on each onResume to label the buttons, load the current mode and wire the clicks. A tap
 * previews the mode through setPlaybackMode and moves the dot; the mode field then carries the
 * choice to done, cancel or onDetach.
 */
package com.welralia.momento.ui.editor2.editorFragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.ui.editor2.Editor2Activity
import com.welralia.momento.ui.editor2.EditorContract.EditorPresenter

/**
 * Picks the playback mode. The choice stays in mode until done (save true), or until cancel or
 * detach (false), passes it to applyPlaybackMode.
 */
class Direction2Fragment : Fragment() {

    private lateinit var bounceButton: LinearLayout
    private lateinit var loopButton: LinearLayout
    private lateinit var reverseButton: LinearLayout
    private lateinit var bounceDot: ImageView
    private lateinit var loopDot: ImageView
    private lateinit var reverseDot: ImageView
    lateinit var doneButton: Button
    lateinit var cancelButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.editor2_direction_fragment, container, false)
        bounceButton  = view.findViewById(R.id.bounce_mode_button)
        loopButton = view.findViewById(R.id.loop_mode_button)
        reverseButton = view.findViewById(R.id.reverse_mode_button)
        // All three buttons reuse the changed_dot id, so each dot is looked up inside its own
        // button rather than in the whole view.
        bounceDot = bounceButton.findViewById(R.id.changed_dot)
        loopDot = loopButton.findViewById(R.id.changed_dot)
        reverseDot = reverseButton.findViewById(R.id.changed_dot)
        doneButton = view.findViewById(R.id.doneButton)
        cancelButton = view.findViewById(R.id.cancelButton)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter = (activity as Editor2Activity).presenter
        presenter.showTitle(resources.getText(R.string.direction).toString())
    }
    override fun onResume() {
        super.onResume()
        bindButtons()
    }

    /**
     * Assigned in onActivityCreated; bindButtons and onDetach depend on it being set first.
     */
    lateinit var presenter: EditorPresenter

    // 0 = bounce, 1 = loop, 2 = reverse
    var mode = 0

    private fun bindButtons() {
        // Reloaded from the presenter on every resume, so the field reflects whatever the
        // presenter reports at that point.
        mode = presenter.getPlaybackMode()

        bounceButton
                .findViewById<TextView>(R.id.menu_button_text)
                .text = bounceButton.resources.getText(R.string.bounce)
        bounceButton
                .findViewById<ImageView>(R.id.menu_button_icon)
                .apply {
                    // Only the icon gets a click listener, so taps on the label or the rest of the
                    // LinearLayout do nothing; activity!! holds because onResume runs while
                    // attached.
                    setImageDrawable(resources.getDrawable(R.drawable.ic_bounce, activity!!.theme))
                    setOnClickListener {
                        Injector.get().analytics.menuClick()
                        // The field changes before the preview call, so done, cancel and onDetach
                        // pass on this last tapped value.
                        mode = 0
                        presenter.setPlaybackMode(mode)
                        updateDots()
                    }
                }


        loopButton
                .findViewById<TextView>(R.id.menu_button_text)
                .text = loopButton.resources.getText(R.string.loop)
        loopButton
                .findViewById<ImageView>(R.id.menu_button_icon)
                .apply {
                    setImageDrawable(resources.getDrawable(R.drawable.ic_forward, activity!!.theme))
                    setOnClickListener {
                        Injector.get().analytics.menuClick()
                        mode = 1
                        presenter.setPlaybackMode(mode)
                        updateDots()
                    }
                }


        reverseButton.findViewById<TextView>(R.id.menu_button_text)
                .apply{
                    text = reverseButton.resources.getText(R.string.reverse)
                }
        reverseButton
                .findViewById<ImageView>(R.id.menu_button_icon)
                .apply {
                    setImageDrawable(resources.getDrawable(R.drawable.ic_reverse, activity!!.theme))
                    setOnClickListener {
                        Injector.get().analytics.menuClick()
                        mode = 2
                        presenter.setPlaybackMode(mode)
                        updateDots()
                    }
                }

        doneButton.setOnClickListener {
            // onDetach later sends this same mode again with save false.
            presenter.applyPlaybackMode(mode, true)
            Injector.get().analytics.menuClick()
            NavHostFragment.findNavController(this).navigateUp()
        }
        cancelButton.setOnClickListener {
            Injector.get().analytics.menuClick()
            presenter.applyPlaybackMode(mode, false)
            NavHostFragment.findNavController(this).navigateUp()
        }
        // Shows the dot for the mode just loaded, before any tap.
        updateDots()
    }

    /**
     * Hides every dot first so exactly one stays visible for a valid mode, whichever was shown
     * before.
     */
    private fun updateDots() {
        bounceDot.visibility = View.INVISIBLE
        loopDot.visibility = View.INVISIBLE
        reverseDot.visibility = View.INVISIBLE

        // With no else branch, a mode outside 0..2 leaves all three dots hidden.
        when (mode) {
            0 -> bounceDot.visibility = View.VISIBLE
            1 -> loopDot.visibility = View.VISIBLE
            2 -> reverseDot.visibility = View.VISIBLE
        }
    }

    /**
     * Leaving by system back skips both buttons, so this is then the only apply call and carries
     * save false.
     */
    override fun onDetach() {
        super.onDetach()
        // This also runs after done or cancel, so the presenter receives a second
        // applyPlaybackMode for the same mode.
        presenter.applyPlaybackMode(mode, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
