/*
 * Binds each Course of a paged list to a course row and, on a tap, opens the course detail screen.
 * getItemView inflates a row and keeps its views in a ViewHolder stored as the view's tag.
 * onBindViewHolder then fills the holder from getItem(position), choosing texts, icons and
 * visibility by course type and by the showDetails flag. The keyword and servicerProfile setters
 * and disableFooter change later binds. Only the official-course branch of openCourseDetail reads
 * servicerProfile.
 */
package com.obvalia.course.create;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter2;

import com.rendavel.profile.domain.ServicerProfile;
import com.obvalia.baselogic.country.model.Country;
import com.obvalia.baselogic.country.model.CountryDataManager;
import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.course.detail.CourseDetailOption;
import com.obvalia.course.detail.single.official.OfficialCourseDetailActivity;
import com.obvalia.course.detail.single.oridinary.CourseDetailActivity;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.FormatUtils;

/**
 * 课程列表中的课程Item
 */
public class LessonAdapter extends BaseListAdapter2<LessonAdapter.ViewHolder, Course> {

    /**
     * Search text to highlight in titles; null or empty turns highlighting off.
     */
    private String keyword;

    private final LayoutInflater inflater;
    private ServicerProfile servicerProfile;
    /**
     * When true, the last row shows its divider; starts true and disableFooter turns it off.
     */
    private boolean showFooter;
    /**
     * Chooses between the full row (lesson count, avatar, teacher) and the compact row, where
     * teacherName holds the count or duration instead.
     */
    private final boolean showDetails;

    /**
     * Passed to whichever detail screen opens; never null, because the constructor replaces null
     * with Channel.kUnKnown.
     */
    private final Channel channel;

    public LessonAdapter(Context context, BaseList<Course> data, Channel channel,
                         boolean showDetails) {
        super(context, data);
        this.showFooter = true;
        inflater = LayoutInflater.from(mContext);
        this.showDetails = showDetails;
        this.channel = channel == null ? Channel.kUnKnown : channel;
    }

    /**
     * Shorthand for the full-detail row, with showDetails set to true.
     */
    public LessonAdapter(Context context, BaseList<Course> data, Channel channel) {
        this(context, data, channel, true);
    }

    static class ViewHolder {
        private View itemRoot;

        private View divider;

        public ImageView cover;

        public ImageView avatar;

        public TextView title;

        public TextView dateText;

        public TextView countText;

        public TextView lessonCount;

        public TextView teacherName;

        public TextView statusLabel;
    }

    /**
     * The analytics event is sent only when the inherited key is non-empty. An official course
     * opens the official detail screen only if a servicer profile has been set; every other case,
     * including an official course with no profile, opens the ordinary detail screen with the
     * channel and false.
     */
    private void openCourseDetail(Course course, View view) {
        if (!TextUtils.isEmpty(mUMAnalyticsKey)) {
            UMAnalyticsHelper.onEvent(mContext, mUMAnalyticsKey, mUMAnalyticsTag);
        }

        if (course.getCourseType() == CourseType.kOfficial && servicerProfile != null) {
            CourseDetailOption option = new CourseDetailOption();
            option.channel = channel;
            OfficialCourseDetailActivity.start(mContext, course, servicerProfile, option);
        } else {
            CourseDetailActivity.startWithChannel(mContext, course, channel, false);
        }
    }


    /**
     * Returns this so the call can be chained right after the constructor.
     */
    public LessonAdapter disableFooter() {
        showFooter = false;
        return this;
    }


