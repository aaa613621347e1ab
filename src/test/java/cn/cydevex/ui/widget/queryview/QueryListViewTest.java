/*
 * Runs QueryListView and QueryGridView against an XCQueryList that the test answers by hand.
 * refresh on the view calls query, Names records the call, and answer later passes the result back
 * through onQueryResult. The view then fills its adapter and leaves the refreshing state, or
 * toasts the load error and shows its empty prompt. Counts read from the views' adapters include
 * header rows.
 */
package cn.cydevex.ui.widget.queryview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter;
import cn.cydevex.ui.widget.list.HeaderGridView;
import com.obvalia.log.util.ContextUtil;
import com.obvalia.network.data.list.XCQueryList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QueryListViewTest {

    /** A query list whose loads the test answers by hand. */
    static class Names extends XCQueryList<String> {
        /**
         * One entry per query call: index 0 is 1 for a refresh and 0 otherwise, and index 1 is the
         * token that query received.
         */
        final List<int[]> asked = new ArrayList<>();

        @Override
        protected void query(boolean isRefresh, int token) {
            // Only records the call, so no result arrives until answer is called.
            asked.add(new int[]{isRefresh ? 1 : 0, token});
        }

        /**
         * Answers the most recent query, passing back the token and refresh flag it was given; it
         * throws IndexOutOfBoundsException if nothing has been asked yet.
         */
        void answer(boolean success, List<String> page, boolean hasMore, String error) {
            int[] last = asked.get(asked.size() - 1);
            onQueryResult(last[1], last[0] == 1, success, page, hasMore, error);
        }
    }

    static class NameAdapter extends BaseListAdapter<String> {
        NameAdapter(Activity activity, Names names) {
            super(activity, names);
        }

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent) {
            // Ignores convertView and builds a new TextView that shows the item's string form.
            TextView view = new TextView(mContext);
            view.setText(String.valueOf(getItem(position)));
            return view;
        }
    }

    /**
     * JUnit creates a new test instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void refreshLoadsTheFirstPageIntoTheList() {
        Names names = new Names();
        QueryListView view = new QueryListView(activity);
        view.init(names, new NameAdapter(activity, names));

        view.refresh();
        // The first recorded call has flag 1, so refresh asked for a refresh load.
        assertEquals(1, names.asked.get(0)[0]);
        names.answer(true, Arrays.asList("Ann", "Bo"), false, null);

        // The pull-down header row, then the two names.
        assertEquals(3, view.getRefreshableView().getAdapter().getCount());
        assertFalse(view.isRefreshing());
    }

    @Test
    public void failedLoadToastsAndAnEmptyListShowsThePrompt() {
        // The application is set on ContextUtil before the failed answer, which is followed by a
        // toast.
        ContextUtil.INSTANCE.setContext(RuntimeEnvironment.getApplication());
        Names names = new Names();
        QueryListView view = new QueryListView(activity);
        // setLoaderAdapter is given the same list and adapter pair that init receives in the other
        // tests.
        view.setLoaderAdapter(names, new NameAdapter(activity, names));
        view.setEmptyPrompt("Nothing yet", 0xff888888);

        view.refresh();
        // A failed answer with no page; its error text is what the toast is checked to show.
        names.answer(false, null, true, "network down");

        assertEquals("network down", ShadowToast.getTextOfLatestToast());
        // The empty prompt is the second child, at index 1, of the list view's parent.
        TextView empty = (TextView) ((ViewGroup) view.getRefreshableView().getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Nothing yet", empty.getText().toString());
    }

    @Test
    public void gridHeaderTakesAWholeRowBeforeTheItems() {
        Names names = new Names();
        QueryGridView view = new QueryGridView(activity);
        HeaderGridView grid = view.getRefreshableView();
        grid.setNumColumns(2);
        TextView header = new TextView(activity);
        // The header is added before init, on a grid already set to 2 columns.
        view.addHeaderView(header);
        view.init(names, new NameAdapter(activity, names));

        view.refresh();
        names.answer(true, Arrays.asList("Ann", "Bo", "Cy"), true, null);

        // With 2 columns the header fills positions 0 and 1, then Ann, Bo and Cy follow at
        // positions 2 to 4, so the count is 5, position 2 is Ann, and position 1 is not enabled.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("Ann", grid.getAdapter().getItem(2));
        assertFalse(grid.getAdapter().isEnabled(1));
    }
}
