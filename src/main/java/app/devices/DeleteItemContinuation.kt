package app.devices

import android.widget.Toast
import app.vault.VaultItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Deletes an item off the main thread, then removes it from the in-memory list and updates the
 * view. A failed delete is shown as a toast.
 */
class DeleteItemContinuation(
    private val fragment: VaultFragment,
    private val token: String,
    private val item: VaultItem
) {

    suspend operator fun invoke() {
        try {
            // The local list changes only after the delete task returns without throwing.
            @Suppress("UNCHECKED_CAST")
            withContext(Dispatchers.IO, DeleteItemTask(token, item, null) as suspend CoroutineScope.() -> Unit)
            // A new list is built rather than editing in place; every entry with the deleted id is
            // dropped.
            val remaining = ArrayList<VaultItem>()
            for (entry in fragment.entries) {
                if (entry.id != item.id) remaining.add(entry)
            }
            fragment.entries = remaining
            fragment.applySearchFilter()
            fragment.openVaultIfUnlocked()
        } catch (e: Exception) {
            // Leaving the screen cancels the delete; a detached fragment has nothing to show it on.
            if (!fragment.isAlive()) return
            Toast.makeText(fragment.requireContext(), e.message ?: "Delete failed", Toast.LENGTH_LONG).show()
        }
    }
}
