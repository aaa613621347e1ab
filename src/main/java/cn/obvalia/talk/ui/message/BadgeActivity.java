/*
 * Shows a dialog-styled screen for the badge returned by BadgeManager, using a gray "not received
 * yet" look when the badge status is 0 and a colored look with the logged-in user's avatar and
 * nickname otherwise. The close icon, a tap outside the dialog frame and the back key all go
 * through onBackPressed. That method re-reads the badge from the manager and, if one is still
 * returned, redraws the same views with it instead of closing. The screen therefore closes only
 * once the manager returns null.
 */
package cn.obvalia.talk.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.widget.PictureView;
import cn.cydevex.util.ImageUtil;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.image.DrawableUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppInstances;
import cn.obvalia.talk.model.badge.BadgeData;
import cn.obvalia.talk.model.badge.BadgeManager;
import cn.obvalia.talk.ui.base.BaseActivity;

/**
 * 徽章弹窗
 */
public class BadgeActivity extends BaseActivity {

    /**
     * Its on-screen bounds decide whether a touch counts as outside the dialog.
     */
    private View dialogFrame;
    private PictureView pictureView;
    private TextView titleView;
    private TextView headerView;
    private TextView nicknameView;
    private View userInfoLayout;
    private TextView descriptionView;
    private ImageView gloriaImage;
    private ImageView avatarImage;
    /**
     * Replaced in onBackPressed each time the manager is queried again.
     */
    private BadgeData badge;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BadgeActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_badge;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean initData() {
        badge = BadgeManager.getInstance().getBadge();
        // Without a badge there is nothing to show, so setup reports failure.
        return badge != null;
    }

    @Override
    protected void getViews() {
        dialogFrame = findViewById(R.id.alertDlgFrame);
        pictureView = (PictureView) findViewById(R.id.pvImage);
        titleView = (TextView) findViewById(R.id.tvTitle);
        headerView = (TextView) findViewById(R.id.tvHeader);
        nicknameView = (TextView) findViewById(R.id.tvNickname);
        userInfoLayout = findViewById(R.id.vgUserInfo);
        descriptionView = (TextView) findViewById(R.id.tvDescription);
        gloriaImage = (ImageView) findViewById(R.id.imvGloria);
        avatarImage = (ImageView) findViewById(R.id.imvAvatar);

        // Routed through onBackPressed so closing also shows the next badge when the manager
        // returns one.
        findViewById(R.id.imvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initViews() {
        Drawable bgBadge;
        // Status 0 selects the gray look; any other value selects the received look. Both branches
        // set every view property they touch, which matters because initViews runs again from
        // onBackPressed on the same views, and a value left unset would carry over from the
        // previous badge.
        if (badge.getStatus() == 0) {
            pictureView.setData(badge.getEmptyPicture(this));
            bgBadge = DrawableUtil
                    .getDrawable(this, R.drawable.bg_badge_dialog_gray);
            userInfoLayout.setVisibility(View.GONE);
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            headerView.getPaint().setFakeBoldText(false);
            // Gray look: 15 dp side padding and no top or bottom padding, against 15/20/15/30 dp
            // in the received look.
            gloriaImage.setPadding(LocaleUtil.dpToPx(15, this),
                    0, LocaleUtil.dpToPx(15, this), 0);
            headerView.setText(getString(R.string.not_receive_badges_yet));
        } else {
            pictureView.setData(badge.getPicture(this));
            bgBadge = DrawableUtil
                    .getDrawable(this, R.drawable.bg_badge_dialog);
            userInfoLayout.setVisibility(View.VISIBLE);
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            headerView.getPaint().setFakeBoldText(true);
            gloriaImage.setPadding(LocaleUtil.dpToPx(15, this),
                    LocaleUtil.dpToPx(20, this),
                    LocaleUtil.dpToPx(15, this),
                    LocaleUtil.dpToPx(30, this));
            headerView.setText(getString(R.string.receive_badges));
        }

        // Both background resources are cast to BitmapDrawable, and the bitmap's corners are
        // rounded with a 4 dp radius.
        gloriaImage.setImageBitmap(ImageUtil.roundCorners(
                ((BitmapDrawable) bgBadge).getBitmap(), LocaleUtil.dpToPx(4, this)));
        descriptionView.setText(badge.getDescription());
        titleView.setText(badge.getTitle());
        setUserInfo(AppInstances.getLoginUser().getAvatarUrl(),
                AppInstances.getLoginUser().getNickname());
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked: the raw screen position is tested against the frame's
        // visible rectangle, and a press outside it dismisses. Returning true consumes every touch
        // event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            dialogFrame.getGlobalVisibleRect(rect);
            if (!rect.contains(x, y)) {
                onBackPressed();
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Re-reading the badge lets the screen show another badge instead of closing.
        badge = BadgeManager.getInstance().getBadge();
        if (null == badge) {
            super.onBackPressed();
        } else {
            initViews();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the disappear animation replaces the default exit transition.
        overridePendingTransition(R.anim.disappear, R.anim.disappear);
    }

    private void setUserInfo(String avatarUrl, String nickName) {
        // The default avatar drawable is passed along with the URL to the image loader.
        AppInstances.getImageLoader().displayImage(avatarUrl, avatarImage, R.mipmap.default_avatar);
        nicknameView.setText(nickName);
    }

}
