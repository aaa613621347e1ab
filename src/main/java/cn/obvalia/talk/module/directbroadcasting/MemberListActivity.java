/*
 * Shows a paged member list for one live cast, loaded from the url passed to start, and gives the
 * live cast's owner an extra hint header. start packs the title, url, LiveCast and optional
 * assistant ids into the intent. initData unpacks them into a MemberList and an assistant list.
 * initViews hands both, together with the live cast, to a MemberAdapter on the QueryListView and
 * starts the first load.
 */
package cn.obvalia.talk.module.directbroadcasting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.ViewUtil;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.Logger;
import cn.obvalia.talk.R;
import cn.obvalia.talk.config.AppConfig;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.directbroadcasting.model.LiveCast;
import cn.obvalia.talk.module.directbroadcasting.model.MemberList;

import java.util.ArrayList;

public class MemberListActivity extends BaseActivity {

    private QueryListView memberList;
    private MemberList members;
    private LiveCast live;
    /**
     * Stays null when no ids were passed or the passed array was empty, so the adapter receives
     * null rather than an empty list in both cases.
     */
    private ArrayList<Long> assistants;

    public static void start(Context context, String url, String activityTitle,
                             LiveCast live, ArrayList<Long> assistants) {
        Intent intent = new Intent(context, MemberListActivity.class);
        intent.putExtra("title", activityTitle);
        intent.putExtra("url", url);
        intent.putExtra("live", live);
        // Intent has no ArrayList<Long> extra, so the ids are copied into a long[]. Each element
        // is unboxed, so every entry must be non-null. A null list adds no extra at all.
        if (assistants != null) {
            long[] array = new long[assistants.size()];
            for (int i = 0; i < array.length; ++i) {
                array[i] = assistants.get(i);
            }
            intent.putExtra("assistants", array);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_member_list;
    }

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        live = (LiveCast) intent.getSerializableExtra("live");

        // A missing or empty url, or a missing live cast, makes initData report false before any
        // MemberList is built.
        if (TextUtils.isEmpty(url) || live == null) {
            return false;
        }
        members = new MemberList(url, live.getChannelId());
        long[] temp = intent.getLongArrayExtra("assistants");
        // For example, a 3-element array becomes a 3-element list. A zero-length array leaves
        // assistants null, the same as a missing extra.
        if (temp != null && temp.length > 0) {
            assistants = new ArrayList<>();
            int length = temp.length;
            for (int i = 0; i < length; i++) {
                assistants.add(temp[i]);
            }
        }
        Logger.error("MemberListActivity assistants: " + assistants);
        if (assistants != null) {
            Logger.error("MemberListActivity assistants: " + assistants.size());
        }
        return true;
    }

    @Override
    protected void getViews() {
        memberList = (QueryListView) findViewById(R.id.qvMembers);
    }

    @Override
    protected void initViews() {
        getMNavBar().setLeftText(getIntent().getStringExtra("title"));
        MemberAdapter adapter = new MemberAdapter(this, members, live, assistants);
        QueryListView listView = memberList;
        // Only the live cast's owner gets the hint header. It is added before setQuery and
        // refresh, so it sits above the first member row.
        if (live.getOwnerId() == AppInstances.getAccount().getUserId()) {
            ((ListView)listView.getRefreshableView()).addHeaderView(createHeaderView());
        }
        listView.setQuery(members, adapter);
        listView.refresh();
    }

    /**
     * Builds a full-width, 40dp-tall centred TextView for the list header. It uses
     * AbsListView.LayoutParams because the list itself is the view's parent.
     */
    private View createHeaderView() {
        TextView textView = new TextView(this);
        int heightPixels = DeviceUtil.dp2px(40f, this);
        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, heightPixels));
        textView.setTextColor(getResources().getColor(R.color.text_color_92));
        textView.setBackgroundColor(getResources().getColor(R.color.white));
        // Setting the size on the Paint applies the dimension's raw pixel value directly and skips
        // TextView's own setTextSize unit handling.
        textView.getPaint().setTextSize(ViewUtil.getDimenPixels(AppConfig.getContext(), R.dimen.text_size_14));
        textView.setGravity(Gravity.CENTER);
        textView.setText(getString(R.string.click_avatar_set_assistant));
        return textView;
    }

    @Override
    protected void registerListeners() {

    }
}
