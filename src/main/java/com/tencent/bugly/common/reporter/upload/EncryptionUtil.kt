/*
 * Encrypts byte arrays with RSA under a fixed embedded public key. encryptData builds the key
 * through generatePublicKey on first use, keeps it in publicKey, and makes a fresh OAEP cipher on
 * each call. Bad key text, a missing algorithm or oversized input surfaces as an exception to the
 * caller.
 */
package com.tencent.bugly.common.reporter.upload

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

object EncryptionUtil {

    private var publicKey: PublicKey? = null
    /**
     * Base64 text of an X.509 SubjectPublicKeyInfo, which generatePublicKey decodes and KeyFactory
     * turns into an RSA public key.
     */
    private val publicKeyText = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA68geFnp46/efYc9WoheJGk9CkL80BGx1ICZ2fmSb/z6ygAhgiNS9d/zjS2Xa1ZN1HIRoh31y2fYn5kTEmkVqyxvFyy/npNdhEbl8N56F10B6p7b8DdAD3Mt8kydC6aXi2aTU+TBQ6XDvfHPLaLPDzaFm0Szs2Dsg9y7F6fh70pOn5A+zfV+/RsSLkgRNV0KALfKPNXvqGMeKaWFNZRdHARIAy4nQ8lH8TxHC43nR0Vjb/bsU1pcifyeaDu6+i29wwvyl5ygfSVRCdHXFzT2a3IOdEoLsUODIACzN2iYEf+y6Mujy4BKARb6rw9Mdd3JUiMn6rIy2wfPqvif3TbBxnwIDAQAB"

    private fun generatePublicKey(): PublicKey {
        val keyBinary = Base64.decode(publicKeyText, Base64.DEFAULT)
        val publicKeySpec = X509EncodedKeySpec(keyBinary)
        return KeyFactory.getInstance("RSA").generatePublic(publicKeySpec)
    }

    // RSA-OAEP with SHA-256 and MGF1/SHA-256; the public key is built on first use.
    @Throws(Exception::class)
    fun encryptData(data: ByteArray): ByteArray {
        // Parsed once, then reused by later calls.
        if (publicKey == null) {
            publicKey = generatePublicKey()
        }
        val spec = OAEPParameterSpec(
            "SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT
        )
        // A new Cipher per call, so no cipher state carries over between calls.
        val cipher = Cipher.getInstance("RSA/ECB/OAEPPadding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey, spec)
        // One RSA block only: input longer than the modulus length minus 66 bytes of SHA-256 OAEP
        // overhead (2 × 32 + 2) makes doFinal throw.
        return cipher.doFinal(data)
    }
}
