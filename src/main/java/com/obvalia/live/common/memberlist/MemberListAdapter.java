/*
 * Renders room members as rows with an avatar, name and badge, and routes taps on a row. Viewers
 * who do not own the room open the member's profile, while the owner gets a sheet to view the
 * profile or to add or remove the assistant role. Assistant state lives in the assistants list of
 * ids; after a successful MemberOperation.setAssistant call the id is added or removed and
 * notifyDataSetChanged re-renders badges and menus. Adding goes through a confirmation dialog
 * first, while removal is sent at once.
 */
package com.obvalia.live.common.memberlist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter2;
import cn.cydevex.ui.widget.XCEditSheet;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.live.common.model.RoomInfo;
import com.obvalia.livebroadcast.R;
import com.obvalia.log.Param;
import com.obvalia.network.HttpTask;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.dialog.SDAlertDlg;

import java.util.ArrayList;

/**
 * 房间成员列表适配器
 */
public class MemberListAdapter extends BaseListAdapter2<MemberListAdapter.ViewHolder, MemberInfo> {

    /**
     * 菜单项：设为助手
     */
    private final int kindOne = 1;
    /**
     * 菜单项：取消助手
     */
    private final int kindTwo = 2;
    /**
     * 菜单项：查看资料
     */
    private final int kindThree = 3;

    private final LayoutInflater inflater;
    private final RoomInfo roomInfo;
    /**
     * Not final because the first successful add creates the list when none was passed in.
     */
    private ArrayList assistants;
    /**
     * Fixed at construction by comparing the room owner with the current user; it decides which
     * tap handler each row gets.
     */
    private final boolean isOwner;

    MemberListAdapter(Context context, BaseList<MemberInfo> list, RoomInfo roomInfo, ArrayList assistants) {
        super(context, list);
        this.roomInfo = roomInfo;
        this.inflater = LayoutInflater.from(this.mContext);
        this.assistants = assistants;
        this.isOwner = roomInfo.getOwnerId() == AccountImpl.getImpl().getUserId();
    }



    /**
     * =============== 设为助手 ===============
     */
    /**
     * 二次确认是否需要把用户设置成助手
     */
    private void confirmRemove(Activity activity, MemberInfo member) {
        // The dialog text is formatted with the member's display name, and its result goes to
        // onAddConfirmed, which acts only on a confirm.
        SDAlertDlg.show(
                activity.getString(R.string.b, member.showName()),
                activity,
                new SDAlertDlg.OnSDAlertDlgResult() {
                    public void onClick(boolean confirm) {
                        MemberListAdapter.this.onAddConfirmed(activity, member, confirm);
                    }
                });
    }
    /**
     * 设置助手结果
     */
    private void onAddAssistantResult(MemberInfo member, Activity activity, HttpTask httpTask) {
        if (httpTask.result.success) {
            // The list is created lazily so a room that started with no assistants can still
            // record the first one.
            if (this.assistants == null) {
                this.assistants = new ArrayList();
            }

            this.assistants.add(member.getId());
            // Re-rendering makes this row show the assistant badge and makes its next tap offer
            // the removal menu.
            this.notifyDataSetChanged();
            UMAnalyticsHelper.reportEvent(activity, "tab_live_cast_anchor", "成功设为小助手");
        } else {
            // On failure the server's error message is shown and the list is left unchanged.
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(httpTask.result.errorMessage());
        }
    }
    /**
     * 是否确认把用户设为助手
     */
    private void onAddConfirmed(Activity activity, MemberInfo member, boolean confirmed) {
        if (confirmed) {
            // true asks the server to grant the assistant role.
            MemberOperation.setAssistant(activity, this.roomInfo.getRoomId(),
                    member.getId(), true,
                    new HttpTask.Listener() {
                        public void onTaskFinish(HttpTask httpTask) {
                            MemberListAdapter.this.onAddAssistantResult(member, activity, httpTask);
                        }
                    });
        }

    }






