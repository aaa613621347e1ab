/*
 * Launches the level picker with level 1 marked among levels 1 and 2, then taps rows built through
 * the list's adapter. Tapping the marked level leaves the page open. Tapping the other level
 * finishes the page with RESULT_OK and that level in the result.
 */
package com.obvalia.course.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obvalia.course.R;
import com.obvalia.course.base.Level;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;

import start.StartCommand;

/** The level picker an official course asks for before its first lesson: picking a level hands it back; tapping the chosen one clears it. */
@RunWith(RobolectricTestRunner.class)
public class OfficialCourseLevelSelectActivityTest {

    @Test
    public void anotherLevelIsHandedBackAndTheChosenOneOnlyClears() {
        ArrayList<Level> levels = new ArrayList<>();
        levels.add(new Level(1));
        levels.add(new Level(2));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OfficialCourseLevelSelectActivity.launch(host, new Level(1), levels, 1001);
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        Activity screen = StartCommand.AppUnderTest.launch(started);
        ListView list = screen.findViewById(R.id.b);
        // Header rows come first in a ListView's adapter, so row positions are offset by the
        // header count.
        int header = list.getHeaderViewsCount();

        ((android.widget.ListAdapter) list.getAdapter()).getView(header, null, list).findViewById(R.id.Q0).performClick();
        assertFalse(screen.isFinishing());

        ((android.widget.ListAdapter) list.getAdapter()).getView(header + 1, null, list).findViewById(R.id.Q0).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        // The selected_level extra must deserialize to level 2.
        assertEquals(2, ((Level) Shadows.shadowOf(screen).getResultIntent().getSerializableExtra("selected_level")).getId());
    }
}
