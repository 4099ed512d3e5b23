/*
 * Runs the text-editing step of the editor. When the activity is created, it snapshots every
 * TextEntity in the activity's MotionView and turns on text editing through the presenter. On
 * resume it registers itself as the presenter's completion listener. Done marks the edit confirmed
 * and logs the first text's style. Cancel swaps the snapshot back in, and onDetach restores it
 * again unless confirmed was set, so that flag decides whether edits survive.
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
import com.welralia.momento.ui.editor2.Editor2Activity
import com.welralia.momento.ui.editor2.EditorPresenter.CompletionListener
import com.welralia.momento.ui.editor2.EditorContract.EditorPresenter
import com.welralia.momento.ui.text.TextsView
import com.welralia.momento.wrapper.motionHandlers.motionViews.MotionView
import com.welralia.momento.wrapper.motionHandlers.motionViews.entities.MotionEntity
import com.welralia.momento.wrapper.motionHandlers.motionViews.entities.TextEntity

class TextFragment : Fragment(), CompletionListener {

    /**
     * Called by the presenter once this fragment is registered in onResume; it moves both the
     * color and font pickers of the TextsView back to index 0.
     */
    override fun onTextReset() {
        texts.setColorSelection(0)
        texts.setFontSelection(0)
    }

    /**
     * Only the Done button sets this to true, and onActivityCreated resets it to false, so each
     * editing session starts unconfirmed until Done is pressed.
     */
    private var confirmed = false
    /**
     * Holds only TextEntity copies, so restoreEntities, which empties the view before re-adding
     * this list, does not bring back any non-text entity.
     */
    private var savedEntities = mutableListOf<MotionEntity>()

    fun setConfirmed(confirmed: Boolean) {
        this.confirmed = confirmed
    }

    lateinit var doneButton : Button
    lateinit var cancelButton : Button
    lateinit var texts : TextsView
    lateinit var presenter : EditorPresenter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host must be an Editor2Activity; the presenter taken here is later used by onResume
        // and onDetach.
        presenter = (activity as Editor2Activity).presenter
        presenter.showTitle(resources.getText(R.string.text).toString())
        // texts is assigned in onCreateView, which runs before onActivityCreated, so the lateinit
        // is already set.
        texts.bindPresenter(presenter)
        presenter.ensureText()
        presenter.setTextsEditable(true)
        confirmed = false

        // Keep copies of the current texts so they can be restored on cancel
        val motionView = (activity as Editor2Activity).findViewById<MotionView>(R.id.texts_view)
        // Emptied first so a second creation of the activity does not append a second set of
        // copies.
        savedEntities.clear()
        motionView.entities.forEach {
            if (it is TextEntity) {
                // A new TextEntity is built from each live one with the font provider; the live
                // entity, not the copy, is then passed to selectEntity with false.
                val copy = TextEntity(it, Injector.get().fontProvider)
                savedEntities.add(copy)
                (activity as Editor2Activity).findViewById<MotionView>(R.id.texts_view).selectEntity(it, false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.setOnCompletionListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.editor2_text_fragment, container, false)
        doneButton = inflate.findViewById<Button>(R.id.doneButton)
        cancelButton = inflate.findViewById<Button>(R.id.cancelButton)

        // confirmed is set before navigating up so that onDetach keeps the edited texts instead of
        // restoring the snapshot.
        doneButton.setOnClickListener {
                setConfirmed(true)
                Injector.get().analytics.flush()
                trackFirstTextStyle()
                NavHostFragment.findNavController(this).navigateUp()
            }


        // confirmed stays false here, so onDetach restores the same snapshot a second time and
        // also refreshes the overlay dots.
        cancelButton.setOnClickListener {
                Injector.get().analytics.flush()
                restoreEntities()
                NavHostFragment.findNavController(this).navigateUp()
            }


        texts = inflate.findViewById(R.id.texts_view)

        return inflate
    }

    private fun trackFirstTextStyle() {
        val motionView = (activity as Editor2Activity).findViewById<MotionView>(R.id.texts_view)
        // Only the entity at index 0 is logged, with its typeface, color, background color, size
        // and animation.
        if(motionView.entities.isNotEmpty()) {
            Injector.get().analytics.trackText(
                    (motionView.entities[0] as TextEntity).layer.font.typeface,
                    (motionView.entities[0] as TextEntity).layer.font.color,
                    (motionView.entities[0] as TextEntity).layer.font.backgroundColor,
                    (motionView.entities[0] as TextEntity).layer.font.size,
                    (motionView.entities[0] as TextEntity).animation)
        }


    }

    /**
     * Clears the view and adds back the list built in onActivityCreated; the same list is added on
     * every call.
     */
    private fun restoreEntities(){
        (activity as Editor2Activity).findViewById<MotionView>(R.id.texts_view).removeAllEntities()
        (activity as Editor2Activity).findViewById<MotionView>(R.id.texts_view).addEntities(savedEntities)
    }

    override fun onDetach() {
        super.onDetach()
        // Text editing is turned off on every detach, whether or not the edit was confirmed.
        presenter.setTextsEditable(false)
        if (!confirmed){
            restoreEntities()
            presenter.refreshOverlayDots()
        }
    }
}
