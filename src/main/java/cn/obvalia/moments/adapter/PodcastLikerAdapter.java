/*
 * Adapter for the liker avatar grid in the podcast header. Each PodcastLike item becomes a
 * circular avatar, found by user ID through MemberInfoManager. Tapping the avatar opens that
 * member's profile through the routed ProfileService.
 */
package cn.obvalia.moments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.cydevex.ui.BaseListAdapter;
import cn.weldalor.im.chat.utils.MemberInfoManager;
import cn.obvalia.moments.R;
import cn.obvalia.moments.model.PodcastLike;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.data.list.BaseList;

public class PodcastLikerAdapter extends BaseListAdapter<PodcastLike> {
    public PodcastLikerAdapter(Context context, BaseList baseList) {
        super(context, baseList);
    }

    /**
     * Kept in the item view's tag so recycled views skip findViewById.
     */
    private static class ViewHolder {
        private ImageView avatar;
    }

    private void openProfile(MemberInfo member, View view) {
        ProfileService service = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
        service.openProfile(mContext, member);
    }

    @Override
    protected View getItemView(int index, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;
        // Only new views are inflated and tagged. Recycled views reuse the holder that is read
        // back from the tag below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.D, null);
            viewHolder.avatar = view.findViewById(R.id.A);
            view.setTag(viewHolder);
        }
        PodcastLike item = (PodcastLike) getItem(index);
        viewHolder = (ViewHolder) view.getTag();
        // If no member info is found for the user ID, the placeholder avatar shows and taps do
        // nothing.
        MemberInfo memberInfo = MemberInfoManager.getInstance().getMemberInfo(item.getUserId());

        if (null != memberInfo) {
            ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(memberInfo.avatarUrl(), viewHolder.avatar, R.mipmap.a);
            viewHolder.avatar.setOnClickListener(view1 -> {
                openProfile(memberInfo, view1);
            });
        } else {
            viewHolder.avatar.setImageResource(R.mipmap.a);
            // Clearing the listener keeps a recycled view from opening the profile of the member
            // it showed before.
            viewHolder.avatar.setOnClickListener(null);
        }
        return view;
    }
}
