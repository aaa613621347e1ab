/*
 * Shows a live room's detail header above its comment list. Room info comes from the fragment
 * arguments, or earlier from updateRoomInfo if the host delivered it before onActivityCreated.
 * Tapping a comment or the comment entry view posts start-comment events on EventBus.
 * Long-pressing one of your own comments posts a delete event. addComment and removeComment keep
 * the list, the room's comment count and the header in step. The fragment listens to FollowManager
 * from onActivityCreated to onDestroy and refreshes the header's follow state for this room's
 * owner.
 */
package com.obvalia.live.common.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.cydevex.ui.widget.queryview.QueryListView;

import com.rendavel.profile.domain.FollowManager;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.comment.Comment;
import com.obvalia.baselogic.comment.CommentAdapter;
import cn.obvalia.talk.module.topic.model.CommentList;
import com.obvalia.live.common.model.LivecastEventType;
import com.obvalia.live.common.model.RoomInfo;
import com.obvalia.livebroadcast.R;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.utils.Event;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class DirectBroadcastingDetailFragment extends Fragment implements
    BaseList.OnListUpdateListener, View.OnClickListener, FollowManager.OnFollowChangedListener{
  private QueryListView commentListView;
  private CommentList commentList;
  private  DirectBroadcastingDetailFragmentHeaderHolder headerHolder;
  private RoomInfo roomInfo;
  private long roomId;
  protected Comment pendingComment;

  public static DirectBroadcastingDetailFragment newInstance(RoomInfo roomInfo, long roomId) {
    DirectBroadcastingDetailFragment fragment = new DirectBroadcastingDetailFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("room_info", roomInfo);
    // The id is stored as a serialized Long, which getLong in onActivityCreated reads back as a
    // long.
    bundle.putSerializable("room_id", roomId);

    fragment.setArguments(bundle);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.j, container, false);
    commentListView = view.findViewById(R.id.m);

    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Cleared on each activity creation so no comment state carries over from before.
    pendingComment = null;
    roomId = getArguments().getLong("room_id");
    // A room the page's reply handed over before the fragment was attached is kept.
    if (roomInfo == null) {
      roomInfo = (RoomInfo)getArguments().getSerializable("room_info");
    }

    // Registration here is undone in onDestroy; without that, FollowManager would keep calling
    // back into a dead fragment.
    FollowManager.getInstance().addListener(this);

    headerHolder = new DirectBroadcastingDetailFragmentHeaderHolder(getActivity(), roomInfo);

    View headerView = headerHolder.getCommentEntryView();

    // Uses getRoomId, which prefers the id inside roomInfo over the id from the arguments.
    commentList = new CommentList(getRoomId());
    commentList.registerOnListUpdateListener(this);

    commentListView.getRefreshableView().addHeaderView(headerHolder.getView());

    CommentAdapter adapter = new CommentAdapter(getActivity(), commentList);
    commentListView.init(commentList, adapter);
    commentList.refresh();

    headerView.setOnClickListener(this);
    commentListView.getRefreshableView().setOnItemClickListener(
        (parent, view, position, id) -> onCommentItemClick(parent, view, position, id));
    commentListView.getRefreshableView().setOnItemLongClickListener(
        (adapterView, view, pos, id) -> onCommentItemLongClick(adapterView, view, pos, id));
  }

  private void onCommentItemClick(AdapterView<?> adapterView, View view,
                          int position, long id) {
    // The first two list positions are not comments, so comment indexes are position - 2; position
    // 2 maps to comment 0.
    if (position < 2) {
      return;
    }

    Event event = new Event(LivecastEventType.kStartComment);
    event.setData(commentList.itemAt(position - 2));
    EventBus.getDefault().post(event);
  }

  private boolean onCommentItemLongClick(AdapterView<?> adapterView, View view,
                                         int position, long id) {
    if (position < 2) {
      return false;
    }

    // Only comments by the signed-in user can be deleted. The long press is still consumed (true)
    // for other users' comments.
    if (commentList.itemAt(position - 2).getUid() == AccountImpl.getImpl().getUserId()) {
      Event event = new Event(LivecastEventType.kDeleteComment);
      event.setData(commentList.itemAt(position - 2));
      EventBus.getDefault().post(event);
    }

    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (commentList != null) {
      commentList.unregisterOnListUpdateListener(this);
    }

    FollowManager.getInstance().removeListener(this);
  }

  @Override
  public void onFollowChanged(long ownerId, boolean isFollowed) {
    // Only follow changes for this room's owner refresh the header.
    if (roomInfo != null && roomInfo.getOwnerId() == ownerId && headerHolder != null) {
      headerHolder.refreshFollowState();
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Tapping the entry view posts the event with no attached comment, whereas tapping an item
    // attaches the tapped comment.
    if (R.id.h1 == id) {
      EventBus.getDefault().post(new Event(LivecastEventType.kStartComment));
    }
  }

  @Override
  public void onListUpdate() {

  }

  /**
   * Does nothing until onActivityCreated has created commentList. The room's counter changes only
   * when roomInfo is known.
   */
  public void addComment(Comment comment) {
    if (commentList != null) {
      commentList.addItem(comment);
      if (roomInfo != null) {
        roomInfo.increaseComment();
      }
      if (headerHolder != null) {
        headerHolder.setRoomInfo(roomInfo);
      }
    }
  }

  public void removeComment(Comment comment) {
    if (commentList != null) {
      commentList.removeItem(comment);
      if (roomInfo != null) {
        roomInfo.decreaseComment();
      }
      if (headerHolder != null) {
        headerHolder.setRoomInfo(roomInfo);
      }
    }
  }

  /**
   * roomInfo wins once it is set, so the comment list follows a room replaced through
   * updateRoomInfo.
   */
  protected long getRoomId() {
    if (roomInfo != null) {
      return roomInfo.getRoomId();
    }
    return roomId;
  }

  public void updateRoomInfo(RoomInfo roomInfo, HashMap<Long, MemberInfo> memberInfoList,
                             ArrayList<Long> fetchingList, boolean isLive) {
    // Stored even before the header exists, so onActivityCreated later keeps this room instead of
    // the one in the arguments.
    this.roomInfo = roomInfo;
    if (headerHolder != null) {
      headerHolder.setRoomInfo(roomInfo);
      headerHolder.setLive(isLive);
      // The member row is rebuilt only when both maps are non-empty; otherwise the current members
      // stay. Members are added in fetchingList order, and any id with no info is skipped.
      if (null != memberInfoList && !memberInfoList.isEmpty() &&
          null != fetchingList && !fetchingList.isEmpty()) {
        headerHolder.clearMembers();
        for (long id : fetchingList) {
          if (memberInfoList.containsKey(id)) {
            headerHolder.addMember(memberInfoList.get(id));
          }
        }
      }
    }
  }
}
