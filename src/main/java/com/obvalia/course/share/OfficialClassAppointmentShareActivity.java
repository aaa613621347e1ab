/*
 * Shows an invitation picture for a booked course and lets the user share it as an image. open
 * parks the course and picture in static fields and starts the screen. initData moves them into
 * instance fields and clears the statics, so each handoff is read by one screen only. The picture
 * is then loaded in initViews and shared from registerListeners. Calling open twice before the
 * first screen reads the fields replaces what the first call parked.
 */
package com.obvalia.course.share;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.service.ShareService;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.image.imageloader.ImageLoadUtil;

import cn.weldalor.im.picture.PictureMessageContent;

/**
 * The invitation picture the server made for a booked official small class, with a button that
 * opens the share panel for it. The course and the picture are handed over in memory (the picture
 * is no Serializable) and read once; a screen recreated without them does not open.
 */
public class OfficialClassAppointmentShareActivity extends RendaVelBaseActivity {

    /**
     * Handoff slots written by open and emptied by initData; being static, they are not kept
     * across a process restart the way Intent extras are.
     */
    private static Course pendingCourse;
    private static PictureMessageContent pendingPicture;

    private Course course;
    private PictureMessageContent picture;
    private ImageView pictureView;
    private TextView shareButton;

    public static void open(Context context, Course course, PictureMessageContent picture) {
        pendingCourse = course;
        pendingPicture = picture;
        Intent intent = new Intent(context, OfficialClassAppointmentShareActivity.class);
        // An activity started from a non-Activity context such as an application or service has no
        // task to join, so Android requires FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_official_class_appointment_share;
    }

    @Override
    protected void getViews() {
        pictureView = findViewById(R.id.imvPicture);
        shareButton = findViewById(R.id.btnShareAppointment);
    }

    @Override
    protected boolean initData() {
        // Clearing right after reading keeps any later screen from picking up this course and
        // picture; the result is false when either one is missing.
        course = pendingCourse;
        picture = pendingPicture;
        pendingCourse = null;
        pendingPicture = null;
        return course != null && picture != null;
    }

    @Override
    protected void initViews() {
        ImageLoadUtil.INSTANCE.getInstance().displayImage(picture.url(), pictureView);
    }

    @Override
    protected void registerListeners() {
        shareButton.setOnClickListener(v -> {
            // The share service is looked up by route on each click, and when no module provides
            // it the click does nothing. The share is image-typed: the picture URL goes as the
            // image, the link argument is left empty, and the course title fills both title
            // arguments.
            ShareService shareService = (ShareService) ARouter.getInstance().build("/app_common/service/share").navigation();
            if (shareService != null) {
                shareService.openSharePanel(this, ViewModuleShare.WXMediaType.kImage, course.getTitle(), course.getTitle(),
                        course.getDescription(), picture.url(), "", null, null, null, null, true);
            }
        });
    }
}
