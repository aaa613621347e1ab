/*
 * The list comes straight from the manager. refresh swaps in the list the manager returns and
 * redraws, and nothing else changes the rows. The constructor calls refresh, so the adapter shows
 * the store's requests from the start.
 */
package cn.obvalia.talk.module.message.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obvalia.talk.R;
import cn.weldalor.im.chat.group.GroupApplyMessage;
import cn.weldalor.im.chat.group.GroupApplyMessageManager;

import com.obvalia.image.imageloader.ImageLoadUtil;

import java.util.ArrayList;

/**
 * The rows of the group join requests the apply store holds, newest first: the applicant's avatar and name and
 * the group asked for. refresh() reads the store again.
 */
public class GroupApplyAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Replaced whole on each refresh; the empty list is seen only until the constructor's refresh
     * runs.
     */
    private ArrayList<GroupApplyMessage> messages = new ArrayList<>();

    public GroupApplyAdapter(Context context) {
        this.context = context;
        refresh();
    }

    @SuppressWarnings("unchecked")
    public void refresh() {
        // The returned list must not be null, because getCount reads its size.
        messages = GroupApplyMessageManager.getInstance().getMessageList();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public GroupApplyMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the request's ask id, so an id follows the request rather than its
        // position.
        return getItem(position).getAskId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its views, and the avatar, name and group are all set again below.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.talk_group_apply_item, parent, false);
        }
        GroupApplyMessage message = getItem(position);
        // Each message must carry both a user and a group, since both are read without checks.
        ImageLoadUtil.INSTANCE.getInstance().displayImage(message.getUser().getAvatar(),
                (ImageView) view.findViewById(R.id.group_apply_avatar));
        ((TextView) view.findViewById(R.id.group_apply_name)).setText(message.getUser().getName());
        ((TextView) view.findViewById(R.id.group_apply_group)).setText(message.getGroup().getName());
        return view;
    }
}
