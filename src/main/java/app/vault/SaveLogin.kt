package app.vault

import android.widget.Toast
import au.com.alleza.EditItemActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Saves the edited login on the IO dispatcher, then closes the screen. */
@Suppress("UNCHECKED_CAST")
suspend fun saveLogin(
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
            // SealItem takes (version, generation, activity, completion, item id, token, item, vault key).
            (SealItem(version, itemId, activity, null, profile, config, body, salt) as suspend CoroutineScope.() -> Unit)(this)
        }
        // The screen closes only after the item is sealed, so any failure keeps the edits on
        // screen.
        activity.finish()
    } catch (e: CancellationException) {
        // Leaving the screen cancels the save; that is no failure to show.
        throw e
    } catch (e: Exception) {
        // Clearing the flag lets the user try saving again.
        activity.unusedFlag = false
        Toast.makeText(activity, e.message ?: "Could not save the login.", Toast.LENGTH_LONG).show()
    }
}
