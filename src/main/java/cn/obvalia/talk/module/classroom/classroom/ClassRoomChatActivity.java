/*
 * Hosts a group chat in a side panel that slides in from the left beside a tappable blank area. It
 * returns RESULT_OK to the caller once the panel slides out. start packs the group, title and
 * orientation into the intent. initData resolves the group into a Chat and returns false when no
 * group was passed. initViews then embeds a ChatFragment for it and animates the panel in. Back
 * press and a tap on the blank area both slide the panel out and finish. Chat events from the
 * main-thread bus are passed on to the fragment.
 */
package cn.obvalia.talk.module.classroom.classroom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import androidx.fragment.app.FragmentTransaction;

import app.chat.core.group.GroupInfo;
import app.chat.core.model.Chat;
import app.chat.core.model.MessageEventType;
import app.talk.base.R;
import app.talk.base.stats.event.EventTracker;

import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.message.chat.ChatFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.EventMessage;

import java.util.ArrayList;

import lib.ui.kit.common.picture.select.PictureEventType;

import me.jessyan.autosize.internal.CustomAdapt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Route(path = "/onlineclass/classroom/chat")
public class ClassRoomChatActivity extends BaseActivity implements CustomAdapt {

    private Chat groupData;

    private View contentView;
    private View blankView;
    private boolean portrait;

    private ChatFragment chatFragment;

    /**
     * Started for a result so the caller learns when the panel closes. The group is read back in
     * initData with getSerializableExtra.
     */
    public static void start(Activity activity, boolean portrait,
                             GroupInfo group, String title, int requestCode) {
        Intent intent = new Intent(activity, ClassRoomChatActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("chat_title", title);
        intent.putExtra("portrait", portrait);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_class_room_chat;
    }

    @Override
    protected void getViews() {
        contentView = findViewById(R.id.vgContent);
        blankView = findViewById(R.id.blankView);
    }

    @Override
    protected boolean initData() {
        GroupInfo group = (GroupInfo)
                getIntent().getSerializableExtra("group");
        if (null == group) {
            return false;
        }
        portrait = getIntent().getBooleanExtra("portrait", false);
        groupData = AppInstances.getChatManager().getGroupChat(group);
        return true;
    }

    @Override
    protected void initViews() {
        chatFragment = ChatFragment.newInstance(groupData, getIntent().getStringExtra("chat_title"));
        FragmentTransaction ft = getSupportFragmentManager().i();
        ft.o(R.id.vgContent, chatFragment);
        ft.h();

        // In portrait the blank area is gone, so only back press can close the panel.
        if (portrait) {
            blankView.setVisibility(View.GONE);
        } else {
            blankView.setVisibility(View.VISIBLE);
        }

        showChatPanel();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Keeps the screen on while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void registerListeners() {
        // Acts only while the panel is visible.
        blankView.setOnClickListener(v -> {
            if (contentView.getVisibility() == View.VISIBLE) {
                hideChatPanel();
            }
        });
    }

    /**
     * Moves the panel from 255 dp left of its place to 0 over 150 ms. It is made visible just
     * before start, so it begins off to the side.
     */
    private void showChatPanel() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationX",
                -AndroidPlatformUtil.dpToPx(255, this), 0);
        animator.setDuration(150);
        animator.setInterpolator(new LinearInterpolator());
        contentView.setVisibility(View.VISIBLE);
        animator.start();
    }

    /**
     * The keyboard is hidden first. The result is set and the activity finishes only in
     * onAnimationEnd, so the 150 ms slide completes before closing.
     */
    public void hideChatPanel() {
        AndroidPlatformUtil.hideSoftInput(this);
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(contentView, "translationX", 0, -AndroidPlatformUtil.dpToPx(255, this));
        animator.setDuration(150);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                contentView.setVisibility(View.GONE);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        animator.start();
    }

    /**
     * The screen design is 375 dp wide. It is measured against width in portrait and against
     * height in landscape, per isBaseOnWidth.
     */
    @Override
    public float getSizeInDp() {
        return 375;
    }

    @Override
    public boolean checkIsBaseOnWidth() {
        return isBaseOnWidth();
    }

    @Override
    public boolean isBaseOnWidth() {
        return !isScreenLandscape();
    }

    @Override
    public void onEventMainThread(@NotNull EventMessage msg) {
        super.onEventMainThread(msg);
        // Picked images are sent only if the chat itself opened the picker. Each path is sent and
        // counted as a separate stats event.
        if (MessageEventType.kMessageStatusUpdate == msg.getType()) {
            chatFragment.onMessageStatusUpdate();
        } else if (PictureEventType.kMessageImageSelected == msg.getType()
                && ChatFragment.SELECT_SOURCE_CHAT == chatFragment.getPictureSelectSource()) {
            // The payload is assumed to be a list of file paths; the cast is unchecked.
            ArrayList<String> images = (ArrayList<String>) msg.getData();

            if (null != images && images.size() > 0) {
                for (String filePath : images) {
                    EventTracker.onEvent(this, "Mini_Classroom", "发送图片");
                    chatFragment.getMessageSender().sendPicture(filePath, 1);
                }
            }
        } else if (MessageEventType.kMessageTranslation == msg.getType()) {
            chatFragment.getMessageAdapter().notifyListUpdate();
        }
    }

    @Override
    public float getBaseSizeInDP() {
        return getSizeInDp();
    }

    /**
     * Back runs the same slide-out, which finishes the activity at its end rather than at once.
     */
    @Override
    public void onBackPressed() {
        hideChatPanel();
    }
}
