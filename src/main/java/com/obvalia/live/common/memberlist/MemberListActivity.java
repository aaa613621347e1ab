/*
 * Shows the member list of one live room, opened through launch with a query URL, a title, the
 * room and optional assistant ids. launch packs the assistant ids into a long array extra, and
 * initData unpacks them into a list and builds a MemberList from the URL and room id. initData
 * returns false when the URL is empty or the room is missing. initViews then builds the adapter
 * over the same list and assistant ids, adds a hint header when the current user owns the room,
 * binds the list view and starts a refresh.
 */
package com.obvalia.live.common.memberlist;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;

import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.live.common.model.RoomInfo;
import com.obvalia.livebroadcast.R;
import com.obvalia.livebroadcast.databinding.LivecastActivityMemberListBinding;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.LogEx;

import java.util.ArrayList;

/**
 * 房间成员列表
 */
public class MemberListActivity extends BaseBindingActivity<RendaVelViewModel, LivecastActivityMemberListBinding> {

    private MemberList memberList;
    private RoomInfo roomInfo;
    /**
     * Assistant ids as boxed values, or null when none were passed; the adapter receives this
     * reference.
     */
    private ArrayList assistants;

    /**
     * Builds the owner's hint header: a full-width centred text row 40dp tall, using
     * AbsListView.LayoutParams because it is added as a list header.
     */
    private View createTitleEmptyView() {
        TextView temp = new TextView(this);
        int height = AndroidPlatformUtil.dpToPx(40, this);
        AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        temp.setLayoutParams(lParams);
        temp.setTextColor(getResources().getColor(R.color.i));
        temp.setBackgroundColor(getResources().getColor(R.color.k));
        temp.getPaint().setTextSize(ResourcesUtils.getDimension(BaseApp.getApplication(), R.dimen.d));
        temp.setGravity(Gravity.CENTER);
        temp.setText(getString(R.string.i));
        return temp;
    }

    /**
     * Elements of assistants are unboxed with a Long cast, so any other element type fails here;
     * for example [5L, 9L] becomes long[]{5, 9}, and a null list writes no "assistants" extra.
     */
    public static void launch(Context context, String url, String title, RoomInfo roomInfo, ArrayList assistants) {
        Intent intent = new Intent(context, MemberListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("live", roomInfo);
        if (assistants != null) {
            long[] ass = new long[assistants.size()];
            for (int i = 0; i < ass.length; ++i) {
                ass[i] = (Long) assistants.get(i);
            }
            intent.putExtra("assistants", ass);
        }

        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.f;
    }

    @Override
    protected boolean initData() {
        Intent intent = this.getIntent();
        String url = intent.getStringExtra("url");

        this.roomInfo = (RoomInfo) intent.getSerializableExtra("live");
        // Setup stops with false when the URL is null or empty or no room was passed.
        if (!TextUtils.isEmpty(url) && this.roomInfo != null) {
            this.memberList = new MemberList(url, this.roomInfo.getRoomId());
            long[] ass = intent.getLongArrayExtra("assistants");
            // An empty array is treated like a missing one and leaves assistants null.
            if (ass != null && ass.length > 0) {
                this.assistants = new ArrayList();

                for (int i = 0; i < ass.length; ++i) {
                    this.assistants.add(ass[i]);
                }
            }
            // Logs "null" when no assistant ids arrived; the size is logged only when the list
            // exists.
            LogEx.log("MemberListActivity assistants: " + this.assistants);
            if (assistants != null) {
                LogEx.log("MemberListActivity assistants: " + this.assistants.size());
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void initViews() {
        mBindingView.b.setTitle(getIntent().getStringExtra("title"));

        MemberListAdapter adapter = new MemberListAdapter(this, this.memberList, this.roomInfo, this.assistants);
        // Only the room owner sees the hint header.
        if (this.roomInfo.getOwnerId() == AccountImpl.getImpl().getUserId()) {
            // 房主额外显示一个提示头部
            mBindingView.c.getRefreshableView().addHeaderView(createTitleEmptyView());
        }
        // The refresh runs after init has bound this MemberList and the adapter to the list view.
        mBindingView.c.init(this.memberList, adapter);
        mBindingView.c.refresh();
    }

    @Override
    protected void registerListeners() {

    }
}
