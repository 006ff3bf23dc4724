package com.telvovia.domain

/**
 * Syncs a [SyncedLedger] with a remote mailbox. It talks to the network only through a
 * [Transport]; the ledger is encoded by a [LedgerJson] and sealed with [LedgerCrypto.seal].
 *
 * It never THROWS: every network hiccup, an unlinked/unpaid link, an undecryptable mailbox, and
 * an exhausted CAS retry become [Outcome.Skipped], which leaves local untouched.
 */
class LedgerSyncClient(
    private val transport: Transport,
    private val json: LedgerJson,
    private val maxAttempts: Int = 3,
) {

    /** The network, abstracted. [get]/[put] return whatever the HTTP layer saw; this turns them
     *  into the wire contract. */
    interface Transport {
        fun get(deviceToken: String): Response
        fun put(deviceToken: String, body: ByteArray, ifMatch: String?): Response
    }

    /** A wire response: a status, a body, and the ETag. */
    data class Response(val status: Int, val body: ByteArray, val etag: String?) {
        /**
         * Data class equality would compare the ByteArray by reference, so this compares body
         * contents instead and equal responses match.
         */
        override fun equals(other: Any?): Boolean =
            other is Response && status == other.status &&
                body.contentEquals(other.body) && etag == other.etag
        override fun hashCode(): Int = 31 * (31 * status + body.contentHashCode()) + (etag?.hashCode() ?: 0)
    }

    /** Encodes and decodes the ledger behind an interface. */
    interface LedgerJson {
        fun encode(ledger: SyncedLedger): ByteArray
        /** Null means this device can't read the mailbox at all. */
        fun decode(bytes: ByteArray): SyncedLedger?
    }

    /** What one sync did. [Unchanged] means the local ledger stays as it was. */
    sealed interface Outcome {
        data class Changed(val ledger: SyncedLedger) : Outcome
        data object Unchanged : Outcome
        data class Skipped(val reason: String) : Outcome
    }

    fun sync(local: SyncedLedger, deviceToken: String, key: ByteArray): Outcome {
        var current = local
        // Each pass re-reads the mailbox. Only a 412 leads to another pass, at most maxAttempts
        // times.
        repeat(maxAttempts) {
            val fetched = try {
                // Skip is caught before the general Exception, so its specific reason survives.
                fetch(deviceToken, key)
            } catch (skip: Skip) {
                return Outcome.Skipped(skip.reason)
            } catch (_: Exception) {
                return Outcome.Skipped("Couldn't reach sync just now.")
            }

            val remote = fetched.ledger
            // A 204 leaves nothing to merge, so current is pushed as-is. The no-write check below
            // needs a remote ledger.
            val merged = remote?.let { SyncedLedger.merge(current, it) } ?: current

            // Nothing to publish: the mailbox already holds exactly this. Do not write.
            if (fetched.ledger != null && merged == fetched.ledger && merged == current) {
                return if (merged == local) Outcome.Unchanged else Outcome.Changed(merged)
            }

            try {
                // After a 204 the etag is null, so the first write goes out without If-Match.
                push(merged, deviceToken, key, ifMatch = fetched.etag)
                // This compares with the original local, so changes merged in on a retry still
                // count as Changed.
                return if (merged == local) Outcome.Unchanged else Outcome.Changed(merged)
            } catch (collision: Collision) {
                // A concurrent writer won the CAS. Re-read, re-merge, try again.
                current = merged
            } catch (skip: Skip) {
                return Outcome.Skipped(skip.reason)
            } catch (_: Exception) {
                return Outcome.Skipped(FINISH_FAILED)
            }
        }
        // This is reached only after every attempt hit a 412.
        return Outcome.Skipped(BUSY)
    }

    /** [ledger] is null for a 204. */
    private data class Fetched(val ledger: SyncedLedger?, val etag: String?)

    private fun fetch(deviceToken: String, key: ByteArray): Fetched {
        val response = transport.get(deviceToken)
        return when (response.status) {
            200 -> {
                // A blob that won't open with this key is reported the same way as one that won't
                // decode.
                val plaintext = try {
                    LedgerCrypto.open(response.body, key)
                } catch (_: Exception) {
                    throw Skip(CANNOT_READ)
                }
                val ledger = json.decode(plaintext) ?: throw Skip(CANNOT_READ)
                Fetched(ledger, response.etag)
            }
            204 -> Fetched(ledger = null, etag = null)
            401, 404 -> throw Skip("This device isn't linked for sync.")
            402 -> throw Skip("Sync is part of Plus.")
            else -> throw Skip("Couldn't reach sync just now.")
        }
    }

    private fun push(ledger: SyncedLedger, deviceToken: String, key: ByteArray, ifMatch: String?) {
        val blob = LedgerCrypto.seal(json.encode(ledger), key)
        val response = transport.put(deviceToken, blob, ifMatch)
        when (response.status) {
            200, 204 -> return
            401, 404 -> throw Skip("This device isn't linked for sync.")
            402 -> throw Skip("Sync is part of Plus.")
            412 -> throw Collision()
            413 -> throw Skip("This ledger is too large to sync.")
            // Spaces are stripped first, so a body like {"restarted": true} maps to CANNOT_READ.
            // Any other 409 maps to FINISH_FAILED.
            409 -> throw Skip(
                if (String(response.body, Charsets.UTF_8).replace(" ", "").contains("\"restarted\":true")) {
                    CANNOT_READ
                } else {
                    FINISH_FAILED
                },
            )
            else -> throw Skip(FINISH_FAILED)
        }
    }

    private class Collision : Exception()
    private class Skip(val reason: String) : Exception(reason)

    companion object {
        const val CANNOT_READ = "This device can't read the synced ledger."
        const val FINISH_FAILED = "Couldn't finish syncing just now."
        const val BUSY = "Another device is syncing right now."
    }
}
