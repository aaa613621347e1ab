/*
 * Lists the live rooms of the user whose id arrives in the "uid" extra, and lets that user start
 * creating a new live when the list is their own. initData builds the RoomInfoList for the owner
 * and subscribes to its updates. initViews then relies on ownerUid and roomInfoList being set and
 * wires the list view to a DirectBroadcastingAdapter. onResume reloads the list, and onListUpdate
 * switches between the list and the empty-state text.
 */
package com.obvalia.live.common.teacherlives;

import android.text.SpannableString;
import android.view.View;

import cn.cydevex.ui.BaseListAdapter2;
import cn.cydevex.ui.widget.XCActionSheet;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.profile.ServerAccountProfile;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.baselogic.utils.HeaderTextViewUtil;
import com.obvalia.live.common.model.RoomInfo;
import com.obvalia.live.common.model.RoomInfoList;
import com.obvalia.livebroadcast.R;
import com.obvalia.livebroadcast.databinding.LivecastActivityMyDirectBroadcastingBinding;
import com.obvalia.log.Param;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.utils.ImmersionUtil;

import java.util.ArrayList;

@Route(path = "/livecast/directbroadcasting/teacher", name = "老师的直播列表")
public class TeacherDirectBroadcastingActivity extends
        BaseBindingActivity<RendaVelViewModel,
                LivecastActivityMyDirectBroadcastingBinding>
        implements BaseList.OnListUpdateListener {

    private RoomInfoList roomInfoList;
    private long ownerUid;

    /**
     * A missing "uid" extra yields 0, which is passed to setOwner as is. The listener registered
     * here is removed in onDestroy.
     */
    @Override
    protected boolean initData() {
        ownerUid = getIntent().getLongExtra("uid", 0);

        roomInfoList = new RoomInfoList("/ugc/livecast/get/list");
        roomInfoList.setOwner(ownerUid);
        roomInfoList.registerOnListUpdateListener(this);

        return true;
    }

    /**
     * Does nothing until the server profile is loaded. Users who cannot run lesson lives go
     * straight to creating a single live. Others first pick a single live or a series from an
     * action sheet.
     */
    @Override
    protected void onNavBarRightViewClick() {
        if (ServerAccountProfile.getInstance() == null) {
            return;
        }

        if (! ServerAccountProfile.getInstance().canLessonLive()) {
            openCreateLive(false);
            return;
        }

        // Let the user choose between a single live and a series
        ArrayList list = new ArrayList();
        String lesson = getString(R.string.j0);
        String series = getString(R.string.r0);
        list.add(lesson);
        list.add(series);

        XCActionSheet sheet = XCActionSheet.show(this, list, item -> {
            // The choice is matched by text: only the series label sets is_series to true, and any
            // other item opens a single live.
            boolean series1 = item.equals(series);
            openCreateLive(series1);
        });
        sheet.setSupportImmersion(ImmersionUtil.INSTANCE.supportImmersion());
    }

    private void openCreateLive(boolean isSeries) {
        Param param = new Param();
        param.put("is_series", isSeries);
        RouterConstants.INSTANCE.openUrl(this, "/livecast/directbroadcasting/create", param);
    }

    /**
     * The create button appears only when the viewed uid equals the signed-in user's id. Other
     * viewers get a fixed title instead.
     */
    @Override
    protected void initViews() {
        if (ownerUid == AccountImpl.getImpl().getUserId()){
            mBindingView.b.setRightImageResource(R.mipmap.f, getString(R.string.navbar_create));
            mBindingView.b.setOnRightImageClick(view -> onRightImageClick(view));
        } else {
            mBindingView.b.setTitle(getString(R.string.n));
        }

        // The whole prompt text is clickable and opens the create-live help page. The same span
        // goes both after a newline in the empty-state view and into a list header, so it is
        // visible whether or not the list is empty.
        String text = getString(R.string.k);
        SpannableString spannableString = SpanUtils.setClickableColorSpan(
                0, text.length(), text, getResources().getColor(R.color.j),
                false, view -> onPromptClick(view));
        mBindingView.e.append("\n");
        mBindingView.e.append(spannableString);
        mBindingView.c.getRefreshableView().addHeaderView(
                HeaderTextViewUtil.createHeaderView(this, spannableString));

        BaseListAdapter2<DirectBroadcastingAdapter.ViewHolder, RoomInfo>  adapter =
                new DirectBroadcastingAdapter(this, roomInfoList);
        // The analytics key and tag depend on whether the screen was opened from a profile, and
        // openRoom reports clicks with them.
        if (getIntent().getBooleanExtra("start_from_profile", false)) {
            adapter.setUMAnalytics("teacher_profile", "点击直播");
        } else {
            adapter.setUMAnalytics("tab_my_live_cast", "点击直播列表");
        }
        mBindingView.c.init(roomInfoList, adapter);
    }

    private void onRightImageClick(View view) {
        onNavBarRightViewClick();
    }

    private void onPromptClick(View view) {
        RouterConstants.INSTANCE.openWebPage(this, RendaVelAppUrlSuffix.kCreateLivePrompt.value(),
                new Param());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.g;
    }

    @Override
    protected void registerListeners() {

    }

    /**
     * Refreshes on each resume, so rooms created or changed on another screen appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mBindingView.c.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        roomInfoList.unregisterOnListUpdateListener(this);
    }

    /**
     * Shows the list only when it holds at least one room. With zero items the list is hidden and
     * the empty-state text with the prompt is shown.
     */
    @Override
    public void onListUpdate() {
        if (roomInfoList.itemCount() > 0) {
            mBindingView.e.setVisibility(View.GONE);
            mBindingView.c.setVisibility(View.VISIBLE);
        } else {
            mBindingView.e.setVisibility(View.VISIBLE);
            mBindingView.c.setVisibility(View.GONE);
        }
    }
}
