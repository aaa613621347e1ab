/*
 * Shows the lessons of one lesson group in a refreshable list, with a tappable banner header and
 * an optional chat button. initData resolves the group type and uses it to build the
 * LessonGroupLessonList; initViews binds that list to a CategoryLessonAdapter and starts loading.
 * initViews and registerListeners both dereference lessonList, so they rely on initData having
 * returned true. Each successful query rebuilds the header from the group held by the list, sets
 * the title, and shows the chat button only when online service info exists. Once the banner
 * bitmap loads, the header image is scaled to screen width and keeps the bitmap's aspect ratio.
 */
package com.obvalia.course.category;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.course.R;
import com.obvalia.course.category.adapter.CategoryLessonAdapter;
import com.obvalia.course.category.list.LessonGroupLessonList;
import com.obvalia.course.category.model.CourseGroup;
import com.obvalia.course.databinding.ActivityLessonListBinding;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.network.data.list.IQueryList;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.utils.AndroidPlatformUtil;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/course/activity/lesson_group_detail")
public class LessonGroupDetailActivity extends BaseBindingActivity<RendaVelViewModel, ActivityLessonListBinding> implements IQueryList.OnQueryFinishListener {
    /**
     * Built from the group type in initData and used both for the rows and for group and service
     * data. It stays null when initData returns false, which onDestroy checks.
     */
    private LessonGroupLessonList lessonList;
    /**
     * The header currently attached to the list. It is kept so the next successful query can
     * remove it before adding a new one, which leaves at most one header.
     */
    private View headerView;
    /**
     * The banner ImageView of the newest header. Each createHeaderView call reassigns it, and
     * resizeHeaderImage resizes whichever view it points to when the bitmap arrives.
     */
    private ImageView headerImage;

    @Override
    protected int getLayoutResId() {
        return R.layout.t;
    }

