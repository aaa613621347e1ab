/*
 * Builds a GridRecycleView in a Robolectric activity and sets its horizontal spacing and column
 * count. It then gives the grid a three-item adapter of 50-pixel-high cells. Finally it measures
 * and lays the grid out at 300 by 300 pixels, so that RecyclerView creates children whose
 * decoration insets can be read from the layout manager.
 */
package cn.cydevex.ui.widget.queryview.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridRecycleViewTest {

    /** A grid whose column count is set again keeps the spacing it was given between its columns. */
    @Test
    public void settingTheColumnCountAgainKeepsTheSpacing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridRecycleView grid = new GridRecycleView(activity);
        grid.setHorizontalSpacing(30);
        grid.setNumColumns(3);
        // The second, identical call is the case under test.
        grid.setNumColumns(3);
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                // Each cell fills the width it is given and is 50 pixels high, so all three fit
                // well within the 300-pixel height.
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(cell) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // Attaching the grid to the activity and then measuring and laying it out by hand makes
        // RecyclerView create and place its children, which getChildAt needs.
        activity.setContentView(grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 300);

        // With 3 columns 30 apart, the middle column's cell is set in by a third of that on its left.
        View middle = grid.getChildAt(1);
        assertEquals(10, grid.getLayoutManager().getLeftDecorationWidth(middle));
    }
}
