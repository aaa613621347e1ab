/*
 * Shows a paged list of the members of one live room, loaded from a URL passed by the caller.
 * start packs the title, URL, RoomInfo and optional assistant ids into the intent, with the ids
 * turned into a long[]. initData rebuilds the id list and builds a MemberListModel from the URL
 * and room id. initViews gives the model, room and ids to a MemberListAdapter and a QueryListView,
 * then refreshes. Only the room owner sees an extra header with a hint.
 */
package com.obvalia.livebroadcast;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.queryview.QueryListView;

import com.obvalia.livebroadcast.model.MemberListModel;
import com.obvalia.livebroadcast.model.RoomInfo;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.Logger;
import com.obvalia.utils.event.EventListener;

import helper.util.ResourceUtils;
import lib.framework.account.AccountManagerProvider;
import lib.framework.ui.base.activity.BaseActivity;
import lib.framework.ui.base.viewmodel.BroadcastingPresenter;

import java.util.ArrayList;

public class MemberListActivity extends BaseActivity<BroadcastingPresenter, ViewDataBinding> implements EventListener {

    private MemberListModel memberRequest;

    private QueryListView memberListView;
    private RoomInfo liveInfo;
    /**
     * Stays null when no assistant ids were passed, or when an empty array was passed; the adapter
     * receives it as is.
     */
    private ArrayList<Long> assistantIds;

    public static void start(Context context, String url, String title, RoomInfo liveInfo,
                             ArrayList<Long> assistantIds) {
        Intent intent = new Intent(context, MemberListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("live", liveInfo);
        // A null list adds no "assistants" extra, and initData then leaves assistantIds null.
        if (null != assistantIds) {
            // The boxed Long list is copied into a primitive long[] to travel as a long-array
            // extra; each element is unboxed, so a null element would throw NullPointerException.
            long assistants[] = new long[assistantIds.size()];
            for (int i = 0; i < assistants.length; i++) {
                assistants[i] = assistantIds.get(i);
            }
            intent.putExtra("assistants", assistants);
        }

        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_member_list;
    }

    @Override
    protected void getViews() {
        memberListView = (QueryListView) findViewById(R.id.qvMembers);
    }

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        liveInfo = (RoomInfo) intent.getSerializableExtra("live");
        // Both the URL and the room are required; an empty URL string counts as missing, and
        // initData reports failure.
        if (TextUtils.isEmpty(url) || liveInfo == null) {
            return false;
        }

        memberRequest = new MemberListModel(url, liveInfo.getRoomId());
        long[] assistants = intent.getLongArrayExtra("assistants");
        // An empty array is treated like a missing one: starting with an empty list sends long[0],
        // and assistantIds stays null rather than becoming an empty list.
        if (null != assistants && assistants.length > 0) {
            assistantIds = new ArrayList<>();
            for (long assistantId : assistants) {
                assistantIds.add(assistantId);
            }

        }

        // Prints "null" when no assistants were passed; the size line below only runs when the
        // list exists.
        Logger.log("MemberListActivity assistants: " + assistantIds );
        if (null != assistantIds) {
            Logger.log("MemberListActivity assistants: " + assistantIds.size() );
        }

        return true;
    }

    @Override
    protected void initViews() {
        String title = getIntent().getStringExtra("title");
        getMNavBar().setLeftText(title);
        MemberListAdapter adapter = new MemberListAdapter(this, memberRequest, liveInfo, assistantIds);
        // Only the room owner sees the hint about picking assistants
        if (liveInfo.getOwnerId() == AccountManagerProvider.getInstance().getUserId()) {
            ((ListView) memberListView.getRefreshableView()).addHeaderView(createHeaderView());
        }
        memberListView.init(memberRequest, adapter);
        memberListView.refresh();
    }

    private View createHeaderView() {
        TextView textView = new TextView(this);
        // A header 40dp tall, turned into pixels for this screen's density.
        int height = AndroidVersion.dpToPx(40.0F, this);
        // AbsListView.LayoutParams is used because the view becomes a ListView header, not a child
        // of an ordinary ViewGroup.
        textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        textView.setTextColor(getResources().getColor(R.color.text_color_92));
        textView.setBackgroundColor(getResources().getColor(R.color.white));
        textView.getPaint().setTextSize(ResourceUtils.getDimension(BaseApp.getApplication(), R.dimen.text_size_14));
        textView.setGravity(Gravity.CENTER);
        textView.setText(getString(R.string.click_avatar_set_assistant));
        return textView;
    }

    @Override
    protected void registerListeners() {

    }
}
