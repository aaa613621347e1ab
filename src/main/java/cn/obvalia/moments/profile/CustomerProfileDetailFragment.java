/*
 * Shows one user's moments as a list that loads more pages on demand. The user arrives as a
 * serialized `UserInfo` argument set by `newInstance`. `initViews` builds the query list and
 * adapter from the moment service, listens for query completion and starts the first load. Each
 * completed query updates the footer and the empty view. A follow change for the shown user
 * redraws the list, and both listeners are removed in `onDestroy`.
 */
package cn.obvalia.moments.profile;

import android.os.Bundle;
import android.view.View;

import cn.cydevex.ui.BaseListAdapter;
import cn.obvalia.moments.R;
import cn.obvalia.moments.databinding.MomentsCustomerProfileDetailFragmentBinding;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.domain.FollowManager;
import com.rendavel.profile.domain.UserInfo;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.obvalia.baselogic.fragment.BaseFragment;
import com.obvalia.network.data.list.IQueryList;
import com.obvalia.network.data.list.XCQueryList;
import com.obvalia.talk.baseservice.service.MomentService;

public class CustomerProfileDetailFragment extends BaseFragment<MomentsCustomerProfileDetailFragmentBinding>  implements IQueryList.OnQueryFinishListener, FollowManager.OnFollowChangedListener {

    private XCQueryList queryList;
    private BaseListAdapter listAdapter;
    private UserInfo userInfo;

    /**
     * Stores the user under "profile", the key `initViews` reads back, so the fragment should be
     * created through this method.
     */
    public static CustomerProfileDetailFragment newInstance(UserInfo userInfo) {
        CustomerProfileDetailFragment fragment = new CustomerProfileDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("profile", userInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.moments_customer_profile_detail_fragment;
    }

    @Override
    protected void initViews() {

        // Registered on a shared singleton and removed again in `onDestroy`.
        FollowManager.instance().addOnFollowChangedListener(this);
        userInfo = (UserInfo) getArguments().getSerializable("profile");

        MomentService momentService = (MomentService) ARouter.getInstance().build("/moments/service/moment").navigation();

        // The null checks keep an existing list and adapter if `initViews` runs again, though
        // `refresh` below still runs each time.
        if (queryList == null) {
            // The list is keyed by the user's id, so it holds only that user's moments.
            queryList = momentService.createMomentList(userInfo.userId());
        }

        if (listAdapter == null) {
            // The adapter is built over the same `queryList`, so it shows whatever pages the list
            // has loaded.
            listAdapter = momentService.createMomentAdapter(getActivity(), false, queryList, true, true, true);
        }

        dataBindingView.listView.setAdapter(listAdapter);
        // Registering before `refresh` ensures the first completion reaches `onQueryFinish`.
        queryList.registerOnQueryFinishListener(this);

        queryList.refresh();

        dataBindingView.refreshLayout.F(false);
        dataBindingView.refreshLayout.setRefreshFooter(new ClassicsFooter(getMActivity()).t(20.0F));

        dataBindingView.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Requests the next page; its result arrives later through `onQueryFinish`.
                queryList.queryMore();
                dataBindingView.refreshLayout.p();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // `queryList` stays null if `initViews` never ran.
        if (queryList != null) {
            queryList.unregisterOnQueryFinishedListener(this);
        }

        FollowManager.instance().removeOnFollowChangedListener(this);
    }

    @Override
    public void onFollowChanged(long otherId, boolean bFollowing) {
        // Follow changes for any other user are ignored; a match redraws the whole list.
        if (otherId == userInfo.userId()) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onQueryFinish(boolean success, boolean hasMore, String msg) {
        if (queryList != null) {
            // Reads the list's own state instead of the callback arguments; for example, if the
            // first refresh returns no moments, `itemCount` is 0 and the empty view is shown.
            dataBindingView.refreshLayout.b(queryList.hasMore());
            if (queryList.itemCount() == 0) {
                dataBindingView.emptyView.setVisibility(View.VISIBLE);
            } else {
                dataBindingView.emptyView.setVisibility(View.GONE);
            }
        }
    }
}
