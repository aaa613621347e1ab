/*
 * Checks both PrivacyWebNavigationPolicy gates. initialUrl returns the trimmed https URL, and null
 * for mailto, relative or control-character input. destinationUrl passes mailto through but
 * returns null for javascript, file and a host-less https URL.
 */
package com.obvalia.web.privacy

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PrivacyWebNavigationPolicyTest {

    @Test
    fun opensOnlyWebPagesAndRefusesLocalOrScriptDestinations() {
        assertEquals("https://example.org/privacy", PrivacyWebNavigationPolicy.initialUrl("  https://example.org/privacy "))
        assertNull(PrivacyWebNavigationPolicy.initialUrl("mailto:a@example.org"))
        assertNull(PrivacyWebNavigationPolicy.initialUrl("/relative/page"))
        assertNull(PrivacyWebNavigationPolicy.initialUrl("https://example.org/\u0007"))

        assertEquals("mailto:a@example.org", PrivacyWebNavigationPolicy.destinationUrl("mailto:a@example.org"))
        assertNull(PrivacyWebNavigationPolicy.destinationUrl("javascript:alert(1)"))
        assertNull(PrivacyWebNavigationPolicy.destinationUrl("file:///sdcard/a.html"))
        assertNull(PrivacyWebNavigationPolicy.destinationUrl("https:///no-host"))
    }
}