    @Override
    protected View getItemView(int position, ViewGroup parent) {
        // A new holder is made for each inflated row and attached with setTag, so later binds
        // reuse the same view lookups.
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.i0, parent, false);
        holder.itemRoot = view.findViewById(R.id.K3);
        holder.divider = view.findViewById(R.id.p);
        holder.avatar = view.findViewById(R.id.z0);
        holder.cover = view.findViewById(R.id.I);
        holder.title = view.findViewById(R.id.s1);
        holder.dateText = view.findViewById(R.id.u1);
        holder.lessonCount = view.findViewById(R.id.B1);
        holder.statusLabel = view.findViewById(R.id.f2);
        holder.countText = view.findViewById(R.id.D2);
        holder.teacherName = view.findViewById(R.id.d2);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void onBindViewHolder(int position, ViewHolder holder) {
        if (null == holder) {
            return;
        }
        Course course = getItem(position);
        // The match ignores case by upper-casing both strings, then colors keyword.length()
        // characters of the original title. For example, title "Java Basics" with keyword "basics"
        // gives index 5, so characters 5 to 10 ("Basics") are colored.
        if (!TextUtils.isEmpty(keyword) &&
                course.getTitle().toUpperCase().contains(keyword.toUpperCase())) {
            int index = course.getTitle().toUpperCase().indexOf(keyword.toUpperCase());
            CharSequence spannableString = SpanUtils
                    .setColorSpan(index, keyword.length(),
                            course.getTitle(), mContext.getResources().getColor(R.color.d));
            holder.title.setText(spannableString);
        } else {
            holder.title.setText(course.getTitle());
        }

        // The divider is shown only on the final row when the footer is on; every other row hides
        // it, so a reused view carries no divider over from an earlier bind.
        if (showFooter && position == getItemCount() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        // Stays empty unless the owner has a country code that CountryDataManager resolves;
        // otherwise it becomes a "·" prefix plus the country, appended after the teacher name.
        String country = "";
        if (course.getOwner() != null && !TextUtils.isEmpty(course.getOwner().getCountryCode())) {
            Country countryBean = CountryDataManager.getInstance()
                    .getCountry(course.getOwner().getCountryCode());
            if (countryBean != null) {
                country = "·" + countryBean.country();
            }
        }

        // A zero or negative student count hides the count text instead of showing it.
        if (course.getStudentCount() > 0) {
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText(
                    mContext.getString(R.string.z1, course.getStudentCount()));
        } else {
            holder.countText.setVisibility(View.GONE);
        }

        if (course.getCover() != null && !TextUtils.isEmpty(course.getCover().getUrl())) {
            // The load waits until just before the cover is first drawn. The listener removes
            // itself so it fires only once, and returning true lets that frame draw.
            holder.cover.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ImageLoadUtil.INSTANCE.getInstance().displayRoundedBitmap(
                                    course.getCover().getUrl(),
                                    holder.cover,
                                    AndroidPlatformUtil
                                            .dpToPx(4f, mContext));
                            holder.cover.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });
        } else {
            // With no cover URL the image is cleared, so the view does not keep a cover from an
            // earlier bind.
            holder.cover.setImageDrawable(null);
        }

