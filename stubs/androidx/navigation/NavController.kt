// Stand-in for the androidx.navigation library, which is not available here: the navigation
// graph read from an XML resource and the fragment moves between its destinations.
package androidx.navigation

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import org.xmlpull.v1.XmlPullParser

/**
 * Destinations are the graph's <fragment android:id android:name> elements, each with its
 * <action android:id app:destination>; app:startDestination names the first. Each navigation is
 * a fragment manager back stack entry named by the destination id.
 */
class NavController(private val context: Context, private val fragments: FragmentManager, private val containerId: Int) {

    private val classes = mutableMapOf<Int, String>()
    private val actions = mutableMapOf<Int, MutableMap<Int, Int>>()
    private var startDestination = 0

    /**
     * Unlike the library, whose setGraph also shows the start destination, this only reads ids, so
     * showStart must follow. An action's popUpTo and other options are ignored here, and a nested
     * navigation element's start replaces the outer one.
     */
    fun setGraph(graphResId: Int) {
        val parser = context.resources.getXml(graphResId)
        var destination = 0
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            val attributes = (0 until parser.attributeCount).associate {
                parser.getAttributeName(it) to Pair(parser.getAttributeResourceValue(it, 0), parser.getAttributeValue(it))
            }
            when (parser.name) {
                "navigation" -> startDestination = attributes["startDestination"]?.first ?: 0
                "fragment" -> {
                    destination = attributes.getValue("id").first
                    classes[destination] = attributes.getValue("name").second
                }
                "action" -> actions.getOrPut(destination) { mutableMapOf() }[attributes.getValue("id").first] =
                        attributes.getValue("destination").first
            }
        }
        parser.close()
    }

    /** Shows the start destination in the empty container. */
    fun showStart() {
        show(startDestination, false)
    }

    private val currentDestination: Int
        get() = if (fragments.backStackEntryCount == 0) startDestination
        else fragments.getBackStackEntryAt(fragments.backStackEntryCount - 1).name!!.toInt()

    /** Follows an action of the current destination, or goes to a destination by its id. */
    fun navigate(resId: Int) {
        val destination = actions[currentDestination]?.get(resId) ?: resId.takeIf { classes.containsKey(it) }
                ?: throw IllegalArgumentException("navigation destination ${context.resources.getResourceName(resId)} is unknown to this NavController")
        show(destination, true)
    }

    private fun show(destination: Int, addToBackStack: Boolean) {
        val fragment = Fragment.instantiate(context, classes.getValue(destination))
        val transaction = fragments.beginTransaction()
                .replace(containerId, fragment)
                .setPrimaryNavigationFragment(fragment)
        if (addToBackStack) transaction.addToBackStack(destination.toString())
        transaction.commit()
    }

    /** Returns to the previous destination; false at the start destination. */
    fun navigateUp(): Boolean {
        if (fragments.backStackEntryCount == 0) return false
        fragments.popBackStack()
        return true
    }
}
