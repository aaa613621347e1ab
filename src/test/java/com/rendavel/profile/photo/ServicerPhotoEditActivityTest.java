/*
 * Checks the delete flow of the signed-in member's own editor, where uid 7 appears both in the
 * login and in the MemberInfo. With nothing chosen, the delete button must raise no dialog. After
 * the second tile is chosen and the delete is confirmed, the editor must finish with RESULT_OK and
 * the delete request must list only pid 12. The editor is started from a bare host activity with
 * request code 1003 and then launched from the next started intent.
 */
package com.rendavel.profile.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.rendavel.profile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.cydevex.ui.widget.queryview.QueryGridView2;
import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The photo editor: deleting with nothing chosen asks nothing; the chosen photos, once confirmed, are deleted and the editor closes with OK. */
@RunWith(RobolectricTestRunner.class)
public class ServicerPhotoEditActivityTest {

    @Test
    public void deletesTheChosenPhotos() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            // Tapping tile 1 and expecting pids [12] shows that tiles follow this list order, with
            // no leading avatar tile in the editor.
            api.reply("/klian/media/photo/get", "{\"ret\":0,\"ent\":{\"items\":[{\"id\":11,\"url\":\"u1\"},{\"id\":12,\"url\":\"u2\"}]}}");
            api.reply("/klian/media/photo/del", "{\"ret\":0}");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ServicerPhotoEditActivity.launch(host, new MemberInfo(7, "Me", "", "", 1), 1003);
            Activity editor = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            QueryGridView2 grid = editor.findViewById(R.id.photo_grid_view);
            // Polls for at most 60 rounds until the photo list has loaded.
            for (int i = 0; i < 60 && grid.getRefreshableView().getAdapter().getItemCount() == 0; i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            editor.findViewById(R.id.delete_button).performClick();
            // The null check is needed because, if nothing was ever shown, no dialog exists at
            // all.
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

            // Laying out the grid creates the child views that the next tap needs.
            grid.getRefreshableView().measure(0, 0);
            grid.getRefreshableView().layout(0, 0, 1080, 1920);
            grid.getRefreshableView().getChildAt(1).performClick();
            editor.findViewById(R.id.delete_button).performClick();
            // Presses the confirm button in the dialog that the second delete press opened.
            ShadowDialog.getLatestDialog().findViewById(com.obvalia.utils.R.id.sd_alert_confirm).performClick();
            // The delete reply is handled asynchronously, so the test polls until the editor
            // starts finishing.
            for (int i = 0; i < 60 && !editor.isFinishing(); i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertTrue(editor.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
            // The first argument prints every recorded request if the body check fails.
            assertTrue(api.requests().toString(), api.requests().toString().contains("{\"pids\":[12]}"));
        }
    }
}
