package app.vault

import android.widget.Toast
import au.com.alleza.EditItemActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Saves the edited login on the IO dispatcher, then closes the screen. */
private suspend fun saveLogin(
    activity: EditItemActivity,
    version: Int,
    itemId: Long,
    salt: ByteArray,
    profile: String,
    config: String,
    body: VaultItem,
) {
    try {
        withContext(Dispatchers.IO) {
            sealItem(version, itemId, activity, profile, config, body, salt)
        }
        // The screen closes only after the item is sealed, so any failure keeps the edits on
        // screen.
        activity.finish()
    } catch (e: Exception) {
        // Clearing the flag lets the user try saving again.
        activity.saving = false
        Toast.makeText(activity, e.message ?: "Could not save the login.", Toast.LENGTH_LONG).show()
    }
}
