/*
 * Shows another member's badges in a three-column grid, taking the badge list and the member from
 * intent extras. Tapping a badge opens BadgeDetailDialog for that member and badge. The dialog's
 * callback starts a share, which requests a share image from BadgeOperation behind a progress HUD.
 */
package cn.obvalia.badge;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.picture.PictureMessageContent;
import cn.obvalia.badge.databinding.ActivityBadgeListOtherBinding;
import cn.obvalia.badge.dialog.BadgeDetailDialog;
import cn.obvalia.badge.operation.BadgeOperation;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.talk.baseservice.badge.Badge;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.ArrayList;

@Route(name = "查看更多徽章", path = "/common_badge/other/badgelist")
public class OtherBadgeListActivity extends BaseBindingActivity<RendaVelViewModel, ActivityBadgeListOtherBinding>
        implements BadgeListAdapter.OnItemClick {

    private ArrayList badges;
    private MemberInfo user;

    private void addListDividers() {
        // The header and footer are blank views one pixel tall that span the width, serving as
        // thin spacers above and below the grid.
        View headDivider = new TextView(this);
        headDivider.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));

        View footerDivider = new TextView(this);
        footerDivider.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));

        mBindingView.gridView.addHeaderView(headDivider);
        mBindingView.gridView.addFooterView(footerDivider);
    }

    private void shareBadge(Badge badge) {
        XCProgressHUD.show(this);
        // The HUD is dismissed in both callbacks; only a failure shows a toast with the returned
        // message.
        BadgeOperation.shareBadgeImage(getActivity(), badge.getId(), new BadgeOperation.OnGetBadgeShareImage() {
            @Override
            public void onGetBadgeShareImage(String url, String image, PictureMessageContent content) {
                XCProgressHUD.dismiss(OtherBadgeListActivity.this);
            }

            @Override
            public void onGetBadgeShareImageFailed(String retMsg) {
                XCProgressHUD.dismiss(OtherBadgeListActivity.this);
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(retMsg);
            }
        });
    }

    @Override
    protected boolean initData() {
        // The extras are read under the keys "badges" and "user". A missing or empty badge list
        // returns false, while a missing user is not checked here and stays null.
        badges = (ArrayList) getIntent().getSerializableExtra("badges");
        user =(MemberInfo) getIntent().getSerializableExtra("user");
        return badges != null && !badges.isEmpty();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_badge_list_other;
    }

    @Override
    protected void initViews() {
        // The spacers are added before the adapter is attached.
        addListDividers();

        // Three columns with a 24dp gap; the adapter derives each icon's square size from these.
        BadgeListAdapter adapter = new BadgeListAdapter(this, badges, 3,
                AndroidPlatformUtil.dpToPx(24, this));
        adapter.setItemClickListener(this);
        mBindingView.gridView.setAdapter(adapter);
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public void onItemClick(Badge badge) {
        // The tapped badge is captured, so the dialog's callback shares that badge rather than any
        // later selection.
        BadgeDetailDialog.showDlg(this, user, badge, () -> {
            shareBadge(badge);
        });
    }
}
