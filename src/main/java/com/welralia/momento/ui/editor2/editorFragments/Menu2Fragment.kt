/*
 * Shows the editor's main menu: eight tool buttons that navigate to editing screens and two
 * buttons that save or share the result. The presenter comes from the hosting Editor2Activity in
 * onActivityCreated. onResume then registers this fragment as the presenter's progress listener
 * and rebuilds the buttons, so both the views from onCreateView and the presenter must exist by
 * then. Each tool button shows a dot when the presenter reports that setting as changed. While a
 * save or share runs, the presenter's callbacks disable the buttons, swap a label for a circular
 * progress bar and fill it in.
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
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.ui.editor2.Editor2Activity
import com.welralia.momento.ui.editor2.EditorPresenter.ProgressListener
import com.welralia.momento.ui.editor2.EditorContract.EditorPresenter

/**
 * menu fragment with navigation to different editor function fragments
 * and save and share buttons
 */
class Menu2Fragment: Fragment(), ProgressListener {

    /** main editor logic presenter */
    lateinit var presenter: EditorPresenter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after onCreateView and before onResume, so presenter is set before setupMenuButtons
        // reads it; the cast throws ClassCastException if the host is not an Editor2Activity.
        presenter = (activity as Editor2Activity).presenter
        // Sets the screen title through the presenter, using the localized editor string.
        presenter.showTitle(resources.getText(R.string.editor).toString())
    }

    /** text for share button */
    lateinit var shareText: String
    /** text for save button */
    lateinit var saveText: String

    /** button to go to speed fragment */
    private lateinit var speedButton: LinearLayout
    /** button to go to direction fragment */
    private lateinit var directionButton: LinearLayout
    /** button to go to trim fragment */
    private lateinit var trimButton: LinearLayout
    /** button to go to filter fragment */
    private lateinit var filterButton: LinearLayout
    /** button to go to contrast fragment */
    private lateinit var contrastButton: LinearLayout
    /** button to go to music fragment */
    private lateinit var musicButton: LinearLayout
    /** button to go to stickers fragment */
    private lateinit var stickersButton: LinearLayout
    /** button to go to text fragment */
    private lateinit var textButton: LinearLayout
    /** button to share the gif */
    private lateinit var shareButton: Button
    /** button to save the gif */
    private lateinit var saveButton: Button
    /** circular progress bar for share button */
    private lateinit var shareProgress: CircularProgressBar
    /** circular progress bar for save button */
    private lateinit var saveProgress: CircularProgressBar

    /**
     * Inflates the menu layout and looks up every button and progress bar once; the other methods
     * read these lateinit fields and throw if they run before this method.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.editor2_menu_fragment, container, false)

        // Each tool layout holds its own children with the ids menu_button_text, menu_button_icon
        // and changed_dot, so setupMenuButtons looks up the same ids inside each layout.
        speedButton = view.findViewById(R.id.speed_button_layout)
        directionButton = view.findViewById(R.id.direction_button_layout)
        trimButton = view.findViewById(R.id.trim_button_layout)
        filterButton = view.findViewById(R.id.filters_button_layout)
        contrastButton = view.findViewById(R.id.contrast_button_layout)
        musicButton = view.findViewById(R.id.music_button_layout)
        stickersButton = view.findViewById(R.id.stickers_button_layout)
        textButton = view.findViewById(R.id.text_button_layout)
        saveButton = view.findViewById(R.id.save_button)
        shareButton = view.findViewById(R.id.share_button)
        saveProgress = view.findViewById(R.id.save_progress)
        shareProgress = view.findViewById(R.id.share_progress)

        // Cached so onExporting can restore the button labels after clearing them to show progress.
        shareText = resources.getString(R.string.share)
        saveText = resources.getString(R.string.save)

        return view
    }

    override fun onResume() {
        super.onResume()

        // Registering on every resume lets the presenter report progress to this fragment again
        // after returning from a tool screen, and rebuilding the buttons rereads the change flags,
        // so edits made on those screens show up as dots.
        presenter.setOnProgressListener(this)
        setupMenuButtons()
    }

    /** sets up the menu buttons */
    private fun setupMenuButtons() {
        // speed button setup
        run {
            // The eight blocks below follow one pattern: label, icon, click listener on the icon
            // only, and a change dot. INVISIBLE rather than GONE keeps the dot's space, so the
            // layout does not shift when it toggles.
            val text = speedButton.findViewById<TextView>(R.id.menu_button_text)
            val icon = speedButton.findViewById<ImageView>(R.id.menu_button_icon)
            text.text = speedButton.resources.getText(R.string.speed)
            // activity!! throws a NullPointerException if the fragment has no activity when this
            // runs.
            icon.setImageDrawable(icon.resources.getDrawable(R.drawable.ic_speed, activity!!.theme))
            icon.setOnClickListener(SpeedNavListener)
            val dot = speedButton.findViewById<ImageView>(R.id.changed_dot)
            dot.visibility = if (presenter.isSpeedChanged()) View.VISIBLE else View.INVISIBLE
        }

        // direction button setup
        run {
            val text = directionButton.findViewById<TextView>(R.id.menu_button_text)
            val icon = directionButton.findViewById<ImageView>(R.id.menu_button_icon)
            text.text = directionButton.resources.getText(R.string.direction)
            icon.setImageDrawable(icon.resources.getDrawable(R.drawable.ic_bounce, activity!!.theme))
            icon.setOnClickListener(DirectionNavListener)
            val dot = directionButton.findViewById<ImageView>(R.id.changed_dot)
            dot.visibility = if (presenter.isPlaybackModeChanged()) View.VISIBLE else View.INVISIBLE
        }

        // trim button setup
        run {
            val text = trimButton.findViewById<TextView>(R.id.menu_button_text)
            val icon = trimButton.findViewById<ImageView>(R.id.menu_button_icon)
            text.text = trimButton.context.getString(R.string.trim)
            icon.setImageDrawable(icon.resources.getDrawable(R.drawable.ic_trim, activity!!.theme))
            icon.setOnClickListener(TrimNavListener)
            val dot = trimButton.findViewById<ImageView>(R.id.changed_dot)
            dot.visibility = if (presenter.isTrimmed()) View.VISIBLE else View.INVISIBLE
        }

        // filter button setup
        run {
            val text = filterButton.findViewById<TextView>(R.id.menu_button_text)
            val icon = filterButton.findViewById<ImageView>(R.id.menu_button_icon)
            text.text = filterButton.context.getString(R.string.filter)
            icon.setImageDrawable(icon.resources.getDrawable(R.drawable.ic_filter, activity!!.theme))
            icon.setOnClickListener(FilterNavListener)
            val dot = filterButton.findViewById<ImageView>(R.id.changed_dot)
            dot.visibility = if (presenter.isFiltered()) View.VISIBLE else View.INVISIBLE
        }

        // contrast button setup
        run {
            val text = contrastButton.findViewById<TextView>(R.id.menu_button_text)
            val icon = contrastButton.findViewById<ImageView>(R.id.menu_button_icon)
            text.text = contrastButton.context.getString(R.string.contrast)
            icon.setImageDrawable(icon.resources.getDrawable(R.drawable.ic_contrast, activity!!.theme))
            icon.setOnClickListener(ContrastNavListener)
            val dot = contrastButton.findViewById<ImageView>(R.id.changed_dot)
            dot.visibility = if (presenter.isContrastChanged()) View.VISIBLE else View.INVISIBLE
        }

        // music button setup
        run {
            val text = musicButton.findViewById<TextView>(R.id.menu_button_text)
            val icon = musicButton.findViewById<ImageView>(R.id.menu_button_icon)
            text.text = musicButton.context.getString(R.string.music)
            icon.setImageDrawable(icon.resources.getDrawable(R.drawable.ic_music, activity!!.theme))
            icon.setOnClickListener(MusicNavListener)
            val dot = musicButton.findViewById<ImageView>(R.id.changed_dot)
            dot.visibility = if (presenter.hasMusic()) View.VISIBLE else View.INVISIBLE
        }

        // stickers button setup
        run {
            val text = stickersButton.findViewById<TextView>(R.id.menu_button_text)
            val icon = stickersButton.findViewById<ImageView>(R.id.menu_button_icon)
            text.text = stickersButton.context.getString(R.string.stickers)
            icon.setImageDrawable(icon.resources.getDrawable(R.drawable.ic_stickers, activity!!.theme))
            icon.setOnClickListener(StickersNavListener)
            val dot = stickersButton.findViewById<ImageView>(R.id.changed_dot)
            dot.visibility = if (presenter.hasStickers()) View.VISIBLE else View.INVISIBLE
        }

        // text button setup
        run {
            val text = textButton.findViewById<TextView>(R.id.menu_button_text)
            val icon = textButton.findViewById<ImageView>(R.id.menu_button_icon)
            text.text = textButton.context.getString(R.string.text)
            icon.setImageDrawable(icon.resources.getDrawable(R.drawable.ic_text, activity!!.theme))
            icon.setOnClickListener(TextNavListener)
            val dot = textButton.findViewById<ImageView>(R.id.changed_dot)
            dot.visibility = if (presenter.hasText()) View.VISIBLE else View.INVISIBLE
        }

        // save button setup
        saveButton.setOnClickListener{
            // Logs the click, then hands the save to the presenter; the button's visual feedback
            // is driven through the listener callbacks further down.
            Injector.get().analytics.clickEvent().log()
            presenter.save()
        }

        // share button setup
        shareButton.setOnClickListener{
            // Same as save, but asks the presenter to share.
            Injector.get().analytics.clickEvent().log()
            presenter.share()
        }

        // onExporting(false, ...) restores both labels and hides both progress bars, whatever
        // share is.
        if (!presenter.isSaving()) {
            // With no save running, labels return and both progress bars hide; while a save runs,
            // both buttons stop taking clicks and the save label is blanked. This method only
            // turns clicks off, never back on; re-enabling depends on a later onLoading(false)
            // call.
            onExporting(false, true)
            saveButton.text = resources.getText(R.string.save)
        } else {
            onLoading(true)
            saveButton.text = ""
        }

        // Runs after the block above. When no share runs, onExporting also restores the save label,
        // which replaces any empty text set there.
        if (!presenter.isSharing()) {
            onExporting(false, true)
            shareButton.text = resources.getText(R.string.share)
        } else {
            // As with save, a running share disables both buttons and blanks the share label.
            onLoading(true)
            shareButton.text = ""
        }
    }

    /**
     * Toggles clickability of both export buttons together, so neither save nor share can start
     * while loading is true; the tool buttons are not affected.
     */
    override fun onLoading(loading: Boolean) {
        saveButton.isClickable = !loading
        shareButton.isClickable = !loading
    }

    /**
     * Refreshes only the text and stickers dots; the other dots are recomputed only in
     * setupMenuButtons.
     */
    override fun onOverlaysChanged() {
        val textDot = textButton.findViewById<ImageView>(R.id.changed_dot)
        textDot.visibility = if (presenter.hasText()) View.VISIBLE else View.INVISIBLE
        val stickersDot = stickersButton.findViewById<ImageView>(R.id.changed_dot)
        stickersDot.visibility = if (presenter.hasStickers()) View.VISIBLE else View.INVISIBLE
    }

    override fun onExporting(exporting: Boolean, share: Boolean) {
        // Skips all view updates once the fragment is detached.
        if (!isDetached) {
            // exporting=true blanks only the button chosen by share. exporting=false restores both
            // buttons and ignores share.
            if (exporting) {
                if (share) {
                    shareButton.text = ""
                    // The progress bar appears in place of the blanked label; onProgress sets how
                    // full it is.
                    shareProgress.visibility = View.VISIBLE
                } else {
                    saveButton.text = ""
                    saveProgress.visibility = View.VISIBLE
                }
            } else {
                shareButton.text = shareText
                shareProgress.visibility = View.GONE
                saveButton.text = saveText
                saveProgress.visibility = View.GONE
            }
        }
    }

    /**
     * Converts a done/total count to a percent for the bar chosen by share. Converting done to
     * Float avoids integer division: done 3, total 12 gives 0.25 × 100 = 25, where Int math would
     * give 0.
     */
    override fun onProgress(done: Int, total: Int, share: Boolean) {
        if (share)
            shareProgress.progress = 100 * (done.toFloat() / total)
        else
            saveProgress.progress = 100 * (done.toFloat() / total)
    }

    /**
     * Only calls the base implementation; no views or listeners are released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
