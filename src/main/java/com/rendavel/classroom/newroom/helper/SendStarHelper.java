/*
 * Animates stars flying onto classroom user views and opens the teacher's level-setting dialog.
 * There are two star paths. sendStarsToUsers starts one flight per JSON entry at once through
 * playStarFlight, which adds a new star view to the root and removes it when the animation ends.
 * sendStarsDelayed posts playStarDrawable calls on a Handler 300 ms apart and reuses hidden
 * ImageViews from a caller-owned cache list, using a view's tag to mark it busy. Both paths set
 * the target user view's star count when a star lands and report to an RtcCallback.
 */
package com.rendavel.classroom.newroom.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import cn.cydevex.ui.ViewUtil;
import cn.cydevex.util.GeneralTimeUtil;
import cn.cydevex.util.listener.SimpleAnimationListener;

import com.rendavel.classroom.R;
import com.rendavel.classroom.adapter.ClassCourseLevelAdapter;
import com.rendavel.classroom.base.utils.AnimationUtil;
import cn.obvalia.talk.module.classroom.dialog.SetLevelDialog;
import com.rendavel.classroom.helper.ClassServerHelper;
import com.rendavel.classroom.userview.ClassRoomUserView;
import com.rendavel.classroom.widgets.PictureBookUserView;
import com.rendavel.rtc.callback.RtcCallback;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.network.HttpEngine;
import com.obvalia.talk.baseservice.course.ClassCourseLevel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.bitmap.BitmapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendStarHelper {
    /**
     * Adds up every frame's duration in milliseconds, so the flight lasts one pass of the frame
     * animation; for example, frames of 100, 100 and 150 give 350, and a null drawable gives 0.
     */
    private static long getTotalFrameDuration(AnimationDrawable drawable) {
        long duration = 0;
        if (null != drawable) {
            for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
                duration += drawable.getDuration(i);
            }
        }
        return duration;
    }

    /**
     * Builds a new wrap-sized star image with centre gravity, which takes effect only under a
     * FrameLayout parent; playStarFlight calls this once per flight and never reuses the view.
     */
    private static ImageView createStarView(Context context) {
        ImageView star = new ImageView(context);
        star.setImageDrawable(BitmapUtil.getDrawable(context, R.mipmap.e));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        star.setLayoutParams(layoutParams);
        return star;
    }

    /**
     * Returns the first cached view that is not VISIBLE (INVISIBLE or GONE) and not held by a
     * pending star, so a finished star can be reused. Returns null for a null list or when every
     * view is visible or held. The list must hold
     * only ImageViews, or the loop throws ClassCastException.
     */
    private static ImageView findHiddenView(List list) {
        if (null != list) {
            for (ImageView it : (List<ImageView>) list) {
                // A non-null tag is the busy mark that playStarDrawable sets before animating and
                // clears at animation end, so a view that is hidden but still waiting for its
                // posted start is skipped.
                if (it != null && View.VISIBLE != it.getVisibility() && it.getTag() == null) {
                    return it;
                }
            }
        }
        return null;
    }

    /**
     * 显示设置等级dialog
     */
    public static void showSetLevelDialog(final Activity activity,
                                          Map userViews,
                                          final View viewGroup, final RecyclerView lv,
                                          final long lparentbase, final ClassCourseLevel currentLevel,
                                          final ArrayList levels) {
        // Nothing happens unless this is the teacher app (AppInstanceHelper.isServerApp()) and userViews holds a view for
        // lparentbase. The lookup key is autoboxed to Long, so the map must be keyed by Long, not
        // Integer.
        if (AppInstanceHelper.isServerApp()) {
            ClassRoomUserView userView = (ClassRoomUserView) userViews.get(lparentbase);
            if (userView != null) {
                MemberInfo info = userView.getUserInfo();
                // getBirthday is multiplied by 1000 before ageInYears, so it is read as seconds
                // and passed on as milliseconds.
                SetLevelDialog.show(activity,
                        info.getName(),
                        GeneralTimeUtil.ageInYears(info.getBirthday() * 1000L),
                        new SetLevelDialog.SetLevelButtonListener() {
                            @Override
                            public void onLevelClick(ClassCourseLevel currentLevel) {
                                // Picking the level row closes the dialog, shows viewGroup and
                                // fills lv; the adapter starts from the level passed to this
                                // callback, which shadows the outer currentLevel.
                                SetLevelDialog.dismiss(activity);
                                ViewUtil.setVisibleAll(true, viewGroup);
                                lv.setAdapter(new ClassCourseLevelAdapter(activity,
                                        currentLevel, levels, new ClassCourseLevelAdapter.OnButtonClickListener() {
                                    @Override
                                    public void onLevelSelected(ClassCourseLevel level) {
                                        // Choosing a row only closes the dialog, hides viewGroup
                                        // and detaches the adapter; this listener does not use the
                                        // chosen level.
                                        SetLevelDialog.dismiss(activity);
                                        ViewUtil.setVisibleAll(false, viewGroup);
                                        lv.setAdapter(null);
                                    }
                                }));
                            }

                            @Override
                            public void onConfirmClick(ClassCourseLevel level) {
                                // With no level chosen, a long toast is shown and nothing is
                                // posted.
                                if (null == level) {
                                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.O);
                                    return;
                                }
                                // Posts uid and level to /userinfo/setlevel; on success the dialog
                                // closes and viewGroup goes GONE, otherwise the server's error
                                // message is shown in a toast and the dialog is left open.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("uid", lparentbase);
                                    jsonObject.put("level", level.level());
                                    ClassServerHelper.post("/userinfo/setlevel", jsonObject, task -> {
                                        HttpEngine.Result result = task.result;
                                        if (result.success) {
                                            SetLevelDialog.dismiss(activity);
                                            viewGroup.setVisibility(View.GONE);
                                        } else {
                                            RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.getErrorMessage());
                                        }
                                    });
                                } catch (Exception e) {

                                }
                            }
                        });
                // Preselects the current level, if one was given, after the dialog has been shown.
                if (null != currentLevel) {
                    SetLevelDialog.updateLevel(activity, currentLevel);
                }
            }
        }
    }

    /**
     * 延迟播放星星动画
     */
    public static void sendStarsDelayed(final Handler handler, final Map userViews, final List starCacheViews, final ViewGroup rootView, final JSONArray starListJson, final RtcCallback callback) {
        // A null or empty list, or no user views, fails through the callback with "params
        // invalid"; an entry whose uid has no view is skipped without any callback.
        if (null != starListJson && 0 != starListJson.length() && null != userViews && !userViews.isEmpty()) {
            int length = starListJson.length();
            for (int i = 0; i < length; ++i) {
                final JSONObject star = starListJson.optJSONObject(i);
                if (null != star) {
                    long lId = star.optLong("uid");
                    // Values in userViews must be PictureBookUserView here, or the cast throws.
                    final PictureBookUserView userView = (PictureBookUserView) userViews.get(lId);
                    if (null != userView) {
                        final int sendStarcn = star.optInt("sendStarcn");
                        // Delays restart at 0 for each user, so different users' stars fly at the
                        // same time. For sendStarcn 3, stars are posted at 0, 300 and 600 ms, and
                        // only the third gets sendStarcn and the callback, so the callback fires
                        // once per user. A missing or zero sendStarcn posts nothing.
                        for (int ii = 0; ii < sendStarcn; ++ii) {
                            final int m = ii;
                            // Every star of a user writes this same starcn to the view when it
                            // lands, so the first landing already shows the final count.
                            final int starcn = star.optInt("starcn");
                            if (ii == sendStarcn - 1) {
                                handler.postDelayed(() -> playStarDrawable(rootView, starCacheViews, userView, starcn, sendStarcn, callback), m * 300);
                            } else {
                                handler.postDelayed(() -> playStarDrawable(rootView, starCacheViews, userView, starcn, -1, null), m * 300);
                            }
                        }
                    }
                }
            }
        } else {
            if (null != callback) {
                callback.onFailure("classroom", "params invalid", -1);
            }
        }
    }

    /**
     * 给班级其它成员发送星星
     */
    public static void sendStarsToUsers(final Map userViews, final ViewGroup rootView, final JSONArray starListJson, final RtcCallback callback, final int targetId) {

        // Unlike sendStarsDelayed, each entry gets one flight and all flights start together; an
        // entry whose uid has no view reports "Can't find user." and the loop goes on.
        if (null != starListJson && starListJson.length() != 0) {
            int length = starListJson.length();
            for (int i = 0; i < length; ++i) {
                JSONObject star = starListJson.optJSONObject(i);
                if (null != star) {
                    long lId = star.optLong("uid");
                    ClassRoomUserView userView = (ClassRoomUserView) userViews.get(lId);
                    if (null != userView) {
                        // starcn is the count shown on the user view when the flight ends, not a
                        // number of stars to fly.
                        int sendStarcn = star.optInt("starcn");
                        boolean lastStar = false;
                        // Only the entry at the last index gets lastStar, and if that entry is
                        // null or has no view, no flight carries it.
                        if (i == length - 1) {
                            lastStar = true;
                        }
                        // In the teacher app the star flies to the user's own star point. Otherwise
                        // it flies to the JSON "position", and a missing object or coordinate
                        // falls back to 0.
                        if (AppInstanceHelper.isServerApp()) {
                            playStarFlight(rootView, userView, userView.getStarPoint(), sendStarcn, callback, lastStar, targetId);
                        } else {
                            Point point = new Point();
                            JSONObject positions = star.optJSONObject("position");
                            int x = 0;
                            int y = 0;
                            if (null != positions) {
                                x = positions.optInt("x");
                                y = positions.optInt("y");
                            }
                            point.x = x;
                            point.y = y;
                            playStarFlight(rootView, userView, point, sendStarcn, callback, lastStar, targetId);
                        }
                    } else {
                        if (null != callback) {
                            callback.onFailure("star", "Can't find user.", -1);
                        }
                    }
                }
            }
        } else {
            if (null != callback) {
                callback.onFailure("star", "Send star to nobody", -1);
            }
        }
    }

    private static void playStarFlight(final ViewGroup rootView, final ClassRoomUserView userView,
                                       Point pointTo, final int receivedCount, final RtcCallback callback,
                                       final boolean lastStar, final int targetId) {
        // A null root returns without calling the callback.
        if (rootView == null) {
            return;
        }
        // The targetId view gets ViewUtil.setVisibleAll(true) at the start of every flight and
        // ViewUtil.setVisibleAll(false) only when the lastStar flight ends.
        ViewUtil.setVisibleAll(true, rootView.findViewById(targetId));
        // Each flight adds its own star view to rootView and removes it when it lands.
        final ImageView starView = createStarView(rootView.getContext());
        rootView.addView(starView);
        AnimationUtil.playAnimation(rootView.getContext(), pointTo, starView, new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (lastStar) {
                    ViewUtil.setVisibleAll(false, rootView.findViewById(targetId));
                }
                ViewUtil.setVisibleAll(false, starView);
                // The removal is posted instead of done inside the end callback, so the view tree
                // does not change while the end event is being dispatched.
                rootView.post(() -> rootView.removeView(starView));
                // The count is set in both apps, but only the teacher app also plays the user
                // view's own animation.
                userView.setStarCount(receivedCount);
                if (AppInstanceHelper.isServerApp()) {
                    userView.startAnimation();
                }
                // onSuccess fires once per flight, so with several entries the caller is told
                // about success several times.
                if (callback != null) {
                    callback.onSuccess(null);
                } else {
                    LogEx.info("callback is null !!!");
                }
            }
        });
    }

    private static void playStarDrawable(final ViewGroup rootView, List starCacheViews, final PictureBookUserView userView, final int receivedCount, final int totalStars, final RtcCallback callback) {
        // The cast requires the resource to be an AnimationDrawable; a null result fails through
        // the callback with "drawable invalid".
        AnimationDrawable drawable = (AnimationDrawable) rootView.getContext().getDrawable(R.drawable.l0);
        if (drawable == null) {
            if (null != callback) {
                callback.onFailure("classroom", "drawable invalid", -1);
            }
            return;
        }
        final Point pointTo = userView.getStarPoint();
        final int[] userViewLoc = new int[2];
        // The start point is taken from the user view's window location now, and the end point is
        // its star point. TranslateAnimation treats both as offsets from the star view's own
        // layout position.
        userView.getLocationInWindow(userViewLoc);
        // Reuses a hidden, untagged cached view when there is one; otherwise it creates a new view
        // and adds it to the cache, so the list only grows to the largest number of stars in
        // flight at once.
        ImageView starView = findHiddenView(starCacheViews);
        if (null == starView) {
            starView = new ImageView(rootView.getContext());
            starCacheViews.add(starView);
        }
        final ImageView finalStarView = starView;
        // The view is marked busy at once, before the posted start, so a star posted 300 ms later
        // cannot take the same view.
        starView.setTag(Boolean.TRUE);
        final long totalDuration = getTotalFrameDuration(drawable);
        starView.setImageDrawable(drawable);
        starView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A reused view is still attached from an earlier flight, so only a new view is added.
        if (!ViewCompat.isAttachedToWindow(starView)) {
            rootView.addView(starView);
        }
        // The view stays hidden until onAnimationStart shows it, so it does not appear at its
        // layout position before it moves.
        ViewUtil.setVisibleAll(false, starView);
        // Posted so the view has been laid out and getWidth/getHeight return its real size; before
        // layout they are 0 and the star would land off-centre.
        rootView.post(() -> {
            float fromX = userViewLoc[0] - AndroidPlatformUtil.dpToPx(20.0F, rootView.getContext());
            float fromY = userViewLoc[1] - AndroidPlatformUtil.dpToPx(20.0F, rootView.getContext());
            // Example: a star point of (500, 300) and a 60×40 star give toX 470 and toY 280, which
            // centres the star on the point.
            float toX = (float) (pointTo.x - finalStarView.getWidth() / 2);
            float toY = (float) (pointTo.y - finalStarView.getHeight() / 2);
            TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
            animation.setDuration(totalDuration);
            // With false, each child animation keeps its own interpolator instead of sharing the
            // set's.
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(animation);
            animationSet.setDuration(totalDuration);
            animationSet.setAnimationListener(new SimpleAnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    ViewUtil.setVisibleAll(false, finalStarView);
                    // Clearing the tag lets findHiddenView hand the view to a later star.
                    finalStarView.setTag(null);
                    userView.setStarCount(receivedCount);
                    // totalStars is -1 for every star except a user's last, so playSendStarAnim runs
                    // once per user.
                    if (-1 != totalStars) {
                        userView.playSendStarAnim(totalStars);
                    }
                    if (null != callback) {
                        callback.onSuccess(null);
                    }
                }

                public void onAnimationStart(Animation animation) {
                    ViewUtil.setVisibleAll(true, finalStarView);
                }
            });
            finalStarView.startAnimation(animationSet);
            // The frame animation starts right after the move with the same total duration, so
            // motion and frames end together.
            drawable.start();
        });
    }
}
