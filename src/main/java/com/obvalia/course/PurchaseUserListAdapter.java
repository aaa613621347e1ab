/*
 * Binds purchase records from a BaseList to list rows that show the member's avatar and name,
 * lesson and class counts, a divider and, for servicers, a deadline countdown. getItemView
 * inflates each row and attaches a ViewHolder to it as its tag, and onBindViewHolder fills that
 * holder from the CoursePurchase at the given position. Official and single classes pick their
 * count strings by whether each count is above one, while other course types use their own number
 * fields.
 */
package com.obvalia.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter2;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.course.base.CoursePurchase;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.TimeUtil;

public class PurchaseUserListAdapter extends BaseListAdapter2<PurchaseUserListAdapter.ViewHolder, CoursePurchase> {
    private final LayoutInflater inflater;

    public PurchaseUserListAdapter(Context context, BaseList list) {
        super(context, list);
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Turns a deadline in epoch milliseconds into text. Once the deadline has passed it gives a
     * fixed string; under one day by TimeUtil.daysBetween it gives hours with a fraction, and
     * otherwise whole days. For example, 90 minutes left gives 90 / 60.0 = 1.5 hours.
     */
    private static String formatCountdown(long unlockTime) {
        long now = System.currentTimeMillis();
        Context context = BaseApp.getApplication();
        if (now > unlockTime) {
            return context.getString(R.string.q);
        } else if (TimeUtil.daysBetween(now, unlockTime) < 1) {
            // The float cast keeps the fraction; integer division would turn 90 minutes into 1.
            return context.getString(R.string.t, (float) TimeUtil.minutesBetween(now, unlockTime) / 60.0F);
        } else {
            return context.getString(R.string.s, TimeUtil.daysBetween(now, unlockTime));
        }
    }

    @Override
    protected void onBindViewHolder(int position, ViewHolder viewHolder) {
        // A null holder is skipped, and the row is left as it is.
        if (viewHolder == null) {
            return;
        }

        CoursePurchase info = (CoursePurchase) mList.itemAt(position);
        MemberInfo serviceApi = info.getMember();
        // With no member, the avatar gets an empty URL and the name an empty string, so a recycled
        // row does not keep another member's data.
        ImageLoadUtil.INSTANCE.getInstance().displayImage(serviceApi == null ? "" : serviceApi.getAvatarUrl(), viewHolder.avatar, R.drawable.p);
        viewHolder.name.setText(serviceApi != null ? serviceApi.getName() : "");
        if (info.getCourseType() == CourseType.kOfficialClass || info.getCourseType() == CourseType.kSingleClass) {
            //官方课或单节课
            if (info.getLessonCount() > 1) {
                viewHolder.lessonCount.setText(mContext.getResources()
                        .getString(R.string.Y, info.getLessonCount()));
            } else {
                viewHolder.lessonCount.setText(mContext.getResources()
                        .getString(R.string.W, info.getLessonCount()));
            }
            if (info.getClassCount() > 1) {
                viewHolder.classCount.setText(mContext.getResources()
                        .getString(R.string.V, info.getClassCount()));
            } else {
                viewHolder.classCount.setText(mContext.getResources()
                        .getString(R.string.U, info.getClassCount()));
            }
        } else {
            //其它类型课程
            viewHolder.classCount.setText(mContext.getResources()
                    .getString(R.string.n, info.getClassNumber()));
            viewHolder.lessonCount.setText(mContext.getResources()
                    .getString(R.string.m, info.getLessonNumber()));
        }

        //设置分割线宽度
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewHolder.divider.getLayoutParams();
        // When the divider has no layout params yet, new ones are made with width -1
        // (MATCH_PARENT) and a height of 1 px.
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(-1, 1);
        }
        // The last row's divider spans the full width; every other row's divider is inset 15 dp on
        // both sides.
        if (position == (mList.itemCount() - 1)) {
            params.setMargins(0, 0, 0, 0);
        } else {
            params.setMargins(AndroidPlatformUtil.dpToPx(15.0F, mContext), 0, AndroidPlatformUtil.dpToPx(15.0F, mContext), 0);
        }
        viewHolder.divider.setLayoutParams(params);

        // The countdown shows only when the app runs as a servicer, a deadline is set (non-zero)
        // and the purchase has no completed time. Otherwise it is set to GONE, so recycled rows
        // hide it.
        if (BaseApp.isServicer() &&
                info.getDeadline() != 0 &&
                info.getCompletedTime() == 0) {
            viewHolder.countdown.setVisibility(View.VISIBLE);
            viewHolder.countdown.setText(formatCountdown(info.getDeadline()));
        } else {
            viewHolder.countdown.setVisibility(View.GONE);
        }
    }

    @Override
    protected View getItemView(int position, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.e0, parent, false);
        holder.avatar = view.findViewById(R.id.z0);
        holder.name = view.findViewById(R.id.d2);
        holder.lessonCount = view.findViewById(R.id.c3);
        holder.countdown = view.findViewById(R.id.l2);
        holder.classCount = view.findViewById(R.id.p1);
        holder.divider = view.findViewById(R.id.i4);
        // The holder is stored as the view's tag, so the row's child views are found once, here.
        view.setTag(holder);
        return view;
    }

    static class ViewHolder {
        public ImageView avatar;
        public TextView name;
        public TextView lessonCount;
        public TextView classCount;
        public TextView countdown;
        public View divider;
    }
}
