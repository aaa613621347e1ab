/*
 * Exercises XCActionSheet and XCEditSheet on Robolectric activities. A tap on an item row, found
 * by its text inside the sheet's window, delivers that item or that item's tag and closes the
 * sheet. A back press on the sheet shown with the extra true argument delivers an empty string.
 * One test checks that a sheet placed with FrameLayout gravity and margins gets its position
 * through its window's x and y.
 */
package cn.cydevex.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XCActionSheetTest {

    /**
     * Searches depth-first from view for the first TextView whose text equals the given text, and
     * returns null if nothing in the subtree matches; contentEquals compares directly against the
     * CharSequence that getText returns.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickGivesTheItemAndBackGivesEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> picks = new ArrayList<>();

        XCActionSheet sheet = XCActionSheet.show(activity, Arrays.asList("Share", "Delete"), picks::add);
        find(sheet.getWindow().getDecorView(), "Delete").performClick();
        assertEquals(Arrays.asList("Delete"), picks);
        assertFalse(sheet.isShowing());
        // The pick has already closed the sheet, so there is nothing for back to take and the call
        // returns false.
        assertFalse(XCActionSheet.handleBackPressed(activity));

        // With the extra true argument, back is taken and closes the sheet; once the main looper
        // is idled the callback gets an empty string, so picks becomes Delete followed by an empty
        // string.
        XCActionSheet.show(activity, Arrays.asList("Share"), true, picks::add);
        assertTrue(XCActionSheet.handleBackPressed(activity));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Delete", ""), picks);
    }

    @Test
    public void sheetAnchoredBottomRightIsOffsetByItsRightAndBottomMargins() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Width 178 with wrap-content height, anchored bottom-right, with a margin of 10 on the
        // right and 70 at the bottom.
        FrameLayout.LayoutParams place = new FrameLayout.LayoutParams(178, ViewGroup.LayoutParams.WRAP_CONTENT);
        place.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        place.rightMargin = 10;
        place.bottomMargin = 70;

        // With BOTTOM|RIGHT gravity, a window's x and y are counted inward from the right and
        // bottom edges, so the margins map straight onto x = 10 and y = 70.
        XCActionSheet sheet = XCActionSheet.show(activity, Arrays.asList("Share"), true, item -> { }, place);
        WindowManager.LayoutParams attrs = sheet.getWindow().getAttributes();
        assertEquals(10, attrs.x);
        assertEquals(70, attrs.y);
    }

    @Test
    public void editSheetGivesTheTagOfThePickedItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> tags = new ArrayList<>();
        // Each Item pairs an int tag with a label, and the callback receives the tag, so picking
        // Delete gives 1.
        XCEditSheet sheet = XCEditSheet.show(activity, null,
                Arrays.asList(new XCEditSheet.Item(0, "Copy"), new XCEditSheet.Item(1, "Delete")), tags::add);
        assertTrue(XCEditSheet.isShowing(activity));
        find(sheet.getWindow().getDecorView(), "Delete").performClick();
        assertEquals(Arrays.asList(1), tags);
        // The pick has closed the edit sheet, so back is not taken.
        assertFalse(XCEditSheet.handleBackPressed(activity));
    }
}
