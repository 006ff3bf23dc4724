/*
 * Runs LedgerSyncClient against a mailbox object and against hand-written transports, with a Gson
 * encoding that writes Instant as ISO-8601 text. Ledgers are built with a local with helper that
 * stamps records at a given instant by a given device, and are then synced, merged and compared.
 * The tests cover two devices converging, a write that loses the compare-and-set race,
 * last-writer-wins merging with its tie-break, and each reason a sync is skipped.
 */
package com.telvovia.domain

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.telvovia.domain.stubs.SyncMailboxStandIn
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.time.Instant

class LedgerSyncTest {
    /** The caller's ledger encoding, as the app would hand it in. */
    private object GsonLedgerJson : LedgerSyncClient.LedgerJson {
        /**
         * Instant gets its own adapter: toString writes ISO-8601 text, Instant.parse reads it
         * back, and nullSafe passes null through.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeAdapter(
                Instant::class.java,
                object : TypeAdapter<Instant>() {
                    override fun write(out: JsonWriter, value: Instant) {
                        out.value(value.toString())
                    }

                    override fun read(reader: JsonReader): Instant = Instant.parse(reader.nextString())
                }.nullSafe(),
            )
            .create()

        override fun encode(ledger: SyncedLedger): ByteArray = gson.toJson(ledger).toByteArray()

        /**
         * Any parse failure becomes null, which the client reports as CANNOT_READ instead of
         * throwing.
         */
        override fun decode(bytes: ByteArray): SyncedLedger? =
            runCatching { gson.fromJson(String(bytes), SyncedLedger::class.java) }.getOrNull()
    }

    /**
     * 32 bytes is one of the AES key sizes LedgerCrypto accepts.
     */
    private val key = ByteArray(32) { it.toByte() }
    private val coffee = decision("coffee", "2026-03-02T09:00:00Z", 450, 0)
    private val goal = Goal.create(id = "bike", name = "Bike", targetCents = Money(50_000))

    /**
     * The other two record lists are passed empty, and the at parameter holds the instant text,
     * which the at function parses.
     */
    private fun SyncedLedger.with(decisions: List<Decision>, goals: List<Goal> = emptyList(), at: String, by: String) =
        stamped(decisions, goals, emptyList(), emptyList(), at = at(at), by = by)

    @Test
    fun `two devices stamp their own changes, sync through the mailbox and end with equal ledgers`() {
        val mailbox = SyncMailboxStandIn(setOf("phone", "laptop")).also { it.markPaid() }
        val client = LedgerSyncClient(mailbox, GsonLedgerJson)
        val phone = SyncedLedger().with(listOf(coffee), at = "2026-03-02T10:00:00Z", by = "phone")
        val lunch = decision("lunch", "2026-03-02T12:00:00Z", 1200, 700)
        val laptop = SyncedLedger().with(listOf(lunch), listOf(goal), at = "2026-03-02T13:00:00Z", by = "laptop")

        // There is nothing to merge in, so the phone's ledger is written as it is and the outcome
        // is Unchanged.
        assertEquals(LedgerSyncClient.Outcome.Unchanged, client.sync(phone, "phone", key))
        val laptopNow = (client.sync(laptop, "laptop", key) as LedgerSyncClient.Outcome.Changed).ledger
        // The phone now takes in the laptop's lunch and goal, so both syncs report Changed.
        val phoneNow = (client.sync(phone, "phone", key) as LedgerSyncClient.Outcome.Changed).ledger

        assertEquals(laptopNow, phoneNow)
        assertEquals(setOf("coffee", "lunch"), phoneNow.state.decisions.map { it.id }.toSet())
        assertEquals(listOf(goal), phoneNow.state.goals)
        // The mailbox already holds this ledger, so the client returns without writing.
        assertEquals(LedgerSyncClient.Outcome.Unchanged, client.sync(phoneNow, "phone", key))
    }

