// Stand-in for the androidx.navigation library, which is not available here: a support-library
// Fragment hosting a navigation graph (app:navGraph, or the graph id argument) and its
// NavController. With app:defaultNavHost="true" the Back key returns through its destinations.
package androidx.navigation.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.navigation.NavController

class NavHostFragment : Fragment() {

    lateinit var navController: NavController
        private set
    private var graphId = 0
    private var defaultNavHost = false

    override fun onInflate(context: Context, attrs: AttributeSet, savedInstanceState: Bundle?) {
        super.onInflate(context, attrs, savedInstanceState)
        for (i in 0 until attrs.attributeCount) {
            when (attrs.getAttributeName(i)) {
                "navGraph" -> graphId = attrs.getAttributeResourceValue(i, 0)
                "defaultNavHost" -> defaultNavHost = attrs.getAttributeBooleanValue(i, false)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (defaultNavHost) requireFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navController = NavController(requireContext(), childFragmentManager, id)
        navController.setGraph(arguments?.getInt(KEY_GRAPH_ID, graphId) ?: graphId)
        if (savedInstanceState == null) navController.showStart()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = FrameLayout(inflater.context)
        view.id = id
        view.tag = navController
        return view
    }

    companion object {
        const val KEY_GRAPH_ID = "android-support-nav:fragment:graphId"

        @JvmStatic
        fun findNavController(fragment: Fragment): NavController {
            // Only parent fragments are searched here; the library also falls back to the
            // NavController set on the fragment's view.
            var current: Fragment? = fragment
            while (current != null) {
                if (current is NavHostFragment) return current.navController
                current = current.parentFragment
            }
            throw IllegalStateException("Fragment $fragment does not have a NavController set")
        }
    }
}
