/*
 * Shows a user's profile as a list of their moments, with a CustomerProfileDetailHeaderHolder view
 * added as the list header. initViews reads the UserInfo passed through newInstance, gets the
 * moment query list and adapter from the routed MomentService, and starts the first load; later
 * pages load only through the refresh footer. Query results turn load-more on or off, list updates
 * toggle a header section, and follow changes for this user redraw the list. The fragment
 * registers with the FollowManager singleton in initViews and removes itself in onDestroy.
 */
package com.rendavel.profile;

import android.os.Bundle;

import cn.cydevex.ui.BaseListAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.databinding.ViewCustomerProfileDetailFragmentBinding;
import com.rendavel.profile.domain.FollowManager;
import com.rendavel.profile.domain.UserInfo;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.obvalia.baselogic.fragment.BaseFragment;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.network.data.list.IQueryList;
import com.obvalia.network.data.list.XCQueryList;
import com.obvalia.talk.baseservice.service.MomentService;

public class CustomerProfileDetailFragment extends BaseFragment<ViewCustomerProfileDetailFragmentBinding> implements BaseList.OnListUpdateListener, IQueryList.OnQueryFinishListener, FollowManager.OnFollowChangedListener {

    private BaseListAdapter listAdapter;
    private XCQueryList queryList;
    private UserInfo userInfo;
    private CustomerProfileDetailHeaderHolder headerHolder;

    /**
     * The UserInfo travels as a Serializable under the "profile" key, which initViews reads back,
     * so the fragment expects to be built through this factory.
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
        return R.layout.view_customer_profile_detail_fragment;
    }

    @Override
    protected void initViews() {
        FollowManager.getInstance().addListener(this);
        userInfo = (UserInfo) getArguments().getSerializable("profile");

        MomentService momentService = (MomentService) ARouter.getInstance().build("/moments/service/moment").navigation();

        // The null checks keep the query list and adapter from an earlier initViews call, so a
        // recreated view reuses them instead of building new ones.
        if (queryList == null) {
            queryList = momentService.getMomentList(userInfo.id());
        }

        if (listAdapter == null) {
            listAdapter = momentService.createMomentAdapter(getActivity(), false, queryList, true, true, true);
        }

        listAdapter.registerOnListUpdateListener(this);
        headerHolder = new CustomerProfileDetailHeaderHolder(getActivity(), userInfo);
        headerHolder.bindUserInfo(userInfo);
        dataBindingView.listView.addHeaderView(headerHolder.getRootView());
        dataBindingView.listView.setAdapter(listAdapter);

        // Pull-to-refresh is disabled just below, so this call is the only full reload; afterwards
        // the list grows only through load-more.
        queryList.refresh();
        queryList.registerOnQueryFinishListener(this);
        dataBindingView.refreshLayout.setEnableRefresh(false);

        RefreshFooter footer = (RefreshFooter) new ClassicsFooter(getMActivity()).setTextSizeTitle(20.0F);
        dataBindingView.refreshLayout.setRefreshFooter(footer);
        dataBindingView.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The footer is finished at once rather than when the query completes;
                // onQueryFinish then decides from hasMore whether load-more stays enabled.
                queryList.queryMore();
                dataBindingView.refreshLayout.finishLoadMore();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queryList != null) {
            queryList.unregisterOnQueryFinishedListener(this);
        }
        FollowManager.getInstance().removeListener(this);
    }

    @Override
    public void onFollowChanged(long memberId, boolean followed) {
        // Only follow changes for the profile's own user redraw the list; changes for other
        // members are ignored.
        if (memberId == userInfo.id()) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListUpdate() {
        if (headerHolder != null) {
            // The header section is shown once the adapter holds any moment and hidden while it
            // holds none.
            headerHolder.setGroupSectionVisible(listAdapter.getCount() != 0);
        }
    }

    @Override
    public void onQueryFinish(boolean success, boolean needRetry, String msg) {
        if (queryList != null) {
            dataBindingView.refreshLayout.setEnableLoadMore(queryList.hasMore());
        }
    }

    /**
     * Called before initViews, this value is replaced by the one from the arguments; called after,
     * the header is rebound as well.
     */
    public void setUserInfo(UserInfo info) {
        this.userInfo = info;
        if (headerHolder != null) {
            headerHolder.bindUserInfo(info);
        }
    }
}
