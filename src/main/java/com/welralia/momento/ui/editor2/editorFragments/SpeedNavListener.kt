/*
 * Logs an analytics click, then builds Navigation's click listener for the menu-to-speed action
 * and runs it with the clicked view to open that screen.
 */
package com.welralia.momento.ui.editor2.editorFragments

import android.view.View
import androidx.navigation.Navigation
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector

/**
 * object to respond to clicks to open speed fragment
 */
internal object SpeedNavListener: View.OnClickListener {
    override fun onClick(v: View?) {
        Injector.get().analytics.clickEvent().log()
        Navigation.createNavigateOnClickListener(R.id.action_menuFragment_to_speedFragment).onClick(v)
    }
}
