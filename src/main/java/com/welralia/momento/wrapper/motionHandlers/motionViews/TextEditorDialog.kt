/*
 * Shows an edit box filled with the text given to newInstance, puts the caret at its end and opens
 * the soft keyboard; Done hands the edited text to the host activity and closes the dialog.
 */
package com.welralia.momento.wrapper.motionHandlers.motionViews

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import com.welralia.momento.R

/**
 * Edits a text; Done hands it to the host activity through OnTextLayerCallback and closes.
 */
class TextEditorDialog : DialogFragment() {

    interface OnTextLayerCallback {
        fun setText(text: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.text_editor_dialog, container, false)
        val editText = view.findViewById<EditText>(R.id.text_editor_edit)
        // Reads the text that newInstance stores, so the dialog expects to be created through
        // newInstance.
        editText.setText(arguments.getString(ARG_TEXT))
        editText.setSelection(editText.length())
        editText.requestFocus()
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        view.findViewById<View>(R.id.text_editor_done).setOnClickListener {
            (activity as? OnTextLayerCallback)?.setText(editText.text.toString())
            dismiss()
        }
        return view
    }

    companion object {
        private const val ARG_TEXT = "text"

        @JvmStatic
        fun newInstance(text: String) = TextEditorDialog().apply {
            // The text goes in the fragment arguments, so it is still there when the fragment is
            // recreated.
            arguments = Bundle().apply { putString(ARG_TEXT, text) }
        }
    }
}
