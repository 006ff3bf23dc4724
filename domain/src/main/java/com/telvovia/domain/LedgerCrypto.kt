package com.telvovia.domain

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Seals the synced ledger with AES-GCM. A blob is the fresh random nonce followed by the
 * ciphertext and its tag. The key is the caller's: 16, 24 or 32 bytes.
 */
object LedgerCrypto {
    private const val NONCE_BYTES = 12
    private const val TAG_BITS = 128
    private val random = SecureRandom()

    fun seal(plaintext: ByteArray, key: ByteArray): ByteArray {
        val nonce = ByteArray(NONCE_BYTES).also(random::nextBytes)
        return nonce + cipher(Cipher.ENCRYPT_MODE, key, nonce).doFinal(plaintext)
    }

    /** The plaintext; throws when the key is wrong or the blob was altered or cut short. */
    fun open(blob: ByteArray, key: ByteArray): ByteArray {
        val nonce = blob.copyOfRange(0, NONCE_BYTES)
        return cipher(Cipher.DECRYPT_MODE, key, nonce).doFinal(blob, NONCE_BYTES, blob.size - NONCE_BYTES)
    }

    private fun cipher(mode: Int, key: ByteArray, nonce: ByteArray): Cipher =
        Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BITS, nonce))
        }
}
