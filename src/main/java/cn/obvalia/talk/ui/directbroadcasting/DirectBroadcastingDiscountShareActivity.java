/*
 * Share page for a free or discounted live room, with one button per share channel plus a back
 * button and a rules link. start logs the entry under free_share or discount_share, depending on
 * the room, and passes the room, a picture URL and a rule URL as extras. initViews shows the
 * title, loads the picture and loads the room into a ShareHelper. onClick sends each share button
 * to ShareHelper.onEditItemSelected with that button's code; the back button calls finish and the
 * rules link opens WebViewActivity.
 */
package cn.obvalia.talk.ui.directbroadcasting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.AppConfig;
import cn.obvalia.talk.model.directbroadcasting.RoomInfo;
import cn.obvalia.talk.model.util.ToastUtil;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.ShareHelper;
import cn.obvalia.talk.ui.utils.share.DirectBroadcastingShareUtil;
import cn.obvalia.talk.ui.web.WebViewActivity;

public class DirectBroadcastingDiscountShareActivity extends BaseActivity implements View.OnClickListener{

    private ShareHelper shareHelper;
    private RoomInfo roomInfo;
    private String pictureUrl;
    private String ruleUrl;
    private ImageView pictureView;
    private TextView shareRendaVelView;
    /**
     * When false, the in-app share button shows a toast instead of sharing; it starts true and no
     * method of this class changes it.
     */
    boolean roomValid = true;

    public static void start(Context context, RoomInfo roomInfo, String pictureUrl, String ruleUrl) {
        // roomInfo is dereferenced here before any null check, so callers must pass a non-null
        // room.
        EventTracker.onEvent(context, roomInfo.isFree() ? "free_share" : "discount_share", "页面进入");
        Intent intent = new Intent(context, DirectBroadcastingDiscountShareActivity.class);
        intent.putExtra("room_info", roomInfo);
        intent.putExtra("picture", pictureUrl);
        intent.putExtra("rule", ruleUrl);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_direct_broadcasting_discount_share;
    }

    @Override
    protected void getViews() {
        shareHelper = new ShareHelper(this);
        pictureView = (ImageView) findViewById(R.id.imvPicture);
        shareRendaVelView = (TextView) findViewById(R.id.tvShareRendaVel);
    }

    @Override
    protected boolean initData() {
        roomInfo = (RoomInfo) getIntent().getSerializableExtra("room_info");
        pictureUrl = getIntent().getStringExtra("picture");
        ruleUrl = getIntent().getStringExtra("rule");
        // Only the room and its owner are required; the picture and rule URLs may be null.
        return roomInfo != null && roomInfo.getOwner() != null;
    }

    @Override
    protected void initViews() {
        TextView tvCenter = mNavBar.getTvCenter();
        tvCenter.setVisibility(View.VISIBLE);
        // Clears any compound drawables on the center title so only the text shows.
        tvCenter.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvCenter.setText(getString(R.string.direct_broadcasting_discount_share_title));

        AppInstance.getImageLoader().displayImage(pictureUrl, pictureView);

        DirectBroadcastingShareUtil.setShareContent(shareHelper, "", roomInfo, null);
        // Puts the app icon above the label of the in-app share button.
        shareRendaVelView.setCompoundDrawablesWithIntrinsicBounds(0, AppConfig.getAppIconResId(), 0, 0);
    }

    @Override
    protected void registerListeners() {
        findViewById(R.id.tvBack).setOnClickListener(this);
        findViewById(R.id.tvCheckRule).setOnClickListener(this);
        findViewById(R.id.tvShareRendaVel).setOnClickListener(this);
        findViewById(R.id.tvShareWeChatCircle).setOnClickListener(this);
        findViewById(R.id.tvShareWeChatFriend).setOnClickListener(this);
        findViewById(R.id.tvShareSina).setOnClickListener(this);
        findViewById(R.id.tvShareQQZone).setOnClickListener(this);
        findViewById(R.id.tvShareQQFriend).setOnClickListener(this);
        findViewById(R.id.tvShareCopyLink).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Logged for every click, including back and the rules link, before the view is
        // identified.
        EventTracker.onEvent(this, roomInfo.isFree() ? "free_share" : "discount_share", "点击所有分享渠道");
        int viewId = v.getId();
        // Each share button passes its own fixed code to ShareHelper; the codes must match what
        // onEditItemSelected expects.
        if (R.id.tvShareRendaVel == viewId) {
            if (roomValid) {
                shareHelper.onEditItemSelected(7);
            } else {
                ToastUtil.show("未找到要分享的直播信息");
            }
        } else if (R.id.tvShareWeChatCircle == viewId) {
            shareHelper.onEditItemSelected(2);

        } else if (R.id.tvShareWeChatFriend == viewId) {
            shareHelper.onEditItemSelected(1);

        } else if (R.id.tvShareSina == viewId) {
            shareHelper.onEditItemSelected(3);

        } else if (R.id.tvShareQQZone == viewId) {
            shareHelper.onEditItemSelected(4);

        } else if (R.id.tvShareQQFriend == viewId) {
            shareHelper.onEditItemSelected(5);

        } else if (R.id.tvShareCopyLink == viewId) {
            shareHelper.onEditItemSelected(6);

        } else if (R.id.tvBack == viewId) {
            finish();

        } else if (R.id.tvCheckRule == viewId) {
            WebViewActivity.open(this, ruleUrl);

        }
    }
}
