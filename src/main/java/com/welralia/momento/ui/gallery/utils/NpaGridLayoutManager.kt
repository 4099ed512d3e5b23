package com.welralia.momento.ui.gallery.utils

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.util.AttributeSet

/**
 * Every constructor forwards its arguments unchanged to GridLayoutManager; the only change is that
 * the overridden supportsPredictiveItemAnimations() always returns false.
 */
class NpaGridLayoutManager : GridLayoutManager {
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {}

    constructor(context: Context, spanCount: Int) : super(context, spanCount) {}

    constructor(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) : super(context, spanCount, orientation, reverseLayout) {}

    // Always disabled for this layout manager.
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
