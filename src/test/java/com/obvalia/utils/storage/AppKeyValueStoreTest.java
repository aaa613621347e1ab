/*
 * Writes a string, a long and a boolean through AppKeyValueStore, reads them back by type, and
 * checks that SPUtil sees the same keys, so the two share one store.
 */
package com.obvalia.utils.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obvalia.utils.SPUtil;
import com.obvalia.utils.datastore.IDataStoreOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppKeyValueStoreTest {

    @Test
    public void valuesRoundTripByTypeAndRemoveByName() {
        // The data store needs the application before any value is read or written.
        IDataStoreOwner.Companion.setApplication(RuntimeEnvironment.getApplication());
        AppKeyValueStore.putString("test_kv_text", "[\"a\"]", true);
        AppKeyValueStore.putLong("test_kv_long", 42L, true);
        AppKeyValueStore.putBoolean("test_kv_flag", true, true);

        assertEquals("[\"a\"]", AppKeyValueStore.getString("test_kv_text", ""));
        assertEquals(42L, AppKeyValueStore.getLong("test_kv_long", -1L));
        assertTrue(AppKeyValueStore.getBoolean("test_kv_flag", false));
        // A key never written returns the given default, 7 here, and SPUtil.getString returns null
        // for it.
        assertEquals(7, AppKeyValueStore.getInt("test_kv_missing", 7));
        assertNull(SPUtil.getString("test_kv_missing"));

        assertTrue(SPUtil.contains("test_kv_long"));
        // Removing through SPUtil drops the long that was written through AppKeyValueStore.
        SPUtil.remove("test_kv_long", true);
        assertFalse(SPUtil.contains("test_kv_long"));
    }
}
