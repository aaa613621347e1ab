/*
 * Draws each collected course as a list row and handles two gestures. A tap opens the course
 * detail screen with the adapter's channel. A long press shows a one-item sheet; choosing it calls
 * CourseOperation.collectCourse with false, and on success the row is removed from the backing
 * CollectLessonList. Rows are recycled through a ViewHolder stored as the view tag, so every bind
 * sets or resets each view it touches. mContext must be an Activity, because the progress HUD and
 * the sheet cast it.
 */
package com.obvalia.course.collection;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.cydevex.ui.widget.XCProgressHUD;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.baselogic.country.model.Country;
import com.obvalia.baselogic.country.model.CountryDataManager;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.course.detail.single.oridinary.CourseDetailActivity;
import com.obvalia.course.operation.CourseOperation;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Locale;

public class CollectLessonAdapter extends BaseListAdapter<Course> {
    private final LayoutInflater inflater;
    private final Channel channel;

    public CollectLessonAdapter(Context context, BaseList list, Channel channel) {
        super(context, list);
        inflater = LayoutInflater.from(mContext);
        // A null channel becomes kUnKnown, so the detail screen and collectCourse are never given
        // null.
        this.channel = channel == null ? Channel.kUnKnown : channel;
    }

    @Override
    protected View getItemView(int i, View convert, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        // A new row is inflated and its views are looked up once; recycled rows reuse the holder
        // kept in the tag.
        if (convert == null) {
            viewHolder = new ViewHolder();

            convert = inflater.inflate(R.layout.u0, null);
            ViewHolder.setClickView(viewHolder, convert.findViewById(R.id.K3));
            ViewHolder.setDivider(viewHolder, convert.findViewById(R.id.p));
            viewHolder.cover = convert.findViewById(R.id.z0);
            viewHolder.title = convert.findViewById(R.id.s1);
            viewHolder.price = convert.findViewById(R.id.u1);
            viewHolder.originalPrice = convert.findViewById(R.id.h2);
            viewHolder.lessonCount = convert.findViewById(R.id.B1);
            viewHolder.buyerCount = convert.findViewById(R.id.D2);
            viewHolder.flag = convert.findViewById(R.id.O);
            viewHolder.tag = convert.findViewById(R.id.f2);
            viewHolder.badge = convert.findViewById(R.id.P);
            // 设置 "RMB 10.00" 的删除线
            viewHolder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.originalPrice.getPaint().setAntiAlias(true);
            convert.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convert.getTag();
        }

        final Course lesson = (Course) getItem(i);
        viewHolder.title.setText(lesson.getTitle());
        viewHolder.price.setText(String.format(Locale.getDefault(), "%s%s", inflater.getContext().getResources().getString(
                R.string.P2), FormatUtils.formatPrice(lesson.getPrice())));

        // Class-type courses count classes, ordinary class courses count entries in their lessons
        // array, and exactly one uses R.string.W instead of R.string.Y: a class count of 3 formats
        // R.string.Y with 3. Any other course shows its duration followed by R.string.H1.
        if (lesson.getCourseType() == CourseType.kOfficialClass && lesson.getClassCount() > 0) {
            if (lesson.getClassCount() > 1) {
                viewHolder.lessonCount.setText(mContext.getString(R.string.Y, lesson.getClassCount()));
            }
            else {
                viewHolder.lessonCount.setText(mContext.getString(R.string.W, lesson.getClassCount()));
            }
        }
        else if (lesson.getCourseType() == CourseType.kOrdinaryClass && lesson.getLessons().length()>0) {
            if (lesson.getLessons().length() > 1) {
                viewHolder.lessonCount.setText(mContext.getString(R.string.Y, lesson.getLessons().length()));
            }
            else {
                viewHolder.lessonCount.setText(mContext.getString(R.string.W, lesson.getLessons().length()));
            }
        }
        else {
            viewHolder.lessonCount.setText(String.format(Locale.getDefault(), "%d%s", lesson.getDuration(),
                    mContext.getString(R.string.H1)));
        }

        // A count of zero or below clears the text, so a recycled row never shows the previous
        // course's count.
        if (lesson.getStudentCount() > 0) {
            viewHolder.buyerCount.setText(mContext.getString(R.string.Z1, lesson.getStudentCount()));
        } else {
            viewHolder.buyerCount.setText("");
        }

        // Made visible first so the GONE left by an earlier row of another type is undone.
        viewHolder.tag.setVisibility(View.VISIBLE);
        if (lesson.getCourseType() == CourseType.kOrdinaryClass || lesson.getCourseType() == CourseType.kOfficialClass) {
            viewHolder.tag.setBackgroundResource(R.drawable.i);
            viewHolder.tag.setText(mContext.getString(R.string.e0));
        } else if (lesson.getCourseType() == CourseType.kOrdinary || lesson.getCourseType() == CourseType.kOfficial) {
            viewHolder.tag.setBackgroundResource(R.drawable.j);
            viewHolder.tag.setText(mContext.getString(R.string.L2));
        } else {
            viewHolder.tag.setVisibility(View.GONE);
        }

        // Only the last row shows the divider.
        if (i == getCount() - 1) {
            ViewHolder.getDivider(viewHolder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getDivider(viewHolder).setVisibility(View.GONE);
        }

        // The struck-through original price appears only for discounted courses and is cleared
        // otherwise.
        if (lesson.hasDiscount()) {
            viewHolder.originalPrice.setText(String.format(Locale.getDefault(), "%s%s",inflater.getContext().getResources().getString(R.string.P2), FormatUtils.formatPrice(lesson.getOriginalPrice())));
        } else {
            viewHolder.originalPrice.setText("");
        }

        // The two official types use fixed drawables. Any other course loads its owner's avatar,
        // else the first photo's thumbnail, else the cover URL.
        if (lesson.getCourseType() == CourseType.kOfficial) {
            viewHolder.cover.setImageResource(R.drawable.B);
        } else if (lesson.getCourseType() == CourseType.kOfficialClass) {
            viewHolder.cover.setImageResource(R.drawable.A);
        } else {
            String url = lesson.getOwner() != null ? lesson.getOwner().getAvatarUrl() :
                    lesson.getPhotos().size() > 0 ? lesson.getPhotos().get(0).thumbPath()  : lesson.getCover().getUrl();
            ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(url, viewHolder.cover, R.mipmap.d);
        }

        if (lesson.getOwner() != null && lesson.getOwner().hasBadge()) {
            viewHolder.badge.setVisibility(View.VISIBLE);
            ImageLoadUtil.INSTANCE.getInstance().displayImage(OnlineConfig.getInstance().getBadgeUrl(1, lesson.getOwner().badgeType()), viewHolder.badge);
        } else {
            viewHolder.badge.setVisibility(View.GONE);
        }

        // Hidden by default and shown only when the owner's country code maps to a Country with a
        // non-empty flag URL.
        viewHolder.flag.setVisibility(View.GONE);
        if (lesson.getOwner() != null && !TextUtils.isEmpty(lesson.getOwner().getCountryCode())) {
            Country country = CountryDataManager.getInstance().getCountry(lesson.getOwner().getCountryCode());
            if (country != null && !TextUtils.isEmpty(country.countryFlagUrl())) {
                viewHolder.flag.setVisibility(View.VISIBLE);
                ImageLoadUtil.INSTANCE.getInstance().displayImage(country.countryFlagUrl(), viewHolder.flag);
            }
        }

        // Listeners are bound again on every bind, so a recycled row acts on its current lesson
        // and position.
        ViewHolder.getClickView(viewHolder).setOnClickListener(view -> openDetail(lesson, view));
        ViewHolder.getClickView(viewHolder).setOnLongClickListener(view -> showOperationSheet(lesson, i, view));


        return convert;
    }

    private void openDetail(final Course lesson, View view) {

        // The event fires only when an analytics key has been set on the adapter, as
        // MyCollectedLessonsFragment does.
        if (!TextUtils.isEmpty(mUMAnalyticsKey)) {
            UMAnalyticsHelper.onEvent(
                mContext, mUMAnalyticsKey, mUMAnalyticsTag);
        }
        CourseDetailActivity.startWithChannel(mContext, lesson, channel, false);
    }

    private void onSheetItemSelected(final Course course, final int position, int cmd) {
        // Only command 1, the single sheet item, does anything; any other value is ignored.
        if (cmd == 1) {
            // The HUD stays up until onRemoveResult dismisses it, on both success and failure.
            XCProgressHUD.show((Activity) mContext);
            CourseOperation.collectCourse(mContext, course.getCourseId(), false, 0L, channel, task -> onRemoveResult(position, task));
        }
    }

    private void onRemoveResult(int position, HttpTask task) {
        XCProgressHUD.dismiss((Activity) mContext);
        HttpEngine.Result result = task.result;
        // The row is removed locally only when the list is a CollectLessonList; a failure shows
        // the server's error message in a long toast.
        if (result.success) {
            if (mList instanceof CollectLessonList) {
                ((CollectLessonList) mList).removeItem(position);
            }
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.errorMessage());
        }
    }

    private boolean showOperationSheet(final Course item, final int position, View view) {
        ArrayList<XCEditSheet.Item> arrayList = new ArrayList<>();
        arrayList.add(new XCEditSheet.Item(1, mContext.getString(R.string.h1)));
        XCEditSheet.show((Activity) mContext, null, arrayList, cmd -> onSheetItemSelected(item, position, cmd));
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * divider and clickView are private and set through static helpers, while the other views are
     * public fields filled directly.
     */
    private static class ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView price;
        public TextView originalPrice;
        public TextView lessonCount;
        public TextView buyerCount;
        public TextView tag;
        public ImageView flag;
        public ImageView badge;
        private View divider;
        private View clickView;
        static View getDivider(ViewHolder holder) {
            return holder.divider;
        }
        static void setDivider(ViewHolder holder, View divider) {
            holder.divider = divider;
        }
        static View getClickView(ViewHolder holder) {
            return holder.clickView;
        }
        static void setClickView(ViewHolder holder, View clickView) {
            holder.clickView = clickView;
        }
    }
}
