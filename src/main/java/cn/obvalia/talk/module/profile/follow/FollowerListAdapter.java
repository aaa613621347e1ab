/*
 * Draws follower rows for the shared list adapter base, which takes its items from the follower
 * request. Each row's avatar and name views are looked up once, when the row is inflated, and kept
 * in a holder on the row's tag. Rebinding a reused row then only sets the image and text.
 */
package cn.obvalia.talk.module.profile.follow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter;
import cn.obvalia.talk.R;
import cn.obvalia.talk.module.profile.follow.model.FollowerListRequest;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.image.imageloader.ImageLoadUtil;

/**
 * The rows of the followers list: each follower's avatar and name.
 */
public class FollowerListAdapter extends BaseListAdapter<MemberInfo> {

    public FollowerListAdapter(Context context, FollowerListRequest list) {
        super(context, list);
    }

    /**
     * Caches one row's two views and is stored as that row's tag.
     */
    private static class ViewHolder {
        private ImageView avatar;
        private TextView name;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.talk_follower_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.avatar = view.findViewById(R.id.follower_avatar);
            holder.name = view.findViewById(R.id.follower_name);
            view.setTag(holder);
        }
        // Every row inflated here gets its holder, so a reused row is read back without another
        // lookup.
        ViewHolder holder = (ViewHolder) view.getTag();
        MemberInfo member = (MemberInfo) getItem(position);
        ImageLoadUtil.INSTANCE.getInstance().displayImage(member.getAvatar(), holder.avatar);
        holder.name.setText(member.getName());
        return view;
    }
}
