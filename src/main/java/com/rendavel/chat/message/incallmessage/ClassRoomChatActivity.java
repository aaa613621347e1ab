/*
 * Hosts the classroom chat fragment inside a left-side drawer that slides in on open and out on
 * close, keeping the screen on meanwhile. initData takes the Group extra and resolves its
 * ChatInfo. initViews creates the routed fragment with that ChatInfo and title, shows a
 * tap-to-close mask only outside portrait, and starts the slide-in. Every close path (back, mask
 * tap, the fragment's close button) goes through hideDrawer, which finishes with RESULT_OK only
 * after the slide-out animation ends. Activity results are forwarded to the fragment in the
 * container.
 */
package com.rendavel.chat.message.incallmessage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import androidx.fragment.app.Fragment;

import cn.weldalor.im.base.Group;
import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.chat.R;
import com.rendavel.chat.databinding.ActivityClassRoomChatBinding;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.utils.AndroidPlatformUtil;

import me.jessyan.autosize.internal.CustomAdapt;

@Route(path = "/message/activity/classroom/chat")
public class ClassRoomChatActivity
  extends BaseBindingActivity<RendaVelViewModel, ActivityClassRoomChatBinding> implements CustomAdapt {

  private boolean portrait;
  private ChatInfo chatInfo;

  @Override
  public boolean checkIsBaseOnWidth() {
    return isBaseOnWidth();
  }

  @Override
  public float getBaseSizeInDP() {
    return getSizeInDp();
  }

  @Override
  public boolean isBaseOnWidth() {
    // Screen adaptation is scaled on a 375dp width in portrait and a 375dp height in landscape.
    return !isScreenLandscape();
  }

  @Override
  public float getSizeInDp() {
    return 375f;
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_class_room_chat;
  }

  @Override
  protected boolean initData() {
    // Without the "group" extra, initData returns false before any ChatInfo is built.
    Group group = (Group) getIntent().getSerializableExtra("group");
    if (group == null) {
      return false;
    }
    portrait = getIntent().getBooleanExtra("portrait", false);
    chatInfo = ChatManager.instance().getChatInfoWithGroup(group);
    return true;
  }

  @Override
  protected void initViews() {
    // The fragment reads its ChatInfo from "chatInfo" and its title from "chat_title", so these
    // argument keys must match ClassRoomChatFragment.
    Fragment fragment =
        (Fragment) ARouter.getInstance()
            .build("/message/fragment/classroom/chat")
            .withSerializable("chatInfo", chatInfo)
            .withString("chat_title", getIntent().getStringExtra("chat_title"))
            .navigation();
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fragment_container, fragment)
        .commit();

    // The mask is visible only when not in portrait, and tapping it closes the drawer.
    if (portrait){
      mBindingView.viewMask.setVisibility(View.GONE);
    } else {
      mBindingView.viewMask.setVisibility(View.VISIBLE);
    }
    showDrawer();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The fragment starts its picture picker with this activity, so the picker's result lands here
    // and is handed on to the fragment.
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    if (fragment != null) {
      fragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected boolean onBackNavigationRequested() {
    // Back slides the drawer out instead of finishing at once; hideDrawer finishes when the
    // animation ends.
    hideDrawer();
    return true;
  }

  @Override
  protected void registerListeners() {
    mBindingView.viewMask.setOnClickListener(this::onMaskClicked);
  }

  private void onMaskClicked(View v) {
    if (mBindingView.drawerContent.getVisibility() == View.VISIBLE) {
      hideDrawer();
    }
  }

  /**
   * Slides the drawer from 255dp off the left edge to 0 in 150ms, making it visible before the
   * animation starts so the motion is seen.
   */
  private void showDrawer() {
    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
        mBindingView.drawerContent,
        "translationX",
        -AndroidPlatformUtil.dpToPx(255, this), 0);
    objectAnimator.setDuration(150);
    objectAnimator.setInterpolator(new LinearInterpolator());
    mBindingView.drawerContent.setVisibility(View.VISIBLE);
    objectAnimator.start();
  }

  /**
   * Hides the keyboard, then slides the drawer back to -255dp. The result and finish happen in
   * onAnimationEnd, so the activity closes only after the slide-out completes.
   */
  public void hideDrawer() {
    AndroidPlatformUtil.hideSoftInput(this);
    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
        mBindingView.drawerContent,
        "translationX",
        0, - AndroidPlatformUtil.dpToPx(255, this));
    objectAnimator.setDuration(150);
    objectAnimator.setInterpolator(new LinearInterpolator());
    objectAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        mBindingView.drawerContent.setVisibility(View.GONE);
        setResult(Activity.RESULT_OK);
        finish();
      }
    });
    objectAnimator.start();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate, so the keep-screen-on flag is on the window when the base class
    // sets up the content.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    super.onCreate(savedInstanceState);
  }
}
