/*
 * Shows a checkmark beside the premium entry in settings. Each bind looks up the row's checkmark
 * view and hides it when the subscription manager reports no premium. The settings screen later
 * calls setCheckmarkVisible from its premium dialog's dismiss listener.
 */
package com.welralia.momento.ui.settings

import android.content.Context
import android.preference.Preference
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector

class PremiumPreference : Preference {
    lateinit var checkmark: ImageView

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null, 0)

    override fun onBindView(view: View) {
        super.onBindView(view)

        // checkmark is set only here, so calling setCheckmarkVisible before the first bind throws
        // UninitializedPropertyAccessException.
        checkmark = view.findViewById<View>(R.id.checkmark) as ImageView

        if (!Injector.get().subscriptionManager.isPremium()) {
            setCheckmarkVisible(false)
        }
    }


    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the row's text does not shift when the
     * checkmark toggles.
     */
    fun setCheckmarkVisible(visible: Boolean) {
        if (visible) {
            checkmark.visibility = View.VISIBLE
        } else {
            checkmark.visibility = View.INVISIBLE
        }
    }
}
