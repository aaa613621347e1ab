/*
 * Robolectric tests of the safe-mode dialog and of the service that deletes app data over a
 * binder. The dialog test shows it on a plain activity, then checks a text view, the positive
 * listener and a hidden view. The delete test asks the bound service to remove one folder inside
 * the app's data folder and one temp file outside it. It expects only the first to be gone.
 */
package com.obvalia.log.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.IBinder;
import android.widget.TextView;

import com.obvalia.log.R;
import com.obvalia.log.util.ContextUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeModeTest {

    @Test
    public void safeDialogShowsItsMessageAndButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SafeDialog dialog = new SafeDialog(activity);
        dialog.show();
        TextView message = dialog.findViewById(R.id.g);
        assertEquals(activity.getString(R.string.a), message.getText().toString());
        boolean[] clicked = {false};
        // The listener is set after show and still runs on the click below.
        dialog.setPositiveListener(v -> clicked[0] = true);
        dialog.findViewById(R.id.d).performClick();
        assertTrue(clicked[0]);
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.f).getVisibility());
    }

    @Test
    public void deleteServiceRemovesOnlyPathsInsideTheDataFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The context is set before SafeUtil.getDataDirPath is read.
        ContextUtil.INSTANCE.setContext(app);
        // The data path is joined to "shared_prefs" with no separator, so it must end with one for
        // this folder to sit inside the data folder.
        File prefs = new File(SafeUtil.getDataDirPath() + "shared_prefs");
        prefs.mkdirs();
        new File(prefs, "common.xml").createNewFile();
        // Created in the system temp folder, outside the data folder.
        File outside = File.createTempFile("outside", ".xml");

        DeleteDataService service = Robolectric.buildService(DeleteDataService.class).create().get();
        // onBind is called directly with a null Intent; Stub.asInterface wraps the binder it
        // returns in the interface.
        IBinder binder = service.onBind(null);
        // The first argument is -1, and the list holds one path inside the data folder and one
        // outside.
        DeleteDataInterface.Stub.asInterface(binder).deleteData(-1,
                Arrays.asList(prefs.getPath(), outside.getPath()));

        assertFalse(prefs.exists());
        // The file outside the data folder is kept.
        assertTrue(outside.exists());
    }
}
