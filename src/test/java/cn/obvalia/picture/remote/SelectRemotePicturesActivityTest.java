/*
 * Drives SelectRemotePicturesActivity through its static start helper; the caller's shadow shows
 * it starting for a result with request code 1002. With a blank photo and local photos asked for,
 * the grid holds one cell ahead of the two given photos. Tapping a photo cell finishes the picker
 * with RESULT_OK, the photo's index in the given list and the photo itself. The other tests check
 * that recreating the picker keeps its photos, and that starting it with no extras finishes it at
 * once.
 */
package cn.obvalia.picture.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.cydevex.ui.widget.queryview.QueryGridView;
import cn.obvalia.picture.R;
import cn.obvalia.picture.model.SelectRemotePictureOption;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.talk.baseui.widgets.NavigationBar;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The course-picture picker of a call: the blank board leads the grid, a tapped picture goes back with its index. */
@RunWith(RobolectricTestRunner.class)
public class SelectRemotePicturesActivityTest {

    @Test
    public void tappedPictureReturnsWithItsIndexInTheCallersList() {
        ArrayList<InnerPhoto> photos = new ArrayList<>();
        photos.add(new InnerPhoto("t1", "o1", false));
        photos.add(new InnerPhoto("t2", "o2", false));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SelectRemotePicturesActivity.start(caller, new SelectRemotePictureOption(photos)
                .setNeedBlankPhoto(true).setNeedLocalPhoto(true), null, 1002);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(1002, request.requestCode);
        ActivityController<SelectRemotePicturesActivity> controller =
                Robolectric.buildActivity(SelectRemotePicturesActivity.class, request.intent).setup();
        Activity picker = controller.get();
        // Runs any work still queued on the main looper, so the grid's adapter is filled before it
        // is read.
        ShadowLooper.idleMainLooper();

        // Local pictures are offered on the nav bar.
        NavigationBar navBar = picker.findViewById(R.id.navBar);
        assertEquals(picker.getString(R.string.e), ((android.widget.TextView) navBar.getChildAt(2)).getText().toString());

        // The grid shows 3 cells for 2 photos because of the leading blank cell, so cell 2 is the
        // second photo.
        GridView grid = ((QueryGridView) picker.findViewById(R.id.B)).getRefreshableView();
        assertEquals(3, grid.getAdapter().getCount());
        // getView builds the cell straight from the adapter, so the tap below works without the
        // grid having laid the cell out.
        View cell = grid.getAdapter().getView(2, null, (ViewGroup) grid);
        cell.findViewById(R.id.j).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // Cell 2 maps back to index 1 in the caller's list, one less because of the leading cell.
        // The -2 default tells a missing extra apart from any valid index.
        assertEquals(1, result.getIntExtra("selected_inner_photo_position", -2));
        assertEquals("o2", ((InnerPhoto) result.getSerializableExtra("selected_inner_photo")).getOrigin());
        // As on a phone, the finished picker is destroyed.
        controller.pause().stop().destroy();
    }

    @Test
    public void pickerRecreatedAfterRotationKeepsItsPictures() {
        ArrayList<InnerPhoto> photos = new ArrayList<>();
        photos.add(new InnerPhoto("t1", "o1", false));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SelectRemotePicturesActivity.start(caller, new SelectRemotePictureOption(photos), null, 1002);
        ActivityController<SelectRemotePicturesActivity> picker = Robolectric.buildActivity(
                SelectRemotePicturesActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup();
        // recreate runs the whole destroy-and-create cycle, as a rotation does. Without the
        // blank-photo option, the grid is then expected to show just the one photo.
        picker.recreate();
        ShadowLooper.idleMainLooper();

        assertFalse(picker.get().isFinishing());
        GridView grid = ((QueryGridView) picker.get().findViewById(R.id.B)).getRefreshableView();
        assertEquals(1, grid.getAdapter().getCount());
        // Finishing first, then pausing, stopping and destroying, takes the recreated picker
        // through the same end as a closed screen.
        picker.get().finish();
        picker.pause().stop().destroy();
    }

    @Test
    public void launchWithoutOptionsClosesAtOnce() {
        // Built with no intent extras, the picker has no option to show and is expected to be
        // finishing as soon as setup returns.
        Activity picker = Robolectric.buildActivity(SelectRemotePicturesActivity.class).setup().get();
        assertTrue(picker.isFinishing());
    }
}
