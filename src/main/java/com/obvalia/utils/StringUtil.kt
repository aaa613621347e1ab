package com.obvalia.utils

import java.nio.charset.Charset
import java.security.MessageDigest

object StringUtil {
    private val HEX = "0123456789abcdef".toCharArray()

    /** Lower-case hex of [bytes]. */
    @JvmStatic
    fun toHex(bytes: ByteArray?): String? {
        if (bytes == null) return null
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            sb.append(HEX[(b.toInt() shr 4) and 0xF]).append(HEX[b.toInt() and 0xF])
        }
        return sb.toString()
    }

    /** MD5 of [bytes]. */
    @JvmStatic
    fun digest(bytes: ByteArray): ByteArray = MessageDigest.getInstance("MD5").digest(bytes)

    /** MD5 hex of the UTF-8 bytes of [text]. */
    @JvmStatic
    fun digest(text: String): String = toHex(digest(text.toByteArray(Charsets.UTF_8)))!!

    @JvmStatic
    fun hash(text: String): String = digest(text)

    @JvmStatic
    fun digestOrNull(text: String?): String? = text?.let { digest(it) }

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()

    /** Length of [text] in bytes of [charsetName]. */
    @JvmStatic
    fun getByteLength(text: String?, charsetName: String): Int =
        text?.toByteArray(Charset.forName(charsetName))?.size ?: 0

    @JvmStatic
    fun byteLength(text: String?, charsetName: String): Int = getByteLength(text, charsetName)

    /** Letters, digits, apostrophe and hyphen make up a word. */
    @JvmStatic
    fun isWordChar(c: Char): Boolean = Character.isLetterOrDigit(c) || c == '\'' || c == '-'

    /** Characters of [text] that are not white space. */
    @JvmStatic
    fun countLength(text: CharSequence?): Int = text?.count { !it.isWhitespace() } ?: 0

    private val PHONE = Regex("^\\+?[0-9]{6,15}$")
    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

    /** 6 to 15 digits, optionally after a "+". */
    @JvmStatic
    fun isPhoneNumber(text: String?): Boolean = text != null && PHONE.matches(text.trim())

    @JvmStatic
    fun isPhoneNumberValid(text: String?): Boolean = isPhoneNumber(text)

    @JvmStatic
    fun isValidPhone(text: String?): Boolean = isPhoneNumber(text)

    @JvmStatic
    fun isValidPhoneNumber(text: String?): Boolean = isPhoneNumber(text)

    @JvmStatic
    fun isMobileValid(text: String?): Boolean = isPhoneNumber(text)

    @JvmStatic
    fun isEmail(text: String?): Boolean = text != null && EMAIL.matches(text.trim())

    /** A usable account name: a phone number or an e-mail address. */
    @JvmStatic
    fun isAccountName(text: String?): Boolean = isPhoneNumber(text) || isEmail(text)

    /** The form a password is sent and stored in: the MD5 hex of its UTF-8 bytes, never the typed text. */
    @JvmStatic
    fun encodePassword(password: String): String = digest(password)

    @JvmStatic
    fun encode(password: String): String = encodePassword(password)

    @JvmStatic
    fun encrypt(password: String): String = encodePassword(password)
}
