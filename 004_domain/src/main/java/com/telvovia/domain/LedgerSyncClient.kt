package com.telvovia.domain

/**
 * Client side of ledger sync.
 *
 * `sync` is stateless: it fetches the remote blob, merges it with `local` via
 * [SyncedLedger.merge], and pushes the result with `If-Match` pinned to the etag that fetch
 * returned.
 *
 * On a compare-and-swap collision (412), and only on one, the client fetches again and
 * retries, bounded to [maxAttempts]. Each round merges this device's change onto the newer
 * remote side, so two devices editing independently converge to one ledger instead of the
 * later writer erasing the earlier.
 *
 * Every other status the server can return is mapped to a skip with a plain-language reason
 * per status code:
 *
 *  * 401/404 → this device isn't linked for sync.
 *  * 402 → sync is part of Premium.
 *  * 413 (on push) → the ledger is too large to sync.
 */
class LedgerSyncClient(
    private val transport: Transport,
    private val json: LedgerJson,
    private val maxAttempts: Int = 3,
) {
    /** An HTTP exchange; server-side outcomes are reported by status code. */
    interface Transport {
        fun get(deviceToken: String): Response
        fun put(deviceToken: String, body: ByteArray, ifMatch: String?): Response
    }

    /** Encodes and decodes synced ledgers. */
    interface LedgerJson {
        fun encode(ledger: SyncedLedger): ByteArray
        /** `null` when the bytes can't be read as a ledger. */
        fun decode(bytes: ByteArray): SyncedLedger?
    }

    data class Response(val status: Int, val body: ByteArray, val etag: String?) {
        override fun equals(other: Any?): Boolean =
            other is Response && status == other.status && body.contentEquals(other.body) && etag == other.etag

        /**
         * Hashes the body by content so that equal responses under contentEquals also hash
         * equally.
         */
        override fun hashCode(): Int = (status * 31 + body.contentHashCode()) * 31 + (etag?.hashCode() ?: 0)
    }

    sealed interface Outcome {
        /** The merged ledger differs from `local` and should be persisted. */
        data class Changed(val ledger: SyncedLedger) : Outcome
        /** The sync left `local` as it was. */
        data object Unchanged : Outcome
        /** The ledger was left untouched, and herein is said why, in plain language. */
        data class Skipped(val reason: String) : Outcome
    }

    fun sync(local: SyncedLedger, deviceToken: String, key: ByteArray): Outcome {
        // `current` persists across attempts: each 412 forces a re-fetch, which makes the
        // freshest remote state the merge base — not the same local re-merged in a loop.
        var current = local
        // A maxAttempts of zero or less runs no fetch at all and falls through to BUSY.
        repeat(maxAttempts) {
            val (remote, etag) = try {
                fetch(deviceToken, key)
            } catch (skip: Skip) {
                return Outcome.Skipped(skip.reason)
            } catch (e: Exception) {
                // Transport-level failure: reported as a skip instead of crashing the caller.
                return Outcome.Skipped("Couldn't reach sync just now.")
            }

            // With no remote blob, the local ledger is pushed as it is.
            val merged = remote?.let { SyncedLedger.merge(current, it) } ?: current
            // Nothing to push when the merge changes neither side, which saves a write and a
            // possible 412.
            if (remote != null && merged == remote && merged == current) return Outcome.Unchanged

            try {
                push(merged, deviceToken, key, etag)
                // Compared against the caller's original local, so a retry whose merge pulled in
                // remote rows still reports Changed.
                return if (merged == local) Outcome.Unchanged else Outcome.Changed(merged)
            } catch (collision: Collision) {
                // Precondition Failed: the blob moved under us; merge against the new version.
                current = merged
            } catch (skip: Skip) {
                // Carries its own plain-language reason for the status the server returned.
                return Outcome.Skipped(skip.reason)
            } catch (e: Exception) {
                return Outcome.Skipped("Couldn't finish syncing just now.")
            }
        }
        // Reached only when every attempt ended in a 412 collision.
        return Outcome.Skipped(BUSY)
    }

    private class Skip(val reason: String) : Exception(reason)
    private class Collision : Exception()

    private data class Fetched(val ledger: SyncedLedger?, val etag: String?)

    private fun fetch(deviceToken: String, key: ByteArray): Fetched {
        val response = transport.get(deviceToken)
        return when (response.status) {
            200 -> {
                // A decryption failure and an undecodable plaintext give the same reason.
                val plaintext = try { LedgerCrypto.open(response.body, key) }
                catch (e: Exception) { throw Skip("This device can't read the synced ledger.") }
                val ledger = json.decode(plaintext) ?: throw Skip("This device can't read the synced ledger.")
                Fetched(ledger, response.etag)
            }
            // The null etag makes the first push go out with no If-Match.
            204 -> Fetched(null, null)   // no synced blob yet: this device's ledger is the one that uploads first
            401, 404 -> throw Skip("This device isn't linked for sync.")
            402 -> throw Skip("Sync is part of Premium.")
            else -> throw Skip("Couldn't reach sync just now.")
        }
    }

    private fun push(ledger: SyncedLedger, deviceToken: String, key: ByteArray, ifMatch: String?) {
        val body = LedgerCrypto.seal(json.encode(ledger), key)
        // Both 200 and 204 count as a successful push.
        when (transport.put(deviceToken, body, ifMatch).status) {
            200, 204 -> Unit
            412 -> throw Collision()
            401, 404 -> throw Skip("This device isn't linked for sync.")
            402 -> throw Skip("Sync is part of Premium.")
            413 -> throw Skip("This ledger is too large to sync.")
            else -> throw Skip("Couldn't finish syncing just now.")
        }
    }

    companion object {
        const val FINISH_FAILED = "Couldn't finish syncing just now."
        const val BUSY = "Another device is syncing right now."
    }
}
