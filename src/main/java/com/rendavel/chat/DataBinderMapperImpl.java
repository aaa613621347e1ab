/*
 * Maps Android layout resource ids to generated data-binding classes for this module's 19 layouts,
 * and maps binding tags and BR ids back to names. A layout id is first turned into a local number
 * from 1 to 19 through INTERNAL_LAYOUT_ID_LOOKUP, and that number picks a switch case. The case
 * checks the root view's tag against one expected string before it constructs the binding.
 * getLayoutId goes the other way, from tag to resource id, through InnerLayoutIdLookup, and
 * convertBrIdToString reads InnerBrLookup. collectDependencies returns six further mappers for the
 * data-binding framework to consult as well.
 */
package com.rendavel.chat;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rendavel.chat.databinding.ActivityAtMemberListBindingImpl;
import com.rendavel.chat.databinding.ActivityChatInfosBindingImpl;
import com.rendavel.chat.databinding.ActivityClassRoomChatBindingImpl;
import com.rendavel.chat.databinding.ActivityCreatedGroupBindingImpl;
import com.rendavel.chat.databinding.ActivityGroupApplyBindingImpl;
import com.rendavel.chat.databinding.ActivityGroupApplyMessageBindingImpl;
import com.rendavel.chat.databinding.ActivityGroupCreateBindingImpl;
import com.rendavel.chat.databinding.ActivityGroupDiscoverBindingImpl;
import com.rendavel.chat.databinding.ActivityGroupInfoBindingImpl;
import com.rendavel.chat.databinding.ActivityGroupModifyNameBindingImpl;
import com.rendavel.chat.databinding.ActivityGroupModifySignBindingImpl;
import com.rendavel.chat.databinding.ActivityMessageBindingImpl;
import com.rendavel.chat.databinding.ActivityMyGroupsBindingImpl;
import com.rendavel.chat.databinding.ActivityRendaVelShareBindingImpl;
import com.rendavel.chat.databinding.ActivitySearchUserInfoBindingImpl;
import com.rendavel.chat.databinding.ChatActivityChatBindingImpl;
import com.rendavel.chat.databinding.ChatMessageViewItemComposeBindingImpl;
import com.rendavel.chat.databinding.FragmentGroupChatBindingImpl;
import com.rendavel.chat.databinding.FragmentMessageBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 and run without gaps to 19. 0 is left free because SparseIntArray.get
   * returns 0 for a missing key, and getDataBinder reads 0 as an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYATMEMBERLIST = 1;

  private static final int LAYOUT_ACTIVITYCHATINFOS = 2;

  private static final int LAYOUT_ACTIVITYCLASSROOMCHAT = 3;

  private static final int LAYOUT_ACTIVITYCREATEDGROUP = 4;

  private static final int LAYOUT_ACTIVITYGROUPAPPLY = 5;

  private static final int LAYOUT_ACTIVITYGROUPAPPLYMESSAGE = 6;

  private static final int LAYOUT_ACTIVITYGROUPCREATE = 7;

  private static final int LAYOUT_ACTIVITYGROUPDISCOVER = 8;

  private static final int LAYOUT_ACTIVITYGROUPINFO = 9;

  private static final int LAYOUT_ACTIVITYGROUPMODIFYNAME = 10;

  private static final int LAYOUT_ACTIVITYGROUPMODIFYSIGN = 11;

  private static final int LAYOUT_ACTIVITYMESSAGE = 12;

  private static final int LAYOUT_ACTIVITYMYGROUPS = 13;

  private static final int LAYOUT_CHATACTIVITYCHAT = 14;

  private static final int LAYOUT_CHATMESSAGEVIEWITEMCOMPOSE = 15;

  private static final int LAYOUT_FRAGMENTGROUPCHAT = 16;

  private static final int LAYOUT_FRAGMENTMESSAGE = 17;

  private static final int LAYOUT_ACTIVITYSEARCHUSERINFO = 18;

  private static final int LAYOUT_ACTIVITYRENDAVELSHARE = 19;

  /**
   * Holds exactly the 19 layouts below. A layout added without an entry here makes getDataBinder
   * return null for it, even if a case exists.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(19);

  static {
    // Each put links an R.layout id to its local number. The same R.layout ids appear again in
    // InnerLayoutIdLookup, so the two tables must be edited together or getDataBinder and
    // getLayoutId will disagree.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_at_member_list, LAYOUT_ACTIVITYATMEMBERLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_chat_infos, LAYOUT_ACTIVITYCHATINFOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_class_room_chat, LAYOUT_ACTIVITYCLASSROOMCHAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_created_group, LAYOUT_ACTIVITYCREATEDGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_group_apply, LAYOUT_ACTIVITYGROUPAPPLY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_group_apply_message, LAYOUT_ACTIVITYGROUPAPPLYMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_group_create, LAYOUT_ACTIVITYGROUPCREATE);
    // R.layout.h is paired with the group-discover number, and the switch expects the tag
    // layout/activity_group_discover_0 for it. A view inflated from R.layout.h must therefore
    // carry that tag or binding throws.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.h, LAYOUT_ACTIVITYGROUPDISCOVER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_group_info, LAYOUT_ACTIVITYGROUPINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.k, LAYOUT_ACTIVITYGROUPMODIFYNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.l, LAYOUT_ACTIVITYGROUPMODIFYSIGN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.m, LAYOUT_ACTIVITYMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.n, LAYOUT_ACTIVITYMYGROUPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.o, LAYOUT_CHATACTIVITYCHAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.chat_message_view_item_compose, LAYOUT_CHATMESSAGEVIEWITEMCOMPOSE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_group_chat, LAYOUT_FRAGMENTGROUPCHAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.E, LAYOUT_FRAGMENTMESSAGE);
    // For the last two entries the switch expects the tags layout/com_rendavel_chat__a_0 and
    // layout/com_rendavel_chat__b_0, which do not follow the binding class names. A view tagged
    // after the class name would be rejected.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.a, LAYOUT_ACTIVITYSEARCHUSERINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.b, LAYOUT_ACTIVITYRENDAVELSHARE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.activity_chat_infos maps to 2, which takes the LAYOUT_ACTIVITYCHATINFOS
    // case. An id not in the table maps to 0 and goes straight to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only known layouts reach the tag check. For them a null tag throws a RuntimeException
      // instead of yielding null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares one exact literal, including the _0 suffix, by calling equals on the
      // literal. A tag that is not a String, or that differs, fails the match and reaches an
      // IllegalArgumentException whose message includes the received tag.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYATMEMBERLIST: {
          if ("layout/activity_at_member_list_0".equals(tag)) {
            return new ActivityAtMemberListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_at_member_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHATINFOS: {
          if ("layout/activity_chat_infos_0".equals(tag)) {
            return new ActivityChatInfosBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_chat_infos is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCLASSROOMCHAT: {
          if ("layout/activity_class_room_chat_0".equals(tag)) {
            return new ActivityClassRoomChatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_class_room_chat is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCREATEDGROUP: {
          if ("layout/activity_created_group_0".equals(tag)) {
            return new ActivityCreatedGroupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_created_group is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGROUPAPPLY: {
          if ("layout/activity_group_apply_0".equals(tag)) {
            return new ActivityGroupApplyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_group_apply is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGROUPAPPLYMESSAGE: {
          if ("layout/activity_group_apply_message_0".equals(tag)) {
            return new ActivityGroupApplyMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_group_apply_message is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGROUPCREATE: {
          if ("layout/activity_group_create_0".equals(tag)) {
            return new ActivityGroupCreateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_group_create is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGROUPDISCOVER: {
          if ("layout/activity_group_discover_0".equals(tag)) {
            return new ActivityGroupDiscoverBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_group_discover is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGROUPINFO: {
          if ("layout/activity_group_info_0".equals(tag)) {
            return new ActivityGroupInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_group_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGROUPMODIFYNAME: {
          if ("layout/activity_group_modify_name_0".equals(tag)) {
            return new ActivityGroupModifyNameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_group_modify_name is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGROUPMODIFYSIGN: {
          if ("layout/activity_group_modify_sign_0".equals(tag)) {
            return new ActivityGroupModifySignBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_group_modify_sign is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMESSAGE: {
          if ("layout/activity_message_0".equals(tag)) {
            return new ActivityMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_message is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMYGROUPS: {
          if ("layout/activity_my_groups_0".equals(tag)) {
            return new ActivityMyGroupsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_my_groups is invalid. Received: " + tag);
        }
        case  LAYOUT_CHATACTIVITYCHAT: {
          if ("layout/chat_activity_chat_0".equals(tag)) {
            return new ChatActivityChatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for chat_activity_chat is invalid. Received: " + tag);
        }
        case  LAYOUT_CHATMESSAGEVIEWITEMCOMPOSE: {
          if ("layout/chat_message_view_item_compose_0".equals(tag)) {
            return new ChatMessageViewItemComposeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for chat_message_view_item_compose is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGROUPCHAT: {
          if ("layout/fragment_group_chat_0".equals(tag)) {
            return new FragmentGroupChatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_group_chat is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMESSAGE: {
          if ("layout/fragment_message_0".equals(tag)) {
            return new FragmentMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_message is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSEARCHUSERINFO: {
          if ("layout/com_rendavel_chat__a_0".equals(tag)) {
            return new ActivitySearchUserInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_rendavel_chat__a is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYRENDAVELSHARE: {
          if ("layout/com_rendavel_chat__b_0".equals(tag)) {
            return new ActivityRendaVelShareBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_rendavel_chat__b is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not in INTERNAL_LAYOUT_ID_LOOKUP, because every known id
    // either returns a binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the other elements of the array are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so for a known layout with a tagged first view the method still
      // returns null. No binding is built here from a view array for this module's layouts.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 without reading the map.
    if (tag == null) {
      return 0;
    }
    // Example: layout/activity_group_apply_0 yields R.layout.activity_group_apply. Any tag not
    // listed, including one without the _0 suffix, yields 0 through the null check below.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids 0 to 3 map to names. Any other id gives null, which is SparseArray's result for a
    // missing key.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 6 equals the number of mappers added. Each call creates a new instance of
    // every mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(6);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new cn.obvalia.picture.DataBinderMapperImpl());
    result.add(new com.rendavel.profile.DataBinderMapperImpl());
    result.add(new com.obvalia.compose.DataBinderMapperImpl());
    result.add(new com.obvalia.course.DataBinderMapperImpl());
    result.add(new com.obvalia.talk.baselogic.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class, which Java initializes only when sKeys is first read, on the first
   * convertBrIdToString call, not when the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      // Id 0 is _all, the data-binding entry that stands for all properties; ids 1 to 3 are named
      // variables.
      sKeys.put(0, "_all");
      sKeys.put(1, "fragment");
      sKeys.put(2, "info");
      sKeys.put(3, "presenter");
    }
  }

  /**
   * Another lazily initialized holder, built on the first getLayoutId call with a non-null tag. It
   * is the reverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by tag string.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(19);

    static {
      // Keys must match the strings tested in getDataBinder exactly. Each value must be the same
      // R.layout id used in the static block above, or a tag could resolve to a layout that
      // getDataBinder rejects.
      sKeys.put("layout/activity_at_member_list_0", R.layout.activity_at_member_list);
      sKeys.put("layout/activity_chat_infos_0", R.layout.activity_chat_infos);
      sKeys.put("layout/activity_class_room_chat_0", R.layout.activity_class_room_chat);
      sKeys.put("layout/activity_created_group_0", R.layout.activity_created_group);
      sKeys.put("layout/activity_group_apply_0", R.layout.activity_group_apply);
      sKeys.put("layout/activity_group_apply_message_0", R.layout.activity_group_apply_message);
      sKeys.put("layout/activity_group_create_0", R.layout.activity_group_create);
      sKeys.put("layout/activity_group_discover_0", R.layout.h);
      sKeys.put("layout/activity_group_info_0", R.layout.activity_group_info);
      sKeys.put("layout/activity_group_modify_name_0", R.layout.k);
      sKeys.put("layout/activity_group_modify_sign_0", R.layout.l);
      sKeys.put("layout/activity_message_0", R.layout.m);
      sKeys.put("layout/activity_my_groups_0", R.layout.n);
      sKeys.put("layout/chat_activity_chat_0", R.layout.o);
      sKeys.put("layout/chat_message_view_item_compose_0", R.layout.chat_message_view_item_compose);
      sKeys.put("layout/fragment_group_chat_0", R.layout.fragment_group_chat);
      sKeys.put("layout/fragment_message_0", R.layout.E);
      sKeys.put("layout/com_rendavel_chat__a_0", R.layout.a);
      sKeys.put("layout/com_rendavel_chat__b_0", R.layout.b);
    }
  }
}
