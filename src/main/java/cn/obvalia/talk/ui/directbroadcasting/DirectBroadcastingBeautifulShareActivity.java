/*
 * Promotional share page for a live room that highlights part of its subtitle and opens a share
 * dialog when the invite button is pressed. initData requires a room_info extra with an owner.
 * initViews loads that room into the ShareHelper, and onClick logs the tap and shows the dialog.
 */
package cn.obvalia.talk.ui.directbroadcasting;

import android.view.View;
import android.widget.TextView;

import cn.obvalia.talk.R;
import cn.obvalia.talk.model.directbroadcasting.RoomInfo;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.ShareHelper;
import cn.obvalia.talk.ui.utils.share.DirectBroadcastingShareUtil;
import cn.obvalia.talk.ui.utils.span.ColorSpanUtils;

public class DirectBroadcastingBeautifulShareActivity extends BaseActivity implements View.OnClickListener {
    private TextView subTitleView;
    private RoomInfo roomInfo;
    ShareHelper shareHelper;
    boolean autoShare = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_beautifule_share;
    }

    @Override
    protected void getViews() {
        // Created here, before initViews, which fills it with the room's share content.
        shareHelper = new ShareHelper(this);
        subTitleView = (TextView) findViewById(R.id.tvSubTitle);
    }

    @Override
    protected boolean initData() {
        roomInfo = (RoomInfo) getIntent().getSerializableExtra("room_info");
        // Returns false unless the room and its owner are both present.
        return roomInfo != null && roomInfo.getOwner() != null;
    }

    @Override
    protected void initViews() {
        String beautifyTitle = getString(R.string.direct_broadcasting_share_beautiful_inner_prompt);
        String content = getString(R.string.direct_broadcasting_share_beautiful_prompt, beautifyTitle);
        // The inner phrase is formatted into the prompt, then located with indexOf and colored;
        // for example, if the prompt reads "Try Beauty now" with inner phrase "Beauty", the span
        // starts at 4 and covers 6 characters.
        subTitleView.setText(ColorSpanUtils.colorSubText(content.indexOf(beautifyTitle), beautifyTitle.length(), content, getResources().getColor(R.color.main_yellow)));

        DirectBroadcastingShareUtil.setShareContent(shareHelper, "", roomInfo, null);
    }

    @Override
    protected void registerListeners() {
        findViewById(R.id.btnInvite).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnInvite) {
            EventTracker.onEvent(this, "tab_live_cast_share_a", "点击邀请");
            // autoShare is passed to the dialog as it stands; it starts false and no method of
            // this class changes it.
            shareHelper.showShareDialog(getString(R.string.my_news_share), autoShare, new InviteShareListener(this));
        }
    }

}
