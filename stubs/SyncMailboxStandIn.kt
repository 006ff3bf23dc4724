// Stand-in for the sync mailbox server, which cannot be had here: one account's sealed ledger
// blob kept in memory behind LedgerSyncClient.Transport. Built with the tests only, never packed
// into the library. Sync is a paid feature: every call answers 402 until a test's own call to
// markPaid(); nothing else marks the account paid.
package com.telvovia.domain.stubs

import com.telvovia.domain.LedgerSyncClient

class SyncMailboxStandIn(private val linkedDeviceTokens: Set<String>) : LedgerSyncClient.Transport {
    private var paid = false
    private var blob: ByteArray? = null
    private var etag: String? = null
    private var version = 0

    /** Marks the account paid; only a test calls this. */
    fun markPaid() {
        paid = true
    }

    override fun get(deviceToken: String): LedgerSyncClient.Response {
        refusal(deviceToken)?.let { return it }
        val stored = blob ?: return LedgerSyncClient.Response(204, ByteArray(0), null)
        return LedgerSyncClient.Response(200, stored, etag)
    }

    override fun put(deviceToken: String, body: ByteArray, ifMatch: String?): LedgerSyncClient.Response {
        refusal(deviceToken)?.let { return it }
        if (ifMatch != etag) return LedgerSyncClient.Response(412, ByteArray(0), etag)
        version += 1
        blob = body.copyOf()
        etag = "\"v$version\""
        return LedgerSyncClient.Response(200, ByteArray(0), etag)
    }

    private fun refusal(deviceToken: String): LedgerSyncClient.Response? = when {
        !paid -> LedgerSyncClient.Response(402, ByteArray(0), null)
        deviceToken !in linkedDeviceTokens -> LedgerSyncClient.Response(404, ByteArray(0), null)
        else -> null
    }
}
