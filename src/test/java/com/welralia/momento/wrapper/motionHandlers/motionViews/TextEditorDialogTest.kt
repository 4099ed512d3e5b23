/*
 * Checks that the text editor dialog opens showing the text it was created with, and that clicking
 * its done view passes the edited text to the hosting activity through
 * OnTextLayerCallback.setText.
 */
package com.welralia.momento.wrapper.motionHandlers.motionViews

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.welralia.momento.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TextEditorDialogTest {
    /**
     * Records every setText call, so the final assertion also proves the text was delivered
     * exactly once.
     */
    class Host : Activity(), TextEditorDialog.OnTextLayerCallback {
        val texts = mutableListOf<String>()
        override fun setText(text: String) { texts += text }
    }

    @Test
    fun doneHandsTheEditedTextToTheActivity() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val dialog = TextEditorDialog.newInstance("old")
        dialog.show(host.fragmentManager, "text")
        // show only commits the fragment transaction; running the main looper executes it, so
        // dialog.view exists before the lookups below.
        ShadowLooper.idleMainLooper()
        val edit = dialog.view.findViewById<EditText>(R.id.text_editor_edit)
        assertEquals("old", edit.text.toString())

        edit.setText("new text")
        dialog.view.findViewById<View>(R.id.text_editor_done).performClick()

        assertEquals(listOf("new text"), host.texts)
    }
}