    @Override
    protected boolean initData() {
        // The "type" extra takes precedence. The JSON in "course_group_string" is parsed only when
        // that extra is null or empty.
        String type = getIntent().getStringExtra("type");
        if (TextUtils.isEmpty(type)) {
            try {
                String courseGroupString = getIntent().getStringExtra("course_group_string");
                if (courseGroupString != null) {
                    // Malformed JSON is only logged, so type stays empty and the check below
                    // fails.
                    type = new CourseGroup().parse(new JSONObject(courseGroupString)).type();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // If neither source yields a type, no list is created and false is returned.
        if (TextUtils.isEmpty(type)) {
            return false;
        }

        lessonList = new LessonGroupLessonList(type);
        return true;
    }

    @Override
    protected void initViews() {
        mBindingView.c.setRightText(getString(R.string.Z2));
        mBindingView.d.setLoadMoreOnLastItemVisible(true);
        // Channel.kSpec is forwarded by the adapter as the "channel" route parameter when a lesson
        // is opened.
        mBindingView.d.init(lessonList, new CategoryLessonAdapter(this, lessonList, Channel.kSpec));
        // Starts the first load. Its outcome is reported through onQueryFinish.
        lessonList.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // lessonList is null here when initData found no type.
        if (lessonList != null) {
            lessonList.unregisterOnQueryFinishedListener(this);
        }
    }

    @Override
    protected void registerListeners() {
        lessonList.registerOnQueryFinishListener(this);
        mBindingView.b.setOnClickListener(this::openChat);
    }

    @Override
    protected void onNavBarRightViewClick() {
        LessonGroupAllActivity.open(this);
    }

    @Override
    public void onQueryFinish(boolean isSuccess, boolean isHit, String errorMsg) {
        if (isSuccess) {
            // The group is read from the list after every successful query, so the header and
            // title follow the latest data.
            CourseGroup courseGroup = lessonList.getGroup();

            // Removing the old header first keeps repeated refreshes from stacking banners.
            if (headerView != null) {
                mBindingView.d.getRefreshableView().removeHeaderView(headerView);
            }
            headerView = createHeaderView(courseGroup);
            mBindingView.d.getRefreshableView().addHeaderView(headerView);
            mBindingView.c.setTitle(courseGroup.groupName());

            // The chat button stays visible only when there is service info for openChat to turn
            // into a ChatInfo.
            if (lessonList.getOnlineServiceInfo() != null) {
                mBindingView.b.setVisibility(View.VISIBLE);
            } else {
                mBindingView.b.setVisibility(View.GONE);
            }

            // createHeaderView has just set headerImage, so this loads the background again with
            // resizeHeaderImage as the callback.
            if (headerImage != null) {
                ImageLoadUtil.INSTANCE.getInstance().displayImage(courseGroup.getBackgroundUrl(), headerImage, (success, bitmap, url) -> resizeHeaderImage(success, bitmap, url));
            }
        } else {
            // After a failed query the chat button is hidden, but the header and title from
            // earlier data stay in place.
            mBindingView.b.setVisibility(View.GONE);
        }
    }

    private void openChat(View view) {
        // Builds a ChatInfo for the online service member and opens the chat route with history
        // shown.
        ChatInfo chatInfo = ChatManager.instance().getChatInfoWithMember(lessonList.getOnlineServiceInfo());
        ARouter.getInstance()
                .build("/message/activity/chat")
                .withBoolean("show_history", true)
                .withSerializable("chat_info", chatInfo)
                .navigation();
    }

    /**
     * The header is a FrameLayout with AbsListView params because it is added as a list header.
     * The image starts at the height from AndroidPlatformUtil.dpToPx(153, this) until the bitmap
     * arrives.
     */
    private View createHeaderView(CourseGroup courseGroup) {
        FrameLayout hv = new FrameLayout(this);
        hv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView iv = new ImageView(this);
        iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AndroidPlatformUtil.dpToPx(
                153, this)));
        // The image keeps its initial 153dp height until resizeImageView receives a bitmap.
        ImageLoadUtil.INSTANCE.getInstance().displayImage(courseGroup.getBackgroundUrl(), iv, (success, bitmap, url) -> resizeImageView(iv, success, bitmap, url));
        // A tap follows the group's route. openGroupRoute ignores the tap when that route is
        // empty.
        iv.setOnClickListener(v -> openGroupRoute(courseGroup, v));

        hv.addView(iv);

        // Stored so the callback registered in onQueryFinish can resize this same view.
        headerImage = iv;

        return hv;
    }

    /**
     * Scales the view to screen width and keeps the bitmap's aspect ratio. The multiplication
     * comes before the integer division to keep precision: a 750x300 bitmap on a 1080px screen
     * gives 300*1080/750 = 432px. Nothing is changed after the activity is destroyed, on a failed
     * load, or for a null bitmap, which leaves the 153dp height.
     */
    private void resizeImageView(ImageView imageView, boolean success, Bitmap bitmap, String url) {
        if (isDestroy() || !success) {
            return;
        }

        if (bitmap != null) {
            int screenWidth = AndroidPlatformUtil.getScreenWidth(this);
            int imageHeight = bitmap.getHeight() * screenWidth / bitmap.getWidth();

            imageView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, imageHeight));
        }
    }

    private void openGroupRoute(CourseGroup courseGroup, View view) {
        // A group without a route makes the banner tap do nothing.
        if (!TextUtils.isEmpty(courseGroup.getRoute())) {
            RouterConstants.INSTANCE.openUrl(this, courseGroup.getRoute(), new Param());
        }
    }

    /**
     * Does the same width-based scaling as resizeImageView, but applies it to the headerImage
     * field, so it always resizes the most recent header's image.
     */
    private void resizeHeaderImage(boolean success, Bitmap bitmap, String url) {
        if (isDestroy() || !success) {
            return;
        }

        if (bitmap != null) {
            int screenWidth = AndroidPlatformUtil.getScreenWidth(this);
            int imageHeight = bitmap.getHeight() * screenWidth / bitmap.getWidth();

            headerImage.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, imageHeight));
        }
    }
}
