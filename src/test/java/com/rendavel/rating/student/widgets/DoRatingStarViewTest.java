package com.rendavel.rating.student.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rendavel.rating.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The star row the rating pages score with: a tap on star n gives 2n, half points light no extra star. */
@RunWith(RobolectricTestRunner.class)
public class DoRatingStarViewTest {

    @Test
    public void tapsScoreTwoPerStarOnlyWhileModifiable() {
        DoRatingStarView view = new DoRatingStarView(RuntimeEnvironment.getApplication(), null);
        view.findViewById(R.id.star3).performClick();
        assertEquals(6.0, view.getRating(), 0);
        view.setRating(7);
        assertTrue(view.findViewById(R.id.star3).isSelected());
        assertFalse(view.findViewById(R.id.star4).isSelected());
        view.setCanModify(false);
        view.findViewById(R.id.star5).performClick();
        assertEquals(7.0, view.getRating(), 0);
    }
}
