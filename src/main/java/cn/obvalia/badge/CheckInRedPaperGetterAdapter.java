/*
 * Fills rows of a list of red-paper claim records: the claimant's avatar and name, the claim time,
 * the formatted amount and a best tag. Rows are recycled with a ViewHolder kept in the view tag.
 * Every bind resets each field, so a reused row keeps nothing from an earlier record.
 */
package cn.obvalia.badge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter;
import cn.obvalia.badge.model.CheckInRedPaperGetter;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.TimeUtil;

public class CheckInRedPaperGetterAdapter extends BaseListAdapter<CheckInRedPaperGetter> {

    public CheckInRedPaperGetterAdapter(Context context, BaseList dataList) {
        super(context, dataList);
    }

    private static class ViewHolder {
        public ImageView avatar;
        public TextView nameText;
        public TextView rewardText;
        public TextView bestTag;
        public TextView timeText;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_check_in_red_paper_getter, null);
            viewHolder.avatar = convertView.findViewById(R.id.iv_getter_avatar);
            viewHolder.nameText = convertView.findViewById(R.id.tv_getter_name);
            viewHolder.rewardText = convertView.findViewById(R.id.tv_reward);
            viewHolder.bestTag = convertView.findViewById(R.id.tv_best);
            viewHolder.timeText = convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        CheckInRedPaperGetter item = (CheckInRedPaperGetter) getItem(position);
        MemberInfo user = item.getMUser();
        // A record without a user falls back to the default avatar and an empty name, which also
        // clears a recycled row.
        if (user != null) {
            ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(user.getAvatarUrl(), viewHolder.avatar,
                    R.mipmap.default_avatar);
            viewHolder.nameText.setText(user.showName());
        } else {
            viewHolder.avatar.setImageResource(R.mipmap.default_avatar);
            viewHolder.nameText.setText("");
        }

        // The stored creation time is multiplied by 1000 before formatting, so 1,600,000,000
        // becomes 1,600,000,000,000.
        viewHolder.timeText.setText(TimeUtil.formatTime(item.getMCreateTime() * 1000));
        viewHolder.rewardText.setText(mContext.getString(R.string.red_paper_amount_format, FormatUtils.formatMoney(item.getMAmount())));
        // Only the value 1 marks the best claim; any other value hides the tag.
        if (item.getMIsBest() == 1) {
            viewHolder.bestTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bestTag.setVisibility(View.GONE);
        }
        return convertView;
    }
}