    @Test
    fun `a device whose write lost the race still takes in the mailbox's records`() {
        val mailbox = SyncMailboxStandIn(setOf("phone", "laptop", "tablet")).also { it.markPaid() }
        val phone = SyncedLedger().with(listOf(coffee), listOf(goal), at = "2026-03-02T10:00:00Z", by = "phone")
        LedgerSyncClient(mailbox, GsonLedgerJson).sync(phone, "phone", key)
        // The tablet writes the same merge between the laptop's read and its write.
        var tabletFirst = true
        val racing = object : LedgerSyncClient.Transport by mailbox {
            override fun put(deviceToken: String, body: ByteArray, ifMatch: String?): LedgerSyncClient.Response {
                // Only the first put triggers the tablet, so the laptop's retry goes straight
                // through.
                if (tabletFirst) {
                    tabletFirst = false
                    // The tablet merges the phone's ledger into an empty one and writes it before
                    // the laptop's own write goes out.
                    LedgerSyncClient(mailbox, GsonLedgerJson).sync(SyncedLedger(), "tablet", key)
                }
                return mailbox.put(deviceToken, body, ifMatch)
            }
        }

        // On the retry the laptop re-reads and finds the mailbox already equal to its merge, so it
        // skips the write. It still reports Changed because its starting ledger was empty.
        val laptop = LedgerSyncClient(racing, GsonLedgerJson).sync(SyncedLedger(), "laptop", key)
        assertEquals(LedgerSyncClient.Outcome.Changed(phone), laptop)
    }

    @Test
    fun `the later stamp wins from either side, and an unchanged record keeps its stamp`() {
        val older = SyncedLedger().with(listOf(coffee), at = "2026-03-02T10:00:00Z", by = "phone")
        val edited = decision("coffee", "2026-03-02T09:00:00Z", 500, 0)
        val newer = older.with(listOf(edited), at = "2026-03-03T10:00:00Z", by = "laptop")
        // The laptop's later edit of coffee, 500 instead of 450, wins whichever side is passed
        // first.
        assertEquals(listOf(edited), SyncedLedger.merge(older, newer).state.decisions)
        assertEquals(SyncedLedger.merge(older, newer), SyncedLedger.merge(newer, older))

        val restamped = older.with(listOf(coffee), at = "2026-03-09T10:00:00Z", by = "laptop")
        // Stamping the same coffee again a week later keeps the phone's original stamp, so the
        // ledger is unchanged.
        assertEquals(older, restamped)
        val sameInstant = SyncedLedger().with(listOf(edited), at = "2026-03-02T10:00:00Z", by = "tablet")
        // At an equal instant the greater device id wins, tablet over phone, so the result does
        // not depend on argument order.
        assertEquals(SyncedLedger.merge(older, sameInstant), SyncedLedger.merge(sameInstant, older))
    }

    @Test
    fun `a sync that cannot go through is skipped with its reason`() {
        val ledger = SyncedLedger().with(listOf(coffee), at = "2026-03-02T10:00:00Z", by = "phone")
        val unpaid = SyncMailboxStandIn(setOf("phone"))
        // This mailbox is never marked paid.
        assertEquals(LedgerSyncClient.Outcome.Skipped("Sync is part of Plus."), LedgerSyncClient(unpaid, GsonLedgerJson).sync(ledger, "phone", key))

        val mailbox = SyncMailboxStandIn(setOf("phone")).also { it.markPaid() }
        val synced = LedgerSyncClient(mailbox, GsonLedgerJson)
        // The token stranger is not among the linked tokens.
        assertEquals(LedgerSyncClient.Outcome.Skipped("This device isn't linked for sync."), synced.sync(ledger, "stranger", key))
        // This sync fills the mailbox, so the next sync has a blob to open.
        synced.sync(ledger, "phone", key)
        // A key other than the one that sealed the blob fails to open it.
        assertEquals(LedgerSyncClient.Outcome.Skipped(LedgerSyncClient.CANNOT_READ), synced.sync(ledger, "phone", ByteArray(32)))

        var puts = 0
        val alwaysTaken = object : LedgerSyncClient.Transport {
            // Each pass sees an empty mailbox with no ETag, so it pushes and always meets a 412.
            override fun get(deviceToken: String) = LedgerSyncClient.Response(204, ByteArray(0), null)

            override fun put(deviceToken: String, body: ByteArray, ifMatch: String?): LedgerSyncClient.Response {
                puts += 1
                return LedgerSyncClient.Response(412, ByteArray(0), null)
            }
        }
        val busy = LedgerSyncClient(alwaysTaken, GsonLedgerJson, maxAttempts = 2).sync(ledger, "phone", key)
        assertEquals(LedgerSyncClient.Outcome.Skipped(LedgerSyncClient.BUSY), busy)
        // There is one put per attempt, so maxAttempts of 2 gives two puts before BUSY.
        assertEquals(2, puts)
    }
}
