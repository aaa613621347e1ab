/*
 * Shows UserInfo search results in 65dp rows and opens the tapped user's profile through a
 * ProfileService found by its ARouter path, logging an analytics event first when a key is set.
 * After setSearchText stores a query, onBindViewHolder searches the introduction ignoring case,
 * trims long text so the match stays visible, and colours the matched span. getItemView inflates
 * the row, caches its views in a ViewHolder stored as the tag, and hides the flag once.
 * onBindViewHolder fills that holder on each bind.
 */
package com.obvalia.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.BaseListAdapter2;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.domain.UserInfo;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.utils.AndroidPlatformUtil;

/**
 * Lists UserInfo search results and highlights the search text in the introduction line. The subtitle
 * comes from getDurationHoursText.
 */
public class StudentSearchSignAdapter extends BaseListAdapter2 <StudentSearchSignAdapter.ViewHolder, UserInfo>{

    /**
     * Chosen by the caller. When true, only the last row shows its divider; otherwise every row
     * hides it.
     */
    private final boolean showLastDivider;
    /**
     * Query for matching and highlighting. Null or empty shows the whole introduction.
     */
    private String searchText;


    public StudentSearchSignAdapter(Context context, BaseList list, boolean showLastDivider) {
        super(context, list);
        this.showLastDivider = showLastDivider;
    }

    /**
     * The analytics event fires only when a key is set. A null service lookup means the tap opens
     * nothing.
     */
    private void openProfile(UserInfo userInfo, View view) {
        if (!TextUtils.isEmpty(mUMAnalyticsKey)) {
            UMAnalyticsHelper.onEvent(mContext, mUMAnalyticsKey, mUMAnalyticsTag);
        }
        ProfileService service = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
        if (service != null) {
            service.openProfile(mContext, userInfo);
        }
    }

    @Override
    protected void onBindViewHolder(int position, ViewHolder holder) {

        if (holder == null) {
            return;
        }

        UserInfo userInfo = getItem(position);

        // With no search text, the full introduction is shown with no highlight.
        if (TextUtils.isEmpty(searchText)) {
            holder.nameText.setText(userInfo.getIntroduction(mContext));
        } else {
            // Matching ignores case because both sides are upper-cased. index is -1 when there is
            // no match, which takes the untrimmed branch.
            int index = userInfo.getIntroduction(mContext).toUpperCase().indexOf(searchText.toUpperCase());
            String text;
            // cut off the head of long texts so the match stays visible
            if (index > 20) {
                // Keeps 20 characters before the match. For a match at index 25, text becomes
                // "..." plus the introduction from index 5, and the match then starts at index 23.
                text = "...";
                text += userInfo.getIntroduction(mContext).substring(index - 20);
            } else {
                text = userInfo.getIntroduction(mContext);
            }

            // The match is located again in the trimmed text because the prefix moved it. If there
            // is no match, the text is set without a span.
            if (text.toUpperCase().contains(searchText.toUpperCase())) {
                holder.nameText.setText(SpanUtils.setColorSpan(text.toUpperCase().indexOf(searchText.toUpperCase()), searchText.length(), text,
                        ResourcesUtils.getColor(mContext, R.color.search_highlight)));
            } else {
                holder.nameText.setText(text);
            }
        }

        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(userInfo.avatarUrl(), holder.avatar, R.mipmap.default_avatar);
        // Fills the student_search_subtitle format string with the duration-hours text on every
        // bind.
        holder.subtitleText.setText(mContext.getString(R.string.student_search_subtitle, userInfo.getDurationHoursText()));
        // Captures this bind's UserInfo, so a rebound view opens the user it currently shows.
        holder.itemClickView.setOnClickListener(v -> openProfile(userInfo, v));

        // Only the final position can show a divider, and only when showLastDivider is true.
        if (showLastDivider && position == getItemCount() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
    }

    @Override
    protected View getItemView(int position, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_sign, parent, false);
        holder.avatar = view.findViewById(R.id.img_avatar);
        holder.countryFlag = view.findViewById(R.id.img_flag);
        holder.nameText = view.findViewById(R.id.text_name);
        holder.subtitleText = view.findViewById(R.id.text_subtitle);
        holder.divider = view.findViewById(R.id.view_divider);
        holder.itemClickView = view.findViewById(R.id.item_container);
        view.setTag(holder);

        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidPlatformUtil.dpToPx(65.0F, mContext)));
        // The flag is hidden once here. onBindViewHolder never changes it, so these rows never
        // show a flag.
        holder.countryFlag.setVisibility(View.GONE);

        return view;
  }

    /**
     * Only stores the query. It takes effect when rows are next bound, because nothing here
     * refreshes the list.
     */
    public void setSearchText(String text) {
        searchText = text;
    }

    static class ViewHolder {
        public ImageView avatar;
        public ImageView countryFlag;
        public TextView nameText;
        public TextView subtitleText;
        public View divider;
        public View itemClickView;
    }
}
