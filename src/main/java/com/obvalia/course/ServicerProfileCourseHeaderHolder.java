/*
 * Builds the live-cast header shown above a servicer's course list. The constructor inflates the
 * layout and stores the teacher uid and live-cast count. It then finds the views and asks
 * LiveCastService for recommended live casts in the grid, passing the value 2; the load callback
 * shows or hides the enter button and sets the count text. updateProfile swaps in a new uid and
 * count and reloads the list when the count is positive.
 */
package com.obvalia.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.talk.baseservice.query.QueryList;
import com.obvalia.talk.baseservice.service.LiveCastService;

import kotlin.Unit;

public class ServicerProfileCourseHeaderHolder {

  private final Context context;
  private final View rootView;
  private View enterButton;
  private TextView countText;
  private TextView liveCastContainer;

  private long teacherUid;

  private int liveCastCount;
  private int liveCount = 0;
  private QueryList liveCastList;

  ServicerProfileCourseHeaderHolder(Context context, long teacherId, int liveCount) {
    this.context = context;
    this.rootView = LayoutInflater.from(context).inflate(R.layout.V, null);
    rootView.setTag(this);

    this.teacherUid = teacherId;
    this.liveCastCount = liveCount;

    // bindListeners must run after initViews, which finds liveCastContainer.
    initViews();
    bindListeners();
  }

  private void initViews() {
    enterButton = rootView.findViewById(R.id.O3);

    GridView gridView = rootView.findViewById(R.id.z);
    countText = rootView.findViewById(R.id.a2);
    liveCastContainer = rootView.findViewById(R.id.b2);

    LiveCastService service = (LiveCastService)
        ARouter.getInstance().build("/livecast/service/live").navigation();

    // When the service cannot be found, liveCastList stays null and no live casts load.
    if (service != null) {
      liveCastList = service.getRecommendLiveCast(context, gridView, teacherUid, 2, loaded -> onLiveCastLoaded(loaded));
    }
  }

  private Unit onLiveCastLoaded(Boolean loaded) {
    if (loaded) {
      enterButton.setVisibility(View.VISIBLE);
      refreshCountText();
    } else {
      enterButton.setVisibility(View.GONE);
    }
    return null;
  }

  private void onEnterLiveClick(View v) {
    ARouter.getInstance().build("/livecast/directbroadcasting/teacher")
        .withLong("uid", teacherUid)
        .withBoolean("start_from_profile", true)
        .navigation();
  }

  private void bindListeners() {
    liveCastContainer.setOnClickListener(v -> onEnterLiveClick(v));
  }

  /**
   * A positive count refreshes liveCastList if it exists; zero or less hides the enter button
   * without reloading.
   */
  private void updateLiveCount(int comingLiveCount) {
    liveCount = comingLiveCount;
    if (comingLiveCount > 0) {
      if (liveCastList != null) {
        liveCastList.refresh();
      }
    } else {
      enterButton.setVisibility(View.GONE);
    }
  }

  private void refreshCountText() {
    // liveCastCount holds the constructor's count until updateProfile replaces it with the new
    // count.
    countText.setText(context.getString(R.string.o1, liveCastCount));
  }

  public View getRootView() {
    return rootView;
  }

  /**
   * The uid is stored before the reload, so later clicks on the container open the new teacher's
   * broadcast.
   */
  public void updateProfile(long teacherId, int count) {
    this.teacherUid = teacherId;
    this.liveCastCount = count;

    updateLiveCount(count);
  }
}
