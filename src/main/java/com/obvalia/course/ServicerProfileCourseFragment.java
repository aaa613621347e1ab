/*
 * Shows a servicer's courses on the profile page: a live-cast header from
 * ServicerProfileCourseHeaderHolder, a QueryListView2 of CourseList entries, a spacer footer, and
 * an empty view whose text opens a chat asking the servicer for new lessons. The profile comes
 * from the arguments set by newInstance and is read in onCreate, which also builds the CourseList.
 * onCreateView finds the views, and onActivityCreated builds the header and adapter and starts the
 * first refresh. onListUpdate shows the empty view while the list has no items.
 */
package com.obvalia.course;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.cydevex.ui.widget.queryview.QueryListView2;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.data.ChatMessageType;

import com.rendavel.profile.domain.ServicerProfile;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.course.create.LessonAdapter;
import com.obvalia.course.list.CourseList;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.storage.AppKeyValueStore;

import de.greenrobot.event.EventBus;

public class ServicerProfileCourseFragment extends Fragment implements BaseList.OnListUpdateListener {

  private QueryListView2 listView;
  private CourseList courseList;

  private TextView emptyView;
  private ServicerProfile profile;
  private ServicerProfileCourseHeaderHolder headerHolder;

  /**
   * A blank view 48 dp high, added as the list footer to leave space below the last course.
   */
  private View footerView() {
    View v = new View(getActivity());
    v.setLayoutParams(new AbsListView.LayoutParams(
        android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
        AndroidPlatformUtil.dpToPx(48.0F, getActivity())));
    return v;
  }

  private void sendRemindMessage(View v) {
    UMAnalyticsHelper.onEvent(getActivity(),
        "teacher_profile", "提醒发课程点击");

    // The message is English text with the profile's name filled in, sent as text share content.
    String msg = String.format(
        "Hi, %s. I'd like to have lessons with you. Do you have any plan to " +
            "create new lessons?", profile.getName());

      // The chat page gets the chat for this servicer, confirm set to false, the message as share
      // content and FLAG_ACTIVITY_NEW_TASK; openUrl is called with a null context.
      Param param = new Param();
      param.put("chat_info",
              ChatManager.instance().getChatInfoWithMember(profile));
      param.put("confirm", false);
      param.put("share_content",
              new RendaVelShareContent(ChatMessageType.kText, msg));
      param.put("flags", Intent.FLAG_ACTIVITY_NEW_TASK);
      RouterConstants.INSTANCE.openUrl(
        null,
          "/message/activity/chat", param);

  }
  public static ServicerProfileCourseFragment newInstance(ServicerProfile profile) {
    ServicerProfileCourseFragment fragment = new ServicerProfileCourseFragment();
    Bundle args = new Bundle();
    args.putSerializable("profile", profile);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // This relies on onCreate having set profile and courseList, and on onCreateView having found
    // listView and emptyView.
    headerHolder = new ServicerProfileCourseHeaderHolder(getActivity(),
            profile.getUid(), profile.getLiveCastCount());
    // The channel comes from a stored int and falls back to kServicerProfile's value when nothing
    // was saved.
    Channel channel = Channel.fromValue(AppKeyValueStore.getInt(
        "server_profile_course_channel",
        Channel.kServicerProfile.value()));
    LessonAdapter lessonAdapter = new LessonAdapter(getActivity(),
        courseList, channel, false);
    lessonAdapter.setServicerProfile(profile);
    // The header and footer are added before init attaches the adapter.
    listView.getRefreshableView().addHeaderView(headerHolder.getRootView());
    listView.getRefreshableView().addFooterView(footerView());
    listView.init(courseList, lessonAdapter);
    listView.refresh();

    String ask = getString(R.string.b3);
    // LinkMovementMethod is needed for the clickable span to receive taps; the span covers the
    // whole string, from 0 to its length.
    emptyView.setMovementMethod(LinkMovementMethod.getInstance());
    emptyView.setText(SpanUtils.setClickableColorSpan(
        0,
        ask.length(),
        ask,
        getResources().getColor(R.color.n),
        false,
        v -> {
          sendRemindMessage(v);
        }));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      profile = (ServicerProfile) getArguments().getSerializable("profile");
    }
    // The fragment must be created through newInstance: without arguments, profile is still null
    // when getUid is called here.
    courseList = new CourseList(profile.getUid());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.E0, container, false);
    listView = v.findViewById(R.id.F);
    emptyView = v.findViewById(R.id.s2);
    // Registered with each new view, as onDestroyView removes it with the old one.
    courseList.registerOnListUpdateListener(this);
    return v;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
    // Removes the listener registered in onCreateView.
    courseList.unregisterOnListUpdateListener(this);
  }

  @Override
  public void onListUpdate() {
    if (courseList.itemCount() < 1) {
      emptyView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
    }
  }

  /**
   * Only the header is updated, and only after onActivityCreated has built it; earlier calls have
   * no effect.
   */
  public void setProfile(ServicerProfile profile) {
    if (headerHolder != null) {
      headerHolder.updateProfile(profile.getUid(), profile.getLiveCastCount());
    }
  }
}