        if (showDetails) {
            holder.lessonCount.setVisibility(View.VISIBLE);
            holder.avatar.setVisibility(View.VISIBLE);
            // Official classes count getClassCount() and ordinary classes count the lessons array.
            // A count above 1 uses string Y and exactly 1 uses W, so 3 gives Y with 3. A zero
            // count, or any other type, falls through to duration plus string H1.
            if (course.getCourseType() == CourseType.kOfficialClass && course.getClassCount() > 0) {
                if (course.getClassCount() > 1) {
                    holder.lessonCount.setText(mContext.getString(R.string.Y, course.getClassCount()));
                } else {
                    holder.lessonCount.setText(mContext.getString(R.string.W, course.getClassCount()));
                }
            } else if (course.getCourseType() == CourseType.kOrdinaryClass && course.getLessons().length() > 0) {
                if (course.getLessons().length() > 1) {
                    holder.lessonCount.setText(
                            mContext.getString(R.string.Y, course.getLessons().length()));
                } else {
                    holder.lessonCount.setText(
                            mContext.getString(R.string.W, course.getLessons().length()));
                }
            } else {
                holder.lessonCount.setText(course.getDuration() + mContext.getString(R.string.H1));
            }

            // Ordinary courses use mipmap d as the avatar placeholder and an empty name when there
            // is no owner. Other types use drawable C and show string w1 as the name.
            if (course.getCourseType() == CourseType.kOrdinary) {
                if (course.getOwner() != null) {
                    holder.teacherName.setText(course.getOwner().showName() + country);
                    ImageLoadUtil.INSTANCE.getInstance()
                            .displayCircleImage(course.getOwner().getAvatarUrl(), holder.avatar, R.mipmap.d);
                } else {
                    holder.teacherName.setText("");
                    ImageLoadUtil.INSTANCE.getInstance()
                            .displayLocalImage(R.mipmap.d, holder.avatar);
                }
            } else {
                if (course.getOwner() != null) {
                    holder.teacherName.setText(course.getOwner().showName() + country);
                    ImageLoadUtil.INSTANCE.getInstance()
                            .displayCircleImage(course.getOwner().getAvatarUrl(), holder.avatar,
                                    R.drawable.C);
                } else {
                    holder.teacherName.setText(mContext.getString(R.string.w1));
                    holder.avatar.setImageResource(R.drawable.C);
                }
            }
            // Single classes hide the lesson count and show string x2 instead of a price. Other
            // types show the count again and string P2 followed by the formatted price.
            if (course.getCourseType() == CourseType.kSingleClass) {
                holder.lessonCount.setVisibility(View.GONE);
                holder.dateText.setText(R.string.x2);
            } else {
                holder.lessonCount.setVisibility(View.VISIBLE);
                holder.dateText.setText(
                        inflater.getContext().getResources().getString(R.string.P2) +
                                FormatUtils.formatPrice(course.getPrice()));
            }
        } else {
            // Compact row: teacherName shows the class count or the duration in place of the
            // teacher.
            holder.lessonCount.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.GONE);

            if (course.getCourseType() == CourseType.kOrdinaryClass || course.getCourseType() == CourseType.kOfficialClass
                    || course.getCourseType() == CourseType.kSingleClass) {
                // Here any count not above 1, including 0, takes the W string.
                if (course.getClassCount() > 1) {
                    holder.teacherName.setText(
                            mContext.getResources().getString(R.string.Y, course.getClassCount()));
                } else {
                    holder.teacherName.setText(
                            mContext.getResources().getString(R.string.W, course.getClassCount()));
                }
            } else {
                holder.teacherName.setText(course.getDuration() + mContext.getString(R.string.H1));
            }

            if (course.getCourseType() == CourseType.kSingleClass) {
                // Three spaces overwrite the class-count text set just above for single classes.
                holder.teacherName.setText("   ");
                holder.dateText.setText(R.string.x2);
            } else {
                // Made visible again in case an earlier bind of this view hid it.
                holder.teacherName.setVisibility(View.VISIBLE);
                holder.dateText.setText(
                        inflater.getContext().getResources().getString(R.string.P2) +
                                FormatUtils.formatPrice(course.getPrice()));
            }
        }

        // Set visible first because the last branch may have hidden it during an earlier bind of
        // this view.
        holder.statusLabel.setVisibility(View.VISIBLE);
        // Class types get drawable k with string e0, ordinary and official courses get drawable l
        // with string L2, and any other type hides the label.
        if (course.getCourseType() == CourseType.kOrdinaryClass || course.getCourseType() == CourseType.kOfficialClass) {
            holder.statusLabel.setBackgroundResource(R.drawable.k);
            holder.statusLabel.setText(mContext.getString(R.string.e0));
        } else if (course.getCourseType() == CourseType.kOrdinary || course.getCourseType() == CourseType.kOfficial) {
            holder.statusLabel.setBackgroundResource(R.drawable.l);
            holder.statusLabel.setText(mContext.getString(R.string.L2));
        } else {
            holder.statusLabel.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind, so a tap opens the course bound most recently
        // rather than one from an earlier position.
        holder.itemRoot.setOnClickListener(view -> openCourseDetail(course, view));
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setServicerProfile(ServicerProfile servicerProfile) {
        this.servicerProfile = servicerProfile;
    }
}
