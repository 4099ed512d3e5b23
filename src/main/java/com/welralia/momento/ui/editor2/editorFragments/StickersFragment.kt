/*
 * Lets the user edit stickers held by a MotionView that the host activity finds under
 * R.id.stickers_view, using the presenter from Editor2Activity. onActivityCreated binds the
 * presenter, turns editing on and snapshots the current image entities. Cancel and an unconfirmed
 * detach put that snapshot back, while Done keeps the edits and records how many entities exist. A
 * panel in the layout asks non-premium users to upgrade.
 */
package com.welralia.momento.ui.editor2.editorFragments

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.navigation.fragment.NavHostFragment
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.ui.editor2.Editor2Activity
import com.welralia.momento.ui.editor2.EditorContract
import com.welralia.momento.ui.stickers.StickersView
import com.welralia.momento.wrapper.motionHandlers.motionViews.MotionView
import com.welralia.momento.wrapper.motionHandlers.motionViews.entities.ImageEntity
import com.welralia.momento.wrapper.motionHandlers.motionViews.entities.MotionEntity

class StickersFragment : Fragment() {

    lateinit var doneButton: Button
    lateinit var cancelButton: Button
    lateinit var stickers: StickersView


    lateinit var premium: ConstraintLayout

    lateinit var presenter: EditorContract.EditorPresenter

    /**
     * Set only by Done. While it is false, onDetach restores the saved entities and refreshes the
     * menu's overlay dots.
     */
    var confirmed = false

    private fun trackStickerCount() {
        // Counts every entity, not only ImageEntity ones.
        val stickersView = (activity as Editor2Activity).findViewById<MotionView>(R.id.stickers_view)
        Injector.get().analytics.trackStickers(stickersView.entities.size)
    }

    private fun restoreStickerEntities() {
        val stickersView = (activity as Editor2Activity).findViewById<MotionView>(R.id.stickers_view)
        // Removing first means that any entity which is not an ImageEntity, or which was added
        // during the screen, is gone afterwards. For example, two images and one other entity are
        // snapshotted as two, so a restore leaves two. The snapshot list itself is passed, not a
        // fresh copy.
        stickersView.removeAllEntities()
        stickersView.addEntities(stickerEntities)
    }

    /**
     * Property initializers run at construction, so this list exists before onActivityCreated
     * fills it.
     */
    private val stickerEntities = mutableListOf<MotionEntity>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter = (activity as Editor2Activity).presenter
        presenter.showTitle(resources.getText(R.string.stickers).toString())

        stickers.bindPresenter(presenter)
        // The stickers stay editable while this screen is open; onDetach always sets it back to
        // false.
        presenter.setStickersEditable(true)

        // A new attachment starts unconfirmed even if this instance was confirmed earlier.
        confirmed = false

        // Keep copies of the current image entities so that cancelling can restore them
        var view = (activity as Editor2Activity).findViewById<MotionView>(R.id.stickers_view)
        // Clearing keeps a snapshot from an earlier onActivityCreated out of this one.
        stickerEntities.clear()
        view.entities.forEach {
            if (it is ImageEntity) {
                val entity = ImageEntity(it)
                stickerEntities.add(entity)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.editor2_stickers_fragment, container, false)
        stickers = view.findViewById(R.id.stickers_view)

        doneButton = view.findViewById(R.id.doneButton)
        cancelButton = view.findViewById(R.id.cancelButton)
        premium = view.findViewById(R.id.rl_ask_premium)
        // Visibility is decided once per view creation, so a purchase made while the screen is
        // open leaves the panel shown.
        if (Injector.get().subscriptionManager.isPremium())
            premium.visibility = View.GONE
        else
            premium.visibility = View.VISIBLE

        premium.findViewById<Button>(R.id.btn_premium).setOnClickListener {
            // The panel only opens the premium dialog; Done and Cancel work the same for every
            // user.
            presenter.showPremiumDialog("Stickers")
        }

        doneButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Set before navigateUp so that onDetach sees it and skips the restore.
                confirmed = true
                Injector.get().analytics.flush()
                trackStickerCount()
                NavHostFragment.findNavController(this@StickersFragment).navigateUp()

            }
        })

        cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Injector.get().analytics.flush()

                // confirmed stays false here, so onDetach restores the entities a second time and
                // also calls refreshOverlayDots.
                restoreStickerEntities()

                NavHostFragment.findNavController(this@StickersFragment).navigateUp()

            }
        })

        return view
    }


    override fun onDetach() {
        super.onDetach()

        // Editing goes off on every exit, confirmed or not.
        presenter.setStickersEditable(false)

        if (!confirmed) {
            restoreStickerEntities()
            presenter.refreshOverlayDots()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