    /**
     * =============== 取消助手 ===============
     */
    private void onRemoveAssistantResult(MemberInfo member, HttpTask httpTask) {
        if (httpTask.result.success) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.h);
            // The list is non-null here because removal is offered only when isAssistant found the
            // id.
            this.assistants.remove(member.getId());
            this.notifyDataSetChanged();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(httpTask.result.errorMessage());
        }

    }
    /**
     * 取消用户的助手身份
     */
    private void removeAssistant(Activity activity, MemberInfo member) {
        // false asks the server to revoke the role, with no confirmation step.
        MemberOperation.setAssistant(activity, this.roomInfo.getRoomId(),
                member.getId(), false,
                new HttpTask.Listener() {
                    public void onTaskFinish(HttpTask httpTask) {
                        MemberListAdapter.this.onRemoveAssistantResult(member, httpTask);
                    }
                });
    }





    /**
     * =============== 非房主点击 ===============
     */
    /**
     * 非房主点击用户
     * @param member 用户信息
     */
    private void openProfileFromClick(MemberInfo member, View view) {
        // The view argument is unused; mContext must be an Activity for this cast to succeed.
        openUserProfile((Activity)this.mContext, member);
    }




    /**
     * =============== 公用方法 ===============
     */

    /**
     * 打开用户的个人profile
     */
    private void openUserProfile(Activity activity, MemberInfo member) {
        Param param = new Param();
        // Role type 2 maps to profile type 2, and any other role maps to 1; for example roleType 0
        // gives type 1.
        param.put("type", member.roleType() != 2 ? 1 : 2);
        param.put("id", member.getId());
        RouterConstants.INSTANCE.openUrl((Activity)this.mContext, "/user/:type/:id", param);
    }
    /**
     * 是否是小助手
     * @return true为小助手
     */
    private boolean isAssistant(long uid) {
        // A null list means there are no assistants yet.
        return this.assistants != null && this.assistants.contains(uid);
    }






    /**
     * =============== 房主点击成员后弹出菜单 ===============
     */
    private void onItemClick(MemberInfo member, Activity activity, View view) {
        ArrayList items = new ArrayList();
        String text;
        // The assistant check comes first, so an id that is both the owner's and in the list gets
        // the assistant menu.
        if (isAssistant(member.getId())) {
            text = activity.getString(R.string.v0);
            items.add(new XCEditSheet.Item(kindThree, text));
            text = activity.getString(R.string.g);
            items.add(new XCEditSheet.Item(kindTwo, text));
            XCEditSheet.show(activity, null, items, new XCEditSheet.OnEditItemSelectedListener() {
                public void onEditItemSelected(int signal) {
                    MemberListAdapter.this.onAssistantMenuSelected(activity, member, signal);
                }
            });
        } else if (this.roomInfo.getOwnerId() == member.getId()) {
            //点击的是自己
            openUserProfile(activity,member);
        } else {
            text = activity.getString(R.string.v0);
            items.add(new XCEditSheet.Item(kindThree, text));
            text = activity.getString(R.string.a);
            items.add(new XCEditSheet.Item(kindOne, text));
            XCEditSheet.show(activity, null, items, new XCEditSheet.OnEditItemSelectedListener() {
                public void onEditItemSelected(int signal) {
                    MemberListAdapter.this.onOwnerMenuSelected(activity, member, signal);
                }
            });
        }

    }

    private void onOwnerMenuSelected(Activity activity, MemberInfo member, int cmd) {
        // The signal is the chosen item's kind: 1 leads to the add confirmation and 3 opens the
        // profile; 2 is not offered in this sheet and is ignored.
        switch(cmd) {
            case 1:
                confirmRemove(activity, member);
                break;
            case 2:
            default:
                break;
            case 3:
                openUserProfile(activity, member);
        }

    }

    private void onAssistantMenuSelected(Activity activity, MemberInfo member, int cmd) {
        // Here 2 removes the role and 3 opens the profile; 1 is not offered in this sheet and is
        // ignored.
        switch(cmd) {
            case 1:
                break;
            case 2:
                removeAssistant(activity, member);
                break;
            case 3:
                openUserProfile(activity, member);
        }

    }




    /**
     * 给用户设置点击事件
     */
    private void bindClickListener(View area, MemberInfo member) {
        // The activity comes from the row view's own context and is captured for the menu
        // callbacks.
        final Activity activity = (Activity)area.getContext();
        area.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MemberListAdapter.this.onItemClick(member, activity, v);
            }
        });
    }
    @Override
    protected View getItemView(int itemIndex, ViewGroup parent) {
        // Inflates a fresh row and caches its subviews in a holder stored as the view's tag.
        MemberListAdapter.ViewHolder holder = new MemberListAdapter.ViewHolder();
        View convertView = this.inflater.inflate(R.layout.s, parent, false);
        holder.avatar = convertView.findViewById(R.id.c0);
        holder.nameText = convertView.findViewById(R.id.J0);
        holder.badge = convertView.findViewById(R.id.z);
        holder.clickArea = convertView.findViewById(R.id.k0);
        holder.divider = convertView.findViewById(R.id.H1);
        convertView.setTag(holder);
        // Rows are full width and 65dp tall.
        AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidPlatformUtil.dpToPx(65, this.mContext));
        convertView.setLayoutParams(lParams);
        return convertView;
    }
    @Override
    protected void onBindViewHolder(int itemIndex, MemberListAdapter.ViewHolder viewHolder) {
        if (viewHolder != null) {
            MemberInfo member = (MemberInfo)this.mList.itemAt(itemIndex);
            ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(member.getAvatarUrl(), viewHolder.avatar, R.drawable.d);
            viewHolder.nameText.setText(member.showName());

            // 底部分割线
            if (itemIndex == mList.itemCount() - 1) {
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.GONE);
            }

            //设置角标
            if (member.getId() == this.roomInfo.getOwnerId()) {
                viewHolder.badge.setVisibility(View.VISIBLE);
                viewHolder.badge.setImageResource(R.mipmap.g);
            } else if (this.isAssistant(member.getId())) {
                viewHolder.badge.setVisibility(View.VISIBLE);
                viewHolder.badge.setImageResource(R.drawable.m);
            } else {
                viewHolder.badge.setVisibility(View.GONE);
            }

            // The listener is rebound on every bind so it captures the member now shown in this
            // row.
            if (isOwner) {
                bindClickListener(viewHolder.clickArea, member);
            } else {
                viewHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfileFromClick(member, v);
                    }
                });
            }
        }
    }

    class ViewHolder {
        public ImageView avatar;
        public TextView nameText;
        ImageView badge;
        public View clickArea;
        public View divider;
    }
}
