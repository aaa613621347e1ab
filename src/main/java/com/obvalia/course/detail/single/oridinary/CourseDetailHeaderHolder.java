/*
 * Inflates the course header, keeps its views, and tracks two pieces of state the screen reads
 * back: the chosen price package and the teacher profile. setCourse refreshes the text and cover,
 * keeps or resets the choice through findPrice, and redraws the packages with showPrices; each
 * package tap changes the choice and redraws. setServicerProfile fills in the teacher name, status
 * and follow label. The follow button toggles through FollowManager, whose answer then sets the
 * label.
 */
package com.obvalia.course.detail.single.oridinary;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.course.base.ExtendPrice;
import com.obvalia.course.detail.other.OnShowPictures;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.talk.baseservice.course.Channel;
import com.rendavel.profile.domain.FollowManager;
import com.rendavel.profile.domain.ServicerProfile;
import com.rendavel.profile.domain.ServicerStatus;
import com.obvalia.utils.FormatUtils;

import java.util.Objects;

/**
 * The header of the course detail list: cover, title, description, the price packages to pick
 * from, the teacher with status and follow button, the rebuy button and the sold count. Tapping
 * the cover asks the screen to show the course pictures.
 */
public class CourseDetailHeaderHolder {

    private final Activity activity;
    private final View headerView;
    private final ImageView coverView;
    private final TextView titleView;
    private final TextView descriptionView;
    private final LinearLayout priceContainer;
    private final TextView teacherNameView;
    private final TextView statusView;
    private final TextView followView;
    private final Button bottomButton;
    private final TextView remainingTextView;

    private Course course;
    private ServicerProfile servicerProfile;
    private ExtendPrice selectedDuration;
    private OnShowPictures onShowPictures;

    public CourseDetailHeaderHolder(Activity activity, Course course, Channel channel) {
        this.activity = activity;
        headerView = LayoutInflater.from(activity).inflate(R.layout.course_detail_header, null);
        coverView = headerView.findViewById(R.id.course_header_cover);
        titleView = headerView.findViewById(R.id.course_header_title);
        descriptionView = headerView.findViewById(R.id.course_header_desc);
        priceContainer = headerView.findViewById(R.id.course_header_prices);
        teacherNameView = headerView.findViewById(R.id.course_header_teacher);
        statusView = headerView.findViewById(R.id.course_header_status);
        followView = headerView.findViewById(R.id.course_header_follow);
        bottomButton = headerView.findViewById(R.id.h);
        remainingTextView = headerView.findViewById(R.id.course_header_remaining);
        // Taps made before setOnShowPictures is called are ignored.
        coverView.setOnClickListener(v -> {
            if (onShowPictures != null) {
                onShowPictures.showPictures();
            }
        });
        followView.setOnClickListener(v -> toggleFollow());
        // resetPrice is true on first show, so the first package starts chosen.
        setCourse(course, true);
    }

    public View getHeaderView() {
        return headerView;
    }

    public Button getBottomButton() {
        return bottomButton;
    }

    public TextView getRemainingTextView() {
        return remainingTextView;
    }

    public void setOnShowPictures(OnShowPictures onShowPictures) {
        this.onShowPictures = onShowPictures;
    }

    /**
     * Shows the course. With resetPrice the first price package is chosen again; otherwise the
     * chosen one stays when the course still offers it.
     */
    public void setCourse(Course course, boolean resetPrice) {
        this.course = course;
        titleView.setText(course.getTitle());
        descriptionView.setText(course.getDescription());
        if (course.getCover() != null) {
            ImageLoadUtil.INSTANCE.getInstance().displayImage(course.getCover().getUrl(), coverView);
        }
        // With resetPrice the old choice is dropped; otherwise findPrice looks for it in the new
        // list.
        ExtendPrice kept = resetPrice ? null : findPrice(course, selectedDuration);
        if (kept == null) {
            // When there is no match or a reset, the first package is chosen, or null when the
            // course offers none.
            selectedDuration = course.getPrices().isEmpty() ? null : course.getPrices().get(0);
        } else {
            selectedDuration = kept;
        }
        showPrices();
    }

    /**
     * Returns the new list's own instance rather than old, so the identity check in showPrices
     * marks it selected. A package matches when it equals old or when its lesson count and price
     * both agree. Example: old is 10 lessons at 1990, and the reloaded list holds a different
     * object with 10 lessons at 1990; that object is returned. A null old means there is nothing
     * to keep.
     */
    private static ExtendPrice findPrice(Course course, ExtendPrice old) {
        if (old == null) {
            return null;
        }
        for (ExtendPrice price : course.getPrices()) {
            if (price.equals(old) || (price.getLessonCount() == old.getLessonCount()
                    && Objects.equals(price.getPrice(), old.getPrice()))) {
                return price;
            }
        }
        return null;
    }

    private void showPrices() {
        // Rebuilt in full on each call, so stale items never remain.
        priceContainer.removeAllViews();
        for (ExtendPrice price : course.getPrices()) {
            TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.course_detail_price_item, priceContainer, false);
            item.setText(activity.getString(R.string.course_price_package, price.getLessonCount(),
                    FormatUtils.formatPrice(price.getPrice())));
            item.setSelected(price == selectedDuration);
            item.setOnClickListener(v -> {
                // The tap only changes the choice, and the redraw updates which item is selected.
                selectedDuration = price;
                showPrices();
            });
            priceContainer.addView(item);
        }
    }

    /** The chosen price package; null when the course has none. */
    public ExtendPrice getSelectedDuration() {
        return selectedDuration;
    }

    /** The lessons of the chosen package. */
    public int getLessonCount() {
        // No package gives 0.
        return selectedDuration == null ? 0 : selectedDuration.getLessonCount();
    }

    public void setServicerProfile(ServicerProfile profile) {
        this.servicerProfile = profile;
        // A null profile is still stored, so later follow taps are ignored and a later
        // refreshFollowStatus shows the follow label. The name and status views keep their
        // previous text.
        if (profile == null) {
            return;
        }
        teacherNameView.setText(profile.showName());
        setServicerStatus(profile.getServicerStatus());
        refreshFollowStatus();
    }

    public void setServicerStatus(ServicerStatus status) {
        // kOnline and kBusy get their own text; every other status, null included, shows offline.
        if (status == ServicerStatus.kOnline) {
            statusView.setText(R.string.course_status_online);
        } else if (status == ServicerStatus.kBusy) {
            statusView.setText(R.string.course_status_busy);
        } else {
            statusView.setText(R.string.course_status_offline);
        }
    }

    public void refreshFollowStatus() {
        // Asks FollowManager each time instead of keeping a flag here; no profile counts as not
        // followed.
        boolean followed = servicerProfile != null && FollowManager.getInstance().isFollowed(servicerProfile.getUid());
        followView.setText(followed ? R.string.followed : R.string.follow);
    }

    private void toggleFollow() {
        // Without a profile there is no uid to follow.
        if (servicerProfile == null) {
            return;
        }
        // Both callbacks re-read FollowManager instead of using the isFollowed argument, so the
        // label shows what FollowManager reports after the attempt, whether it succeeded or not.
        FollowManager.getInstance().toggleFollow(activity, servicerProfile.getUid(), new FollowManager.OnFollowResultListener() {
            @Override
            public void onActionSuccess(long followedId, boolean isFollowed) {
                refreshFollowStatus();
            }

            @Override
            public void onActionFailure(long followedId, boolean isFollowed, String reason) {
                refreshFollowStatus();
            }
        });
    }
}
