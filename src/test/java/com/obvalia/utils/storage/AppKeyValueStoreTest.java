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
        IDataStoreOwner.Companion.setApplication(RuntimeEnvironment.getApplication());
        AppKeyValueStore.putString("scheduler", "[\"127.0.0.1:1\"]", true);
        AppKeyValueStore.putLong("uid", 42L, true);
        AppKeyValueStore.putBoolean("usePad", true, true);

        assertEquals("[\"127.0.0.1:1\"]", AppKeyValueStore.getString("scheduler", ""));
        assertEquals(42L, AppKeyValueStore.getLong("uid", -1L));
        assertTrue(AppKeyValueStore.getBoolean("usePad", false));
        assertEquals(7, AppKeyValueStore.getInt("missing", 7));
        assertNull(SPUtil.getString("missing"));

        assertTrue(SPUtil.contains("uid"));
        SPUtil.remove("uid", true);
        assertFalse(SPUtil.contains("uid"));
    }
}
