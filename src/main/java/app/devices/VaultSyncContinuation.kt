/*
 * Runs fetch on IO, verification on Default and re-encryption on IO in sequence, each stage
 * feeding its list to the next. Flags and counts come back through Ref holders set inside the
 * tasks. After each stage it stops if the fragment is detached or the session changed. The footer
 * then reports success, an integrity warning, or the offline state from the catch.
 */
package app.devices

import android.content.Context
import app.vault.VaultSession
import app.vault.VaultStore
import kotlin.jvm.internal.Ref
import app.vault.RemoteItem
import app.vault.VaultItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches, verifies and migrates the vault items, then caches and shows them.
 *
 * Every step re-checks [VaultSession.isCurrent] for [sessionId], so a lock or sign-out during the
 * fetch stops the chain instead of caching items for a session that is no longer current.
 */
class VaultSyncContinuation(
    private val fragment: VaultFragment,
    private val sessionId: Long,
    private val context: Context,
    private val key: ByteArray,
    private val token: String
) {

    suspend operator fun invoke() {
        try {
            @Suppress("UNCHECKED_CAST")
            val fetched = withContext(Dispatchers.IO, FetchItemsTask(token, null) as suspend CoroutineScope.() -> List<RemoteItem>)
            // LoadItemsTask sets this holder; when it is true the chain stops before
            // re-encryption, leaving fragment.entries and the cache as they were.
            val integrityFailed = Ref.BooleanRef()
            @Suppress("UNCHECKED_CAST")
            val verified = withContext(Dispatchers.Default) {
                (LoadItemsTask(fetched, fragment, key, integrityFailed, null) as suspend CoroutineScope.() -> List<VaultItem>)(this)
            }
            if (!fragment.isAdded) return
            if (!VaultSession.isCurrent(sessionId)) return
            if (integrityFailed.element) {
                fragment.footerText?.setTextColor(AppColors.RED)
                fragment.footerText?.text =
                    "Integrity warning: some items failed verification; showing the last known-good cache."
                return
            }

            // ReencryptItemsTask sets this to the number of items it migrated; it is only read for
            // the footer.
            val migrated = Ref.IntRef()
            @Suppress("UNCHECKED_CAST")
            val items = withContext(Dispatchers.IO) {
                (ReencryptItemsTask(verified, sessionId, fragment, key, token, migrated, null) as suspend CoroutineScope.() -> List<VaultItem>)(this)
            }
            if (!fragment.isAdded) return
            if (!VaultSession.isCurrent(sessionId)) return
            fragment.entries = items
            // Checked again before the cache write and before the filter; either check failing
            // leaves the later steps undone.
            if (!fragment.isAdded) return
            if (!VaultSession.isCurrent(sessionId)) return
            VaultStore(context, 0).saveCache(items, key)
            if (!fragment.isAdded) return
            if (!VaultSession.isCurrent(sessionId)) return
            fragment.applySearchFilter()
            fragment.footerText?.setTextColor(AppColors.SUCCESS)
            val footer = fragment.footerText
            if (footer != null) {
                val size = items.size
                val count = migrated.element
                // For 12 items with 3 migrated the footer reads "Synced · 12 items · migrated 3
                // legacy"; with 0 migrated the suffix is empty.
                val suffix = if (count > 0) " · migrated $count legacy" else ""
                footer.text = "Synced · $size items$suffix"
            }
        } catch (error: Exception) {
            if (fragment.isAdded) {
                // Any failure keeps the current entries; the footer says offline if there are
                // some, otherwise it shows the error message.
                fragment.footerText?.text = if (fragment.entries.isNotEmpty()) {
                    "Offline · showing cached items"
                } else {
                    error.message ?: "Could not sync the vault."
                }
            }
        }
    }
}
