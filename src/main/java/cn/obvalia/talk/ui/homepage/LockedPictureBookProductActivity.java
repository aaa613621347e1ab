/*
 * Shows a three-column grid of picture book products drawn from a PictureBookProductList, which
 * loads more items when the last one becomes visible. Choosing a book opens its pages, sends an
 * UnlockPictureBook event and reloads the list.
 */
package cn.obvalia.talk.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.cydevex.EventMessage;
import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.cydevex.ui.widget.queryview.QueryGridView;
import cn.cydevex.util.LocaleUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.ui.base.BaseActivity;

import com.alvevel.reading.book.model.PictureBook;
import com.alvevel.reading.product.model.PictureBookProductList;
import com.alvevel.reading.product.ui.pages.PictureBookPagesActivity;

public class LockedPictureBookProductActivity extends BaseActivity implements PictureBookProductAdapter.OnPictureBookSelectedListener {

    private QueryGridView gridView;
    /**
     * Despite its name, this holds the PictureBookProductList data source that the grid adapter
     * reads and that is reloaded after each selection.
     */
    private PictureBookProductList productAdapter;

    public static void launch(Context ctx) {
        Intent intent = new Intent(ctx, LockedPictureBookProductActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.Layout.activity_locked_picturebook_product;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void getViews() {
        gridView = (QueryGridView) findViewById(AppResources.Id.gridView);
    }

    @Override
    protected void initViews() {
        HeaderGridView adapterView = (HeaderGridView) gridView.getRefreshableView();
        // The same 20 dp value serves as side padding and as horizontal spacing. It is also passed
        // to the adapter together with the column count 3, so the adapter and the grid must be
        // changed together to keep their cell sizing in step.
        int leftPadding = LocaleUtil.dpToPx(20.0F, this);
        int verticalGap = LocaleUtil.dpToPx(25.0F, this);
        adapterView.setPadding(leftPadding, 0, leftPadding, 0);
        adapterView.setNumColumns(3);
        adapterView.setHorizontalSpacing(leftPadding);
        adapterView.setVerticalSpacing(verticalGap);

        View header = new View(this);
        adapterView.addHeaderView(header);

        productAdapter = new PictureBookProductList(2);
        PictureBookProductAdapter adapter = new PictureBookProductAdapter(this, productAdapter, this, 3, leftPadding);
        gridView.setup(productAdapter, adapter);
        gridView.setLoadMoreOnLastItemVisible(true);
        // Both the grid's startRefresh and the list's refresh are issued here, so loading begins
        // as soon as the views are set up.
        gridView.startRefresh();

        productAdapter.refresh();
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public void onPictureBookSelected(long bookId, PictureBook.Info pictureBook) {
        PictureBookPagesActivity.open(this, bookId, pictureBook, 2);
        // Builds the event with HomeEvent.UnlockPictureBook and passes it to a.a.a.c_2.a().d,
        // after the pages activity has been opened; the list is then reloaded.
        a.a.a.c_2.a().d(new EventMessage(HomeEvent.UnlockPictureBook));
        productAdapter.refresh();
    }

}
