/*
 * Screen for a combined search. The nav bar, when it is a SearchBar, becomes the text input, and
 * each text change is forwarded to a ServicerSearchResultViewHolder whose view fills the content
 * layout. initViews and registerListeners use searchBar without a null check, so they rely on
 * getViews having found a SearchBar. Back first clears any typed text and only then lets
 * navigation go ahead.
 */
package com.obvalia.search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.search.databinding.ActivityCombineSearchBinding;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.widgets.SearchBar;

@Route(path = "/search/combine")
public class SearchCombineActivity extends BaseBindingActivity<RendaVelViewModel, ActivityCombineSearchBinding> {

    private SearchBar searchBar;
    private ServicerSearchResultViewHolder resultHolder;

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.a;
    }

    @Override
    protected void getViews() {
        if (getMNavBar() instanceof SearchBar) {
            searchBar = (SearchBar) getMNavBar();
        }
        resultHolder = new ServicerSearchResultViewHolder(this);
        // The holder's view is added at full width and height, so it takes the whole content area
        // of the binding.
        mBindingView.contentLayout.addView(resultHolder.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    @Override
    protected void initViews() {
        if (getMRootView() != null) {
            getMRootView().getRootView().setBackgroundResource(R.color.a);
        }
        searchBar.setEditMode(true);
        searchBar.setHint(getString(R.string.d));
    }

    @Override
    protected void registerListeners() {

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // The analytics event fires only on the change from empty to non-empty text. For
                // example, typing the first character into an empty box gives s empty and after =
                // 1, while later keystrokes see s non-empty and are skipped.
                if (TextUtils.isEmpty(s) && after > 0) {
                    UMAnalyticsHelper.onEvent(SearchCombineActivity.this, "search_filter", "搜索：搜索框有文字输入");
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows the clear icon and searches with it. Empty text removes the
                // icon (resource 0) and still searches with an empty string, so the holder is told
                // that the query was cleared.
                if (!TextUtils.isEmpty(s)) {
                    searchBar.setRightImageResource(R.mipmap.a);
                    resultHolder.search(s.toString());
                } else {
                    searchBar.setRightImageResource(0);
                    resultHolder.search("");
                }
                
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.clearText();
            }
        });
    }

    @Override
    protected boolean onBackNavigationRequested() {
        // Returning true consumes the back request. With text present, back only clears it; a
        // second back, with the box now empty, returns false and navigation goes ahead.
        if (!TextUtils.isEmpty(searchBar.getText())){
            searchBar.clearText();
            return true;
        }
        return false;
    }
}
