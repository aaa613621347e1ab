/*
 * Checks XCQueryList's paging bookkeeping without any network. The Pages subclass only records
 * each load request with its refresh flag and token, and the test later replays those requests by
 * index through onQueryResult. Replaying the tokens is how the list tells a current answer from
 * one that a newer refresh has made stale.
 */
package com.obvalia.network.data.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XCQueryListTest {
    /** Records the loads asked for; the test answers them. */
    static class Pages extends XCQueryList<String> {
        final List<int[]> asked = new ArrayList<>();

        @Override
        protected void query(boolean isRefresh, int token) {
            // Stored as {refresh ? 1 : 0, token} so that answer can pass both values back exactly
            // as the request was made.
            asked.add(new int[]{isRefresh ? 1 : 0, token});
        }

        void answer(int index, boolean ok, List<String> page, boolean more) {
            int[] a = asked.get(index);
            onQueryResult(a[1], a[0] == 1, ok, page, more, ok ? null : "failed");
        }
    }

    @Test
    public void pagesAppendAndARefreshReplaces() {
        Pages list = new Pages();
        List<String> finished = new ArrayList<>();
        int[] updates = {0};
        list.registerOnQueryFinishListener((res, isRefresh, err) -> finished.add(res + "/" + isRefresh + "/" + err));
        list.registerOnListUpdateListener(() -> updates[0]++);

        list.refresh();
        list.answer(0, true, Arrays.asList("a", "b"), true);
        list.queryMore();
        // This second queryMore is ignored while the first is still pending, which is why only two
        // loads are recorded.
        list.queryMore();
        assertEquals(2, list.asked.size());
        list.answer(1, true, Arrays.asList("c"), false);
        assertEquals(3, list.itemCount());
        assertFalse(list.hasMore());
        list.queryMore();
        assertEquals(2, list.asked.size());

        list.refresh();
        // A failed refresh leaves the three items in place and is reported as "false/true/failed".
        list.answer(2, false, null, true);
        assertEquals(3, list.itemCount());
        list.refresh();
        list.answer(3, true, Arrays.asList("z"), true);
        assertEquals("z", list.itemAt(0));
        assertEquals(Arrays.asList("true/true/null", "true/false/null", "false/true/failed", "true/true/null"), finished);
        // There are three updates, from the first page, the appended page and the last refresh.
        // The failed refresh is the fourth answer and adds no update.
        assertEquals(3, updates[0]);
    }

    @Test
    public void anOlderLoadIsDroppedWhenARefreshStarts() {
        Pages list = new Pages();
        list.refresh();
        list.answer(0, true, Arrays.asList("a"), true);
        list.queryMore();
        // Starting a refresh here makes the pending queryMore (load 1) stale, so its late page is
        // dropped and the count stays at 1.
        list.refresh();
        list.answer(1, true, Arrays.asList("late"), true);
        assertEquals(1, list.itemCount());
        list.answer(2, true, Arrays.asList("new"), true);
        assertEquals("new", list.itemAt(0));
        assertTrue(list.hasMore());
    }
}
