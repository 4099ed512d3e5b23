/*
 * A dismiss listener that does nothing, passed to the premium dialog.
 */
package com.welralia.momento.ui.editor2

import android.content.DialogInterface

internal object EmptyDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
    }

}
