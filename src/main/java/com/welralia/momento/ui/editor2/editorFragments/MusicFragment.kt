package com.welralia.momento.ui.editor2.editorFragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.navigation.fragment.NavHostFragment
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.model.AddOption
import com.welralia.momento.model.NamedOption
import com.welralia.momento.ui.editor2.Editor2Activity
import com.welralia.momento.ui.editor2.EditorContract
import com.welralia.momento.ui.music.AddMusicActivity
import com.welralia.momento.ui.music.MusicAdapter
import com.welralia.momento.ui.music.MusicView

/**
 * Editor screen for picking a track from the music player. applyMusic gets true only from Done, and
 * false from every other exit.
 */
class MusicFragment : Fragment() {


    lateinit var doneButton: Button
    lateinit var cancelButton: Button

    lateinit var musicView: MusicView

    /**
     * Evaluated at construction, so allItems must already be non-empty or this throws
     * IndexOutOfBoundsException.
     */
    var currMusic: NamedOption = Injector.get().musicPlayer.allItems[0]

    lateinit var presenter: EditorContract.EditorPresenter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter = (activity as Editor2Activity).presenter

        presenter.showTitle(resources.getText(R.string.music).toString())
    }

    override fun onResume() {
        super.onResume()

        // currentIndex must lie within allItems, or this throws. The music player's selection wins
        // over any pick made before the pause.
        currMusic = Injector.get().musicPlayer.allItems[Injector.get().musicPlayer.currentIndex]
        // The list is refreshed before marking the current row, so the index passed below matches
        // the rows shown.
        musicView.musicList.adapter?.notifyDataSetChanged()
        // indexOf returns the first equal track. If an equal track sits earlier, that position is
        // marked instead of currentIndex.
        musicView.setCurrentMusic(Injector.get().musicPlayer.allItems.indexOf(currMusic))
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.editor2_music_fragment, container, false)
        musicView = view.findViewById(R.id.music_view)

        doneButton = view.findViewById(R.id.doneButton)
        cancelButton = view.findViewById(R.id.cancelButton)

        musicView.callback = object : MusicAdapter.OnMusicClickListener {
            override fun onMusicClick(music: NamedOption) {
                // An AddOption entry is not a track, so it never becomes currMusic.
                if (music !is AddOption) {
                    currMusic = music

                    presenter.selectMusic(music)
                } else {

                    // Premium users go to AddMusicActivity. Everyone else gets the premium dialog
                    // instead.
                    if (Injector.get().subscriptionManager.isPremium()) {
                        Injector.get().analytics.trackOpenManageMusic()
                        val intent = Intent(activity, AddMusicActivity::class.java)
                        startActivity(intent)
                    } else {
                        presenter.showPremiumDialog("ManageMusic")
                    }
                }
            }
        }


        doneButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                presenter.applyMusic(currMusic, true)
                Injector.get().analytics.flush()
                NavHostFragment.findNavController(this@MusicFragment).navigateUp()
            }
        })

        cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Injector.get().analytics.flush()
                presenter.applyMusic(currMusic, false)
                NavHostFragment.findNavController(this@MusicFragment).navigateUp()

            }
        })
        return view
    }


    override fun onDetach() {
        super.onDetach()
        // This also runs after Done or Cancel, so applyMusic gets a further call with false.
        presenter.applyMusic(currMusic, false)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
