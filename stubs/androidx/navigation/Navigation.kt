// Stand-in for the androidx.navigation library, which is not available here: finds the
// NavController of the NavHostFragment a view sits in, and makes click listeners that navigate.
package androidx.navigation

import android.view.View

object Navigation {

    @JvmStatic
    fun findNavController(view: View): NavController {
        var current: View? = view
        // Reads the view's plain tag; the library uses a keyed tag instead.
        while (current != null) {
            (current.tag as? NavController)?.let { return it }
            current = current.parent as? View
        }
        throw IllegalStateException("View $view does not have a NavController set")
    }

    @JvmStatic
    fun createNavigateOnClickListener(resId: Int) = View.OnClickListener { findNavController(it).navigate(resId) }
}
