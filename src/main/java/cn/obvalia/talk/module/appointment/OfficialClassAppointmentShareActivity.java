/*
 * Shows a share picture for a booked course and lets the user share it to several channels. start
 * leaves the course in a static slot and puts the picture in the intent; initData takes the course
 * out of that slot and clears it. After the base onCreate, the picture is loaded. Only after a
 * successful load is the share dialog prepared and the course posted as a chat message. Until
 * then, channel clicks can call share on an unprepared dialog.
 */
package cn.obvalia.talk.module.appointment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.model.CourseModel;
import cn.obvalia.talk.module.message.chat.ChatMessage;
import cn.obvalia.talk.utils.share.CourseShareHelper;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.ImageUtils;

import lib.core.picture.load.ImageLoadListener;
import lib.core.webview.WebViewUtils;
import lib.im.core.model.EventType;
import lib.im.core.share.SharePicture;
import lib.talk.app.ColorRes2;
import lib.talk.app.IdRes;
import lib.talk.app.LayoutRes;
import lib.talk.app.util.stat.EventTracker;

import util.common.kit.ui.share.ShareContent;
import util.common.kit.ui.share.ShareDialog;
import util.common.social.ShareChannel;

public class OfficialClassAppointmentShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A single static slot hands the course to the next instance. A second start before the first
     * activity reads it overwrites it, and the instance that reads it clears it.
     */
    private static CourseModel pendingCourse;

    private ShareDialog shareHelper;
    private ImageView pictureView;
    private ImageView rendaVelView;
    private CourseModel course;
    private SharePicture shareInfo;

    public static void start(Context context, CourseModel course, SharePicture shareInfo) {
        pendingCourse = course;
        EventTracker.onEvent(context, "Book_Mini_Class", "邀请好友页面弹出");
        Intent intent = new Intent(context, OfficialClassAppointmentShareActivity.class);
        intent.putExtra("picture", shareInfo);
        context.startActivity(intent);
    }

    /**
     * Does nothing without a course or when toChatMessage returns null. Otherwise it shares the
     * message content string as a kShareCourseClass event.
     */
    private void shareCourseClass() {
        if (null == course) {
            return;
        }

        ChatMessage message = course.toChatMessage();
        if (null != message) {
            ChatMessage.share(new ShareContent(EventType.kShareCourseClass, message.getContent().toString()));
        }
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_official_class_appointment_share;
    }

    @Override
    protected void getViews() {
        shareHelper = new ShareDialog(this, ShareDialog.ShareDialogListener.kImage);
        pictureView = (ImageView) findViewById(IdRes.imvPicture);
        rendaVelView = (ImageView) findViewById(IdRes.imvShareRendaVel);
        // Only successful returns are tracked; share clicks are ignored here.
        shareHelper.setShareCallback(new WebViewUtils.WebShareCallback() {
            @Override
            public void onShareClick(ShareChannel item) {

            }

            @Override
            public void onShareReturn(boolean success, ShareChannel item) {
                if (success) {
                    EventTracker.onEvent(OfficialClassAppointmentShareActivity.this, "Book_Mini_Class", "邀请好友页面分享成功");
                }
            }
        });
    }

    @Override
    protected boolean initData() {
        // Taking and clearing the static in one step means a later recreation of this activity
        // finds no course, and initData then returns false.
        course = pendingCourse;
        pendingCourse = null;
        shareInfo = (SharePicture) getIntent().getSerializableExtra("picture");
        // True only when both the course and the picture are present.
        return null != course && null != shareInfo;
    }

    @Override
    protected void initViews() {
        getMNavBar().setRightTextColor(getResources().getColor(ColorRes2.text_color_clickable));
        rendaVelView.setImageResource(BaseApp.getInstance().appShareLogoRoundResId());
    }

    /**
     * Each channel icon passes a fixed numeric code to share; an id not listed does nothing. While
     * shareInfo is null, every click is ignored after being tracked.
     */
    @AutoClick
    @Override
    public void onClick(View view) {
        ClickTracker.trackClick(view);
        if (null == shareInfo) {
            return;
        }
        int id = view.getId();
        if (IdRes.imvShareRendaVel == id) {
            shareHelper.share(7);
        } else if (IdRes.imvShareWeChatFriend == id) {
            shareHelper.share(2);
        } else if (IdRes.imvShareSina == id) {
            shareHelper.share(3);
        } else if (IdRes.imvShareQQ == id) {
            shareHelper.share(5);
        } else if (IdRes.imvShareWeChat == id) {
            shareHelper.share(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // shareInfo is only assigned in initData, so this check relies on super.onCreate having
        // called it.
        if (null != shareInfo) {
            AppInstances.getImageLoader().load(shareInfo.getUrl(), new ImageLoadListener() {
                @Override
                public void onLoadFinish(boolean successful, Bitmap bmp, String errMsg) {
                    if (successful) {
                        // Corners are rounded with a radius of 2 dp converted to pixels for this
                        // activity's display.
                        pictureView.setImageBitmap(ImageUtils.toRoundCorner(bmp,
                                AndroidVersion.dpToPx(2.0f, OfficialClassAppointmentShareActivity.this)));
                        // The dialog is prepared before the chat message is sent. If the load
                        // fails, neither step happens and the picture view stays empty.
                        CourseShareHelper.prepare(shareHelper, shareInfo, bmp, course);
                        shareCourseClass();
                    }
                }
            });
        }
    }

    @Override
    protected void registerListeners() {
        findViewById(IdRes.imvShareWeChatFriend).setOnClickListener(this);
        findViewById(IdRes.imvShareSina).setOnClickListener(this);
        findViewById(IdRes.imvShareQQ).setOnClickListener(this);
        findViewById(IdRes.imvShareRendaVel).setOnClickListener(this);
        findViewById(IdRes.imvShareWeChat).setOnClickListener(this);
    }
}
