/*
 * Attached to a text field of the code-entry panel, it reaches InputMethodManager through the
 * panel's context. It closes the keyboard using the window token of the panel's input.
 */
package app.devices

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import app.devices.CodeEntryView as InputPanel

/**
 * Hides the soft keyboard when the IME done action fires.
 */
class DoneActionListener(private val panel: InputPanel) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            val imm = panel.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(panel.input.windowToken, 0)
            // Returning true consumes the done action; any other action returns false so default
            // handling still runs.
            return true
        }
        return false
    }
}
