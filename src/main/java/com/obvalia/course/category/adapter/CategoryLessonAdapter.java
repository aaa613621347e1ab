/*
 * Renders course rows: teacher avatar and flag, a type label, a title with an optional keyword
 * highlight, the price, a lesson count or duration, a student count and a stopped marker. Tapping
 * the avatar opens the owner's profile through a router service. Tapping the row opens the course
 * page with its type, id and channel. The text after the teacher name is supplied by the list
 * itself when it is an OffPriceLessonList or LessonGroupLessonList, and is empty otherwise.
 * getItemView inflates a fresh row on every call and stores its holder in the view tag.
 */
package com.obvalia.course.category.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter2;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.country.model.Country;
import com.obvalia.baselogic.country.model.CountryDataManager;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.course.category.list.LessonGroupLessonList;
import com.obvalia.course.list.OffPriceLessonList;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.utils.FormatUtils;

import java.util.Locale;

public class CategoryLessonAdapter extends BaseListAdapter2<CategoryLessonAdapter.ViewHolder, Course> {

    private final LayoutInflater inflater;
    /**
     * Never null, because the constructor replaces a null channel with Channel.kUnKnown.
     */
    private final Channel channel;
    /**
     * When non-empty, the first case-insensitive match of this text in each title is drawn in a
     * highlight color.
     */
    private String keyword;

