/*
 * Binds Course items from a BaseList into rows showing cover, type label, price, lesson or class
 * count, duration and, only in the teacher app, an action button and a top badge. A row click
 * opens a course detail screen; in the teacher app the teacher status is looked up first and
 * attached to the course, and official courses get their own detail screen. A long click on one of
 * the user's own courses offers pin-to-top, and success refreshes the MyCourseList singleton. The
 * action button on an audit-passed ordinary class course with no class yet forwards the course to
 * the host through OnCreateClassListener.
 */
package com.obvalia.course.create.list;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter2;
import cn.cydevex.ui.widget.XCEditSheet;

import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.course.base.CourseStatus;
import com.obvalia.course.detail.CourseDetailOption;
import com.obvalia.course.detail.single.official.OfficialCourseDetailActivity;
import com.obvalia.course.detail.single.oridinary.CourseDetailActivity;
import com.obvalia.course.operation.CourseOperation;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class MyLessonAdapter extends BaseListAdapter2<MyLessonAdapter.ViewHolder, Course> {
    private final LayoutInflater inflater;
    /**
     * Null until setCreateClassListener is called; until then dispatchCourseAction does nothing.
     */
    private OnCreateClassListener createClassListener;

    /**
     * Lets the host act on a course whose create-class button was tapped.
     */
    public interface OnCreateClassListener {
        void onCourseAction(Course course);
    }

    public MyLessonAdapter(Context context, BaseList mList) {
        super(context, mList);
        inflater = LayoutInflater.from(mContext);
    }

    private void dispatchCourseAction(Course course, View v) {
        if (createClassListener != null) {
            createClassListener.onCourseAction(course);
        }
    }

    private void openCourseDetail(Course course, View view) {
        // The analytics event is sent only when an analytics key is set; the tag goes with it.
        if (!TextUtils.isEmpty(mUMAnalyticsKey)) {
            UMAnalyticsHelper.onEvent(mContext, mUMAnalyticsKey, mUMAnalyticsTag);
        }
        if (BaseApp.isTeacherApp()) {
            Param param = new Param();
            param.put("method", "getStatus");
            // Asks the teacher-home service for the teacher status through the router and reads
            // "status" from the reply; optInt gives 0 when the key is absent. mContext must be an
            // Activity for this cast.
            JSONObject jsonObject = RouterConstants.INSTANCE.openUrl((Activity) mContext, "/teacher_home/service/teacher/status", param).getData();
            int teacherType = jsonObject.optInt("status");
            // Official courses open the official detail screen in live mode; every other type
            // opens the ordinary detail screen with an unknown channel.
            if (course.getCourseType() == CourseType.kOfficial) {
                CourseDetailOption option = new CourseDetailOption();
                option.isLive = true;
                OfficialCourseDetailActivity.start(mContext, course.withTeacherStatus(teacherType), null, option);
            } else {
                CourseDetailActivity.startWithChannel(mContext, course.withTeacherStatus(teacherType),
                        Channel.kUnKnown, false);
            }

        } else {
            // Outside the teacher app no status lookup is made, and the course is passed
            // unchanged.
            CourseDetailActivity.startWithChannel(mContext, course,
                    Channel.kUnKnown, false);
        }
    }

    private void onTopResult(HttpTask task) {
        HttpEngine.Result result = task.result;
        // A successful pin refreshes the shared list so the pinned order reloads. A failure shows
        // the server's error text.
        if (result.success) {
            UMAnalyticsHelper.onEvent(mContext,"teacher_homepage", "点击_置顶");
            MyCourseList.getInstance().refresh();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.errMsg());
        }
    }

    private void onOperationSelected(Course course, int which) {
        // 1 is the id given to the single item that showOperationSheet adds.
        if (1 == which) {
            CourseOperation.setTop(mContext, course, task -> onTopResult(task));
        }
    }

    /**
     * The sheet appears only for a course that is neither pinned nor locked. Returning true in
     * every case marks the long click as handled even when no sheet is shown.
     */
    private boolean showOperationSheet(Course course, View view) {
        if (!course.isTop()) {
            if (!course.isLocked()) {
                ArrayList<XCEditSheet.Item> items = new ArrayList<>();
                items.add(new XCEditSheet.Item(1, mContext.getString(R.string.e3)));
                XCEditSheet.show((Activity) mContext, null, items, type ->
                        onOperationSelected(course, type));
            }
        }
        return true;
    }

    @Override
    protected View getItemView(int position, ViewGroup parent) {
        // Each call inflates a new row and stores its holder as the view tag, so the holder can be
        // read back from the view.
        ViewHolder holder = new ViewHolder();
        View convertView = inflater.inflate(R.layout.l0, parent, false);
        ViewHolder.setItemContainer(holder, convertView.findViewById(R.id.Q0));
        ViewHolder.setDivider(holder, convertView.findViewById(R.id.p));
        holder.titleView = convertView.findViewById(R.id.s1);
        holder.statusLabel = convertView.findViewById(R.id.f2);
        holder.priceView = convertView.findViewById(R.id.u1);
        holder.lessonCountView = convertView.findViewById(R.id.B1);
        holder.timeView = convertView.findViewById(R.id.D2);
        holder.actionButton = convertView.findViewById(R.id.Q2);
        holder.topBadge = convertView.findViewById(R.id.R2);
        holder.coverImage = convertView.findViewById(R.id.M);
        holder.contentLayout = convertView.findViewById(R.id.K3);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void onBindViewHolder(int position, ViewHolder holder) {
        if (holder != null) {
            Course course = this.getItem(position);
            if (course.getCover() != null) {
                // The cover load waits for the first pre-draw, when the view has been laid out.
                // The listener then removes itself so it loads only once, with corners rounded to
                // 4dp in pixels.
                holder.coverImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        ImageLoadUtil.INSTANCE.getInstance().displayRoundedBitmap(course.getCover().getUrl(), holder.coverImage, AndroidPlatformUtil.dpToPx(4.0F, mContext));
                        holder.coverImage.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });

            } else {
                // Clears the image so a reused row does not show an earlier course's cover.
                holder.coverImage.setImageDrawable(null);
            }
            holder.statusLabel.setVisibility(View.VISIBLE);
            // Ordinary-class and official-class types share one label; ordinary, official and
            // single-class types share another. Any other type hides the label.
            if (course.getCourseType() == CourseType.kOrdinaryClass || course.getCourseType() == CourseType.kOfficialClass) {
                holder.statusLabel.setBackgroundResource(R.drawable.i);
                holder.statusLabel.setText(mContext.getString(R.string.e0));
            } else if((course.getCourseType() == CourseType.kOrdinary) || (course.getCourseType() == CourseType.kOfficial) || (course.getCourseType() == CourseType.kSingleClass)){
                holder.statusLabel.setBackgroundResource(R.drawable.j);
                holder.statusLabel.setText(mContext.getString(R.string.L2));
            } else {
                holder.statusLabel.setVisibility(View.GONE);
            }
            holder.priceView.setText(String.format(Locale.getDefault(), "%s%s",
                    inflater.getContext().getResources().getString(R.string.P2),
                    FormatUtils.formatPrice(course.getPrice())));
            // Official class courses count with getClassCount and ordinary class courses with
            // getClasses().length(). More than one uses string Y and exactly one uses string W; a
            // count of 3 formats Y with 3. All other cases show the lesson count followed by a
            // suffix, such as 12 followed by the H1 text.
            if ((course.getCourseType() == CourseType.kOfficialClass) && course.getClassCount() > 0) {
                if (course.getClassCount() > 1) {
                    holder.lessonCountView.setText(mContext.getResources().getString(R.string.Y, course.getClassCount()));
                } else {
                    holder.lessonCountView.setText(mContext.getResources().getString(R.string.W, course.getClassCount()));
                }
            } else if ((course.getCourseType() == CourseType.kOrdinaryClass) && course.getClasses().length() > 0) {
                if (course.getClasses().length() > 1) {
                    holder.lessonCountView.setText(mContext.getString(R.string.Y, course.getClasses().length()));
                } else {
                    holder.lessonCountView.setText(mContext.getString(R.string.W, course.getClasses().length()));
                }
            } else {
                holder.lessonCountView.setText(String.format(Locale.getDefault(), "%d%s", course.getLessonCount(),
                        mContext.getString(R.string.H1)));
            }

            // A duration of zero or less shows empty text, so a reused row does not keep an old
            // duration.
            if (course.getDuration() > 0) {
                holder.timeView.setText(mContext.getString(R.string.z1, course.getDuration()));
            } else {
                holder.timeView.setText("");
            }

            // The divider is shown only on the last row.
            if (position == getItemCount() - 1) {
                ViewHolder.getDivider(holder).setVisibility(View.VISIBLE);
            } else {
                ViewHolder.getDivider(holder).setVisibility(View.GONE);
            }

            // The click handler is cleared first so that only the create-class case below sets
            // one; all other button states are not clickable.
            holder.actionButton.setOnClickListener(null);
            // In the teacher app, official courses never show the button. Other courses get one of
            // three button styles depending on audit status.
            if (BaseApp.isTeacherApp()) {
                if (course.getCourseType() == CourseType.kOfficial) {
                    holder.actionButton.setVisibility(View.GONE);
                } else if (course.getStatus() == CourseStatus.kAuditNotPassed.getStatusCode()) {
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setTextColor(mContext.getResources().getColor(R.color.e));
                    holder.actionButton.setText(mContext.getString(R.string.i2));
                } else if (course.getStatus() == CourseStatus.kAuditPassed.getStatusCode()) {
                    // After a passed audit, only an ordinary class course with no class created
                    // yet gets the clickable create-class button.
                    if (course.getCourseType() == CourseType.kOrdinaryClass && !course.hasCreatedClass()) {
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setTextColor(mContext.getResources().getColor(R.color.f));
                        holder.actionButton.setText(mContext.getString(R.string.j0));
                        holder.actionButton.setOnClickListener(v -> dispatchCourseAction(course, v));
                    } else {
                        holder.actionButton.setVisibility(View.GONE);
                    }
                } else {
                    // Every status other than not-passed and passed shows this third button style.
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setTextColor(mContext.getResources().getColor(R.color.d));
                    holder.actionButton.setText(mContext.getString(R.string.V2));
                }

                if (course.isTop()) {
                    holder.topBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.topBadge.setVisibility(View.GONE);
                }

                // Pinned rows use one set of text colours and unpinned rows another. Both branches
                // set all four views, so reused rows always match their own course.
                if (course.isTop()) {
                    holder.titleView.setTextColor(mContext.getResources().getColor(R.color.l));
                    holder.priceView.setTextColor(mContext.getResources().getColor(R.color.m));
                    holder.lessonCountView.setTextColor(mContext.getResources().getColor(R.color.m));
                    holder.timeView.setTextColor(mContext.getResources().getColor(R.color.m));
                } else {
                    holder.titleView.setTextColor(mContext.getResources().getColor(R.color.j));
                    holder.priceView.setTextColor(mContext.getResources().getColor(R.color.f));
                    holder.lessonCountView.setTextColor(mContext.getResources().getColor(R.color.l));
                    holder.timeView.setTextColor(mContext.getResources().getColor(R.color.l));
                }
            } else {
                holder.actionButton.setVisibility(View.GONE);
                holder.topBadge.setVisibility(View.GONE);
            }

            holder.titleView.setText(course.getTitle());
            ViewHolder.getItemContainer(holder).setOnClickListener(v -> openCourseDetail(course, v));

            // Only the user's own courses get the long-click sheet. Others have it cleared so a
            // reused row cannot keep a handler from another course.
            if (course.getOwnerId() == AccountImpl.getImpl().getUserId()) {
                ViewHolder.getItemContainer(holder).setOnLongClickListener(v -> showOperationSheet(course, v));
            } else {
                ViewHolder.getItemContainer(holder).setOnLongClickListener(null);
            }
        }
    }

    public void setCreateClassListener(OnCreateClassListener listener) {
        createClassListener = listener;
    }

    /**
     * Holds each row's views. divider and itemContainer are private and reached only through the
     * static accessors.
     */
    static class ViewHolder {
        public TextView priceView;
        public TextView statusLabel;
        public TextView titleView;
        public TextView actionButton;
        public TextView lessonCountView;
        public TextView timeView;
        public TextView topBadge;
        private View divider;
        public LinearLayout contentLayout;
        public ImageView coverImage;
        private View itemContainer;

        static View getDivider(ViewHolder holder) {
            return holder.divider;
        }

        static View getItemContainer(ViewHolder holder) {
            return holder.itemContainer;
        }

        static void setDivider(ViewHolder holder, View view) {
            holder.divider = view;
        }

        static void setItemContainer(ViewHolder holder, View view) {
            holder.itemContainer = view;
        }
    }
}
