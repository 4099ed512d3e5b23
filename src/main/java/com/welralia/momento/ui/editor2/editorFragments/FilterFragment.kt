/*
 * Runs the editor's filter picker over the host Editor2Activity's presenter. onCreateView binds
 * the filter view and the buttons. onActivityCreated fetches the presenter and sets the title and
 * thumbnail. onResume loads the presenter's current filter into currFilter and marks it as chosen.
 * Each tap previews through selectFilter, Done passes currFilter to applyFilterEntry with true,
 * and Cancel passes it with false. onDetach always passes it again with false, so after Done the
 * presenter sees true and then false.
 */
package com.welralia.momento.ui.editor2.editorFragments

import android.graphics.ColorMatrix
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.ui.editor2.Editor2Activity
import com.welralia.momento.ui.editor2.EditorContract
import com.welralia.momento.ui.filter.FilterAdapter
import com.welralia.momento.ui.filter.FilterView

class FilterFragment : Fragment() {

    lateinit var filterView: FilterView

    lateinit var doneButton: Button
    lateinit var cancelButton: Button


    /**
     * Its key is the name handed to setChosen. It is set only in onResume and by a pick, so
     * reaching onDetach or a button before either of those throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currFilter: Map.Entry<String, ColorMatrix>

    lateinit var presenter: EditorContract.EditorPresenter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host must be an Editor2Activity, or this cast throws ClassCastException.
        presenter = (activity as Editor2Activity).presenter

        presenter.showTitle(resources.getText(R.string.filter).toString())
        // The thumbnail is the first image of the presenter's moment. It is skipped when no
        // moment is loaded.
        presenter.getLoadedMoment()?.let { moment ->
            moment.images?.get(0)?.let {
                // get(0) still throws on an empty, non-null image list.
                filterView.setThumbnail(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Each resume replaces currFilter with the presenter's filter, so a local pick survives
        // only if the presenter kept it.
        currFilter = presenter.getFilter()
        filterView.setChosen(currFilter.key)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.editor2_filter_fragment, container, false)
        filterView = view.findViewById(R.id.filter_view)

        doneButton = view.findViewById(R.id.doneButton)
        cancelButton = view.findViewById(R.id.cancelButton)

        filterView.filterCallback = object : FilterAdapter.FilterCallback {
            override fun onFilterPicked(
                filter: MutableMap.MutableEntry<String, ColorMatrix>,
                textView: TextView
            ) {
                currFilter = filter
                // Every pick reaches the presenter at once, but only Done later commits it with
                // true.
                presenter.selectFilter(filter)
            }
        }


        doneButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                presenter.applyFilterEntry(currFilter, true)
                Injector.get().analytics.flush()
                NavHostFragment.findNavController(this@FilterFragment).navigateUp()
            }
        })

        cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                Injector.get().analytics.flush()
                presenter.applyFilterEntry(currFilter, false)
                NavHostFragment.findNavController(this@FilterFragment).navigateUp()
            }
        })
        return view
    }


    override fun onDetach() {
        super.onDetach()
        presenter.applyFilterEntry(currFilter, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