    public CategoryLessonAdapter(Context context, BaseList list, Channel channel) {
        super(context, list);
        if (channel == null) {
            channel = Channel.kUnKnown;
        }
        this.channel = channel;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Chooses the description source from the runtime type of mList. onBindViewHolder calls it
     * with the owner's uid.
     */
    private String getLessonDesc(long lessonTime) {
        if (mList instanceof OffPriceLessonList) {
            return ((OffPriceLessonList) mList).getDesc(lessonTime);
        } else if (mList instanceof LessonGroupLessonList) {
            return ((LessonGroupLessonList) mList).getDesc(lessonTime);
        } else {
            return "";
        }
    }

    private void openProfile(Course item, View v) {
        // If the profile service is not found, the tap does nothing.
        ProfileService profileService = (ProfileService) ARouter.getInstance().build("/app_common/service/profile")
                .navigation();
        if (profileService != null) {
            profileService.openProfile(mContext, item.getOwner());
        }
    }

    private void openLessonDetail(Course item, View view) {
        // The analytics event is sent only when an event key is set.
        if (!TextUtils.isEmpty(mUMAnalyticsKey)) {
            UMAnalyticsHelper.onEvent(mContext, mUMAnalyticsKey, mUMAnalyticsTag);
        }

        Param param = new Param();
        param.put("type", item.getCourseType().getValue());
        param.put("id", item.getCourseId());
        param.put("channel", channel.getValue());
        // The cast requires the adapter's context to be an Activity, even though the constructor
        // accepts any Context.
        RouterConstants.INSTANCE.openUrl((Activity) mContext, "/course/:type/:id", param);
    }

    @Override
    protected View getItemView(int position, ViewGroup parentView) {
        ViewHolder viewHolder = new ViewHolder();
        // A new row is inflated with no parent on every call, and the holder is attached to it as
        // the tag.
        View itemView = inflater.inflate(R.layout.Y, null);

        viewHolder.setDetailView(itemView.findViewById(R.id.K3));

        viewHolder.avatarImage = itemView.findViewById(R.id.z0);
        viewHolder.flagImage =  itemView.findViewById(R.id.A0);
        viewHolder.titleText =  itemView.findViewById(R.id.s1);
        viewHolder.priceText =  itemView.findViewById(R.id.u1);
        viewHolder.countText =  itemView.findViewById(R.id.B1);
        viewHolder.typeLabel =  itemView.findViewById(R.id.U1);
        viewHolder.extraText =  itemView.findViewById(R.id.D2);
        viewHolder.descText =  itemView.findViewById(R.id.d2);
        viewHolder.setStatusText(itemView.findViewById(R.id.u2));
        itemView.setTag(viewHolder);
        return itemView;
    }

    @Override
    protected void onBindViewHolder(int i, CategoryLessonAdapter.ViewHolder viewHolder) {
        // A missing holder skips binding entirely.
        if (viewHolder == null) {
            return;
        }

        Course item = getItem(i);

        // The flag is hidden first and shown again only when the owner's country has a flag URL.
        viewHolder.flagImage.setVisibility(View.GONE);
        if (item.getOwner() != null) {
            // The text is formatted as the owner's display name, two spaces, and the list's
            // description for that owner's uid.
            viewHolder.descText.setText(String.format(Locale.getDefault(), "%s  %s", item.getOwner().showName(), getLessonDesc(item.getOwner().getUid())));
            // The placeholder avatar depends on the type: kOrdinary and kOrdinaryClass use
            // R.mipmap.d, and other types use R.drawable.C.
            ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(item.getOwner().getAvatarUrl(), viewHolder.avatarImage, item.getCourseType() == CourseType.kOrdinary || item.getCourseType() == CourseType.kOrdinaryClass ? R.mipmap.d : R.drawable.C);

            if (!TextUtils.isEmpty(item.getOwner().getCountryCode())) {
                Country country = CountryDataManager.getInstance().getCountry(item.getOwner().getCountryCode());
                if (country != null) {
                    if (!TextUtils.isEmpty(country.countryFlagUrl())) {
                        viewHolder.flagImage.setVisibility(View.VISIBLE);
                        ImageLoadUtil.INSTANCE.getInstance().displayImage(country.countryFlagUrl(), viewHolder.flagImage);
                    }
                }
            }
            viewHolder.avatarImage.setOnClickListener(v -> openProfile(item, v));
        } else if (item.getCourseType() == CourseType.kOrdinary) {
            viewHolder.descText.setText("");
            viewHolder.avatarImage.setImageResource(R.mipmap.d);
            viewHolder.avatarImage.setOnClickListener(null);
        } else  {
            viewHolder.descText.setText(mContext.getString(R.string.w1));
            viewHolder.avatarImage.setImageResource(R.drawable.C);
            viewHolder.avatarImage.setOnClickListener(null);
        }

        // Both class types share one label style, kOrdinary and kOfficial each have their own, and
        // any other type hides the label.
        if (item.getCourseType() == CourseType.kOrdinaryClass || item.getCourseType() == CourseType.kOfficialClass) {
            viewHolder.typeLabel.setVisibility(View.VISIBLE);
            viewHolder.typeLabel.setBackgroundResource(R.drawable.d);
            viewHolder.typeLabel.setText(mContext.getString(R.string.e0));
            viewHolder.typeLabel.setTextColor(mContext.getResources().getColor(R.color.c));
        }
        else if (item.getCourseType() == CourseType.kOrdinary) {
            viewHolder.typeLabel.setVisibility(View.VISIBLE);
            viewHolder.typeLabel.setBackgroundResource(R.drawable.e);
            viewHolder.typeLabel.setText(mContext.getString(R.string.L2));
            viewHolder.typeLabel.setTextColor(mContext.getResources().getColor(R.color.d));
        } else if (item.getCourseType() == CourseType.kOfficial) {
            viewHolder.typeLabel.setVisibility(View.VISIBLE);
            viewHolder.typeLabel.setBackgroundResource(R.drawable.f);
            viewHolder.typeLabel.setText(mContext.getString(R.string.J2));
            viewHolder.typeLabel.setTextColor(mContext.getResources().getColor(R.color.f));
        } else {
            viewHolder.typeLabel.setVisibility(View.GONE);
        }

        // Matching works on upper-cased copies, but the span is applied to the original title. For
        // example, the title "Basic English" with keyword "eng" finds "ENG" at index 6, so
        // characters 6 to 8 are colored.
        if (!TextUtils.isEmpty(keyword) && item.getTitle().toUpperCase().contains(keyword.toUpperCase())) {
            viewHolder.titleText.setText(SpanUtils.setColorSpan(
                    item.getTitle().toUpperCase().indexOf(keyword.toUpperCase()),
                    keyword.length(), item.getTitle(),
                    mContext.getResources().getColor(R.color.d)));
        } else {
            viewHolder.titleText.setText(item.getTitle());
        }

        // The price is shown as the R.string.P2 prefix followed by FormatUtils.formatPrice of the
        // raw price.
        viewHolder.priceText.setText(
                String.format(Locale.getDefault(), "%s%s", inflater.getContext().getResources().getString(R.string.P2), FormatUtils.formatPrice(item.getPrice())));

        // kOfficialClass counts item.getClassCount() and kOrdinaryClass counts the length of item.getLessons().
        // R.string.Y is used above 1 and R.string.W for exactly 1. A zero count, or any other
        // type, falls back to item.getDuration() followed by R.string.H1.
        if (item.getCourseType() == CourseType.kOfficialClass && item.getClassCount() > 0) {
            // Example: a kOfficialClass course with a class count of 3 shows R.string.Y formatted
            // with 3.
            if (item.getClassCount() > 1) {
                viewHolder.countText.setText(mContext.getString(R.string.Y, item.getClassCount()));
            } else {
                viewHolder.countText.setText(mContext.getString(R.string.W, item.getClassCount()));
            }
        } else if (item.getCourseType() == CourseType.kOrdinaryClass && item.getLessons().length() > 0) {
            if (item.getLessons().length() > 1) {
                viewHolder.countText.setText(mContext.getString(R.string.Y, item.getLessons().length()));
            } else {
                viewHolder.countText.setText(mContext.getString(R.string.W, item.getLessons().length()));
            }
        } else {
            viewHolder.countText.setText(String.format(Locale.getDefault(), "%d%s", item.getDuration(), mContext.getString(R.string.H1)));
        }

        // The extra text is shown only when item.getStudentCount() is positive.
        if (item.getStudentCount() > 0) {
            viewHolder.extraText.setVisibility(View.VISIBLE);
            viewHolder.extraText.setText(mContext.getString(R.string.z1, item.getStudentCount()));
        } else {
            viewHolder.extraText.setVisibility(View.GONE);
        }

        // The status text appears only for stopped courses.
        viewHolder.getStatusText().setVisibility(item.isStopped() ? View.VISIBLE : View.GONE);

        // The whole detail area opens the course page, separately from the avatar's profile tap.
        viewHolder.getDetailView().setOnClickListener(v -> openLessonDetail(item, v));
    }

    /**
     * Filled once in getItemView and read back on each bind. statusText and detailView are reached
     * only through their accessors.
     */
    static class ViewHolder {
        public ImageView avatarImage;
        public ImageView flagImage;
        public TextView titleText;
        public TextView priceText;
        public TextView countText;
        public TextView typeLabel;
        public TextView extraText;
        public TextView descText;
        private TextView statusText;
        private View detailView;

        TextView getStatusText() {
            return statusText;
        }

        View getDetailView() {
            return detailView;
        }

        void setStatusText(TextView statusText) {
            this.statusText = statusText;
        }

        void setDetailView(View detailView) {
            this.detailView = detailView;
        }
    }
}
