/*
 * Shows a rating page for one lesson: the user scores the teacher, photo and network rows with
 * star views, picks the tags offered for each score, adds a comment and submits. initData turns
 * the intent's option into a RatingOption and returns false when any id is 0; onCreate then
 * requests the lesson's existing rating and the tag configuration separately. Chosen tags live in
 * selectedTags, keyed by tag id, which the star listeners, tag chips, validation and submission
 * all share. canRate switches between an editable form and a read-only view of an earlier rating,
 * and the confirm button checks each row before submitRating sends everything.
 */
package cn.obvalia.talk.module.order.rating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.FlowLayout;
import cn.cydevex.ui.widget.LoadingDialogUtil;

import cn.cydevex.ResourcesUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.OrderEventType;
import com.obvalia.baselogic.country.model.Country;
import com.obvalia.baselogic.country.model.CountryDataManager;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.event.EventListener;
import com.obvalia.utils.toast.ToastUtil;
import com.rendavel.rating.R;
import com.rendavel.rating.customer.CheckInShareSuccessActivity;
import com.rendavel.rating.databinding.RatingSingleClassBinding;
import com.rendavel.rating.student.model.RatingStarLabel;
import com.rendavel.rating.student.model.RatingStarLabelCountGroup;
import com.rendavel.rating.student.model.RatingStarLabelTypeGroup;
import com.rendavel.rating.student.operation.RatingOperation;
import com.rendavel.rating.student.operation.RatingSingleClassOption;
import com.rendavel.rating.student.operation.RatingStarLabelOperation;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

@Route(path = "/rating/student/single_class")
public class RatingSingleClassActivity
        extends BaseBindingActivity<RendaVelViewModel, RatingSingleClassBinding>
        implements View.OnClickListener, EventListener {

    /**
     * Shared RatingManager instance, set in initData; the page uses it to mark, clear and request
     * a favorite flag per lesson id.
     */
    private RatingManager favoriteManager;

    /**
     * One tip per star count, indexed by count minus one; the star listeners ignore any count
     * beyond its length.
     */
    private String[] starTips;
    private RatingOption option;

    /**
     * True while the form is editable: set in initData, recomputed from the existing rating, and
     * cleared after a successful submit. Tag clicks and submitRating do nothing when it is false,
     * and refreshTags runs only when it is false.
     */
    private boolean canRate;


    /**
     * Tag configuration keyed by rating type (1 teacher, 2 photo, 3 network), replaced when the
     * config request returns.
     */
    private SparseArray<RatingStarLabelTypeGroup> tagGroups = new SparseArray<>();
    /**
     * Tags currently chosen across all three rows, keyed by tag id; each tag's rating type tells
     * which row it belongs to.
     */
    private LongSparseArray<RatingStarLabel> selectedTags = new LongSparseArray<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rating_single_class;
    }

    @Override
    protected boolean initData() {
        // Two option types are accepted; any other extra leaves option null and initData returns
        // false.
        Object serializable = getIntent().getSerializableExtra("option");
        if (serializable instanceof RatingOption) {
            option = (RatingOption) serializable;
        } else if (serializable instanceof RatingSingleClassOption) {
            // The order rows pass the option under the newer option's names: the class, lesson and
            // order ids as teacherId, endTime and startTime, the teacher's id, name, avatar and
            // country as courseId, courseName, teacherName and remark.
            RatingSingleClassOption given = (RatingSingleClassOption) serializable;
            option = new RatingOption.Builder().setClassId(given.getTeacherId()).setLessonId(given.getEndTime())
                    .setOrderId(given.getStartTime()).setUserId(given.getCourseId()).setTitle(given.getCourseName())
                    .setTeacherName(given.getCourseName()).setAvatarUrl(given.getTeacherName())
                    .setCountryCode(given.getRemark()).build();
        }
        if (option != null) {
            // All four ids must be nonzero; the lesson id keys the favorite, rating and tag
            // requests, and the user id goes with the submission.
            if (option.classId == 0 || option.orderId == 0 || option.lessonId == 0 || option.userId == 0) {
                return false;
            } else {
                favoriteManager = RatingManager.getInstance();
                starTips = getResources().getStringArray(R.array.rating_star_tip);
                canRate = true;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void initViews() {
        mBindingView.navBar.setTitle(getString(R.string.rating) + "(" + option.title + ")");
        // A lesson already marked favorite gets its box unchecked and hidden and its mark cleared;
        // otherwise the box is shown checked and the lesson marked, so removeFavorite will send a
        // request after submitting.
        if (favoriteManager.isFavorite(option.lessonId)) {
            mBindingView.cbFavorite.setChecked(false);
            mBindingView.cbFavorite.setVisibility(View.GONE);
            favoriteManager.clearFavorite(option.lessonId);
        } else {
            mBindingView.cbFavorite.setChecked(true);
            mBindingView.cbFavorite.setVisibility(View.VISIBLE);
            favoriteManager.addFavorite(option.lessonId);
        }

        // Comments are capped at 200 characters.
        mBindingView.etComment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(option.avatarUrl, mBindingView.imgAvatar, R.drawable.default_avatar);
        mBindingView.tvTeacherName.setText(option.teacherName);
        // The flag is found by matching the country's string code; the first match ends the loop,
        // and a match without a flag URL shows no flag.
        if (!TextUtils.isEmpty(option.countryCode)) {
            for (Country countryInfo : CountryDataManager.getInstance().getCountryList()) {
                if (countryInfo.countryStringCode().equals(option.countryCode)) {
                    if (countryInfo.countryFlagUrl() != null) {
                        ImageLoadUtil.INSTANCE.getInstance().displayImage(countryInfo.countryFlagUrl(), mBindingView.imgFlag);
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void registerListeners() {
        mBindingView.btnConfirm.setOnClickListener(this);
        // Each row reloads its tags when its count changes: n stars shows tip n-1 and the tag set
        // stored under score n*100, so 3 stars use key 300. A score with no tags hides the row.
        mBindingView.teacherStar.setOnSetStar((view, count) -> {
            if (count > 0 && count <= starTips.length) {
                mBindingView.tvTeacherStarTip.setText(starTips[count - 1]);
                ArrayList<RatingStarLabel> tags = loadTags(1, count * 100);
                if (tags.isEmpty()) {
                    mBindingView.flowTeacherTags.removeAllViews();
                    mBindingView.flowTeacherTags.setVisibility(View.GONE);
                } else {
                    addTagViews(mBindingView.flowTeacherTags, tags);
                }
            }
        });

        // Same as the teacher row, for rating type 2.
        mBindingView.photoStar.setOnSetStar((view, count) -> {
            if (count > 0 && count <= starTips.length) {
                mBindingView.tvPhotoStarTip.setText(starTips[count - 1]);
                ArrayList<RatingStarLabel> tags = loadTags(2, count * 100);
                if (tags.isEmpty()) {
                    mBindingView.flowPhotoTags.removeAllViews();
                    mBindingView.flowPhotoTags.setVisibility(View.GONE);
                } else {
                    addTagViews(mBindingView.flowPhotoTags, tags);
                }
            }
        });

        // Same as the teacher row, for rating type 3.
        mBindingView.networkStar.setOnSetStar((view, count) -> {
            if (count > 0 && count <= starTips.length) {
                mBindingView.tvNetworkStarTip.setText(starTips[count - 1]);
                ArrayList<RatingStarLabel> tags = loadTags(3, count * 100);
                if (tags.isEmpty()) {
                    mBindingView.flowNetworkTags.removeAllViews();
                    mBindingView.flowNetworkTags.setVisibility(View.GONE);
                } else {
                    addTagViews(mBindingView.flowNetworkTags, tags);
                }
            }
        });
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.track(v);
        int id = v.getId();
        if (R.id.btn_confirm == id) {
            boolean label1 = false;
            boolean label2 = false;
            boolean label3 = false;
            // Records which rows have at least one selected tag.
            for (int i = 0; i < selectedTags.size(); i++) {
                RatingStarLabel value = selectedTags.valueAt(i);
                if (value.getRatingType() == 1) {
                    label1 = true;
                } else if (value.getRatingType() == 2) {
                    label2 = true;
                } else if (value.getRatingType() == 3) {
                    label3 = true;
                }
            }

            // Checks run teacher, photo, network, and only the first failure is shown. Each row
            // needs a score; a teacher or photo score below 5, or a network score below 4, also
            // needs a tag from that row. So 4 network stars pass without tags, while 4 photo stars
            // do not.
            if (mBindingView.teacherStar.getCurrentCount() == 0) {
                ToastUtil.showText(getString(R.string.rating_activity_tips_rating, getString(R.string.rating_single_teacher_title)));
            } else if (mBindingView.teacherStar.getCurrentCount() < 5 && !label1) {
                ToastUtil.showText(getString(R.string.rating_single_label_select_tip, getString(R.string.rating_single_teacher_title)));
            } else if (mBindingView.photoStar.getCurrentCount() == 0) {
                ToastUtil.showText(getString(R.string.rating_activity_tips_rating, getString(R.string.rating_single_photo_title)));
            } else if (mBindingView.photoStar.getCurrentCount() < 5 && !label2) {
                ToastUtil.showText(getString(R.string.rating_single_label_select_tip, getString(R.string.rating_single_photo_title)));
            } else if (mBindingView.networkStar.getCurrentCount() == 0) {
                ToastUtil.showText(getString(R.string.rating_activity_tips_rating, getString(R.string.rating_single_network_title)));
            } else if (mBindingView.networkStar.getCurrentCount() < 4 && !label3) {
                ToastUtil.showText(getString(R.string.rating_single_label_select_tip, getString(R.string.rating_single_network_title)));
            } else {
                // The rating is sent first, then the favorite request follows if the box is
                // checked.
                submitRating();
                removeFavorite();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a valid option no requests are made.
        if (option == null) {
            return;
        }
        // Fetches the lesson's existing scores, comment and chosen tags. Scores arrive multiplied
        // by 100, so 450 becomes 4.5 stars.
        RatingOperation.INSTANCE.ratingStarGet(this, option.lessonId, (public_flag, public_note, guest_note, summary) -> {
            // Results are dropped once isDestroy() reports true.
            if (isDestroy()) return null;

            // Only a lesson without any existing score can still be rated
            canRate = public_flag <= 0 && public_note <= 0 && guest_note <= 0;

            if (!canRate) {
                // Locks the rows so touches no longer change the counts.
                mBindingView.teacherStar.disableModify();
                mBindingView.photoStar.disableModify();
                mBindingView.networkStar.disableModify();
            }

            // A rated lesson shows its rating read-only: the confirm button hidden and the favorite
            // box locked, the comment shown read-only if present and hidden if empty. A lesson not
            // yet rated stays open for rating. setInitStar ignores 0, so an unscored row keeps its state.
            runOnUiThread(() -> {
                // setInitStar also fires each row's listener, which reloads that row's tag options
                // for the loaded score.
                mBindingView.teacherStar.setInitStar(public_flag / 100.0);
                mBindingView.photoStar.setInitStar(public_note / 100.0);
                mBindingView.networkStar.setInitStar(guest_note / 100.0);
                if (canRate) return;

                mBindingView.etComment.setText(summary);
                if (TextUtils.isEmpty(summary)) {
                    mBindingView.etComment.setVisibility(View.GONE);
                } else {
                    mBindingView.etComment.setEnabled(false);
                }
                mBindingView.btnConfirm.setVisibility(View.GONE);
                mBindingView.cbFavorite.setClickable(false);
            });
            return null;
        }, tags -> {
            // Existing tags are marked selected. refreshTags draws them only when the config has
            // arrived too and the lesson is read-only, so whichever of the two requests finishes
            // second is the one that draws them.
            for (RatingStarLabel tag : tags) {
                selectedTags.put(tag.getId(), tag);
            }

            refreshTags();
            return null;
        }, e -> {
            // When the request fails, the form stays editable.
            canRate = true;
            mBindingView.teacherStar.setInitStar(0);
            mBindingView.networkStar.setInitStar(0);
            mBindingView.photoStar.setInitStar(0);
            return null;
        });

        RatingStarLabelOperation.INSTANCE.getRatingStarLabelConfig(this, option.lessonId, ratingTagGroups -> {
            // The config callback also calls refreshTags, covering the case where it arrives after
            // the existing tags.
            tagGroups = ratingTagGroups;
            refreshTags();
            return null;
        });
    }

    @Override
    protected void onDestroy() {
        // When a customer-app page with a shareable option closes, the check-in share screen is
        // opened.
        if (AppInstanceHelper.isCustomerApp() && option != null && option.shareable) {
            startActivity(new Intent(this, CheckInShareSuccessActivity.class));
        }
        super.onDestroy();
    }

    /**
     * Replaces the row's content with one chip per tag and makes the row visible.
     */
    private void addTagViews(@NonNull FlowLayout flowLayout, ArrayList<RatingStarLabel> tags) {
        flowLayout.removeAllViews();
        flowLayout.setVisibility(View.VISIBLE);
        for (RatingStarLabel tag : tags) {
            flowLayout.addView(createTagView(tag));
        }
    }

    /**
     * Builds a rounded chip with the space_27 height and space_10 top and right margins; its
     * colours show whether its id is already in selectedTags.
     */
    private TextView createTagView(RatingStarLabel tag) {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) ResourcesUtils.getDimension(this, R.dimen.space_27));
        int itemMargin = (int) ResourcesUtils.getDimension(this, R.dimen.space_10);
        params.setMargins(0, itemMargin, itemMargin, 0);
        textView.setLayoutParams(params);
        textView.getPaint().setTextSize(
                ResourcesUtils.getDimension(BaseApp.getApplication(), R.dimen.text_size_14));

        if (selectedTags.get(tag.getId()) != null) {
            textView.setTextColor(getResources().getColor(R.color.text_color_ff9300));
            textView.setBackgroundResource(R.drawable.bg_corner_fff4e4_13d5);
        } else {
            textView.setTextColor(getResources().getColor(R.color.text_color_33));
            textView.setBackgroundResource(R.drawable.bg_corner_f0_13d5);
        }

        int paddingH = (int) ResourcesUtils.getDimension(this, R.dimen.space_15);
        textView.setPadding(paddingH, 0, paddingH, 0);
        textView.setGravity(Gravity.CENTER);
        textView.setText(tag.getTagName());

        // A tap toggles the tag in selectedTags and restyles only this chip; taps are ignored once
        // the form is read-only.
        textView.setOnClickListener(v -> {
            if (!canRate) {
                return;
            }
            if (selectedTags.get(tag.getId()) != null) {
                selectedTags.remove(tag.getId());
                textView.setTextColor(getResources().getColor(R.color.text_color_33));
                textView.setBackgroundResource(R.drawable.bg_corner_f0_13d5);
            } else {
                selectedTags.put(tag.getId(), tag);
                textView.setTextColor(getResources().getColor(R.color.text_color_ff9300));
                textView.setBackgroundResource(R.drawable.bg_corner_fff4e4_13d5);
            }
        });
        return textView;
    }

    /**
     * Returns the tags configured for a rating type and score, or a new empty list when the type,
     * the score or the labels are missing. Only when tags exist does it drop that row's earlier
     * selections, so a score without tags keeps them.
     */
    private ArrayList<RatingStarLabel> loadTags(int group, int score) {
        RatingStarLabelTypeGroup tagGroup = tagGroups.get(group);
        if (tagGroup == null) {
            return new ArrayList<>();
        }

        final RatingStarLabelCountGroup tagList = tagGroup.getLabelCountGroups().get(score);
        if (tagList == null) {
            return new ArrayList<>();
        }

        ArrayList<RatingStarLabel> tags = tagList.getLabels();
        if (tags.isEmpty()) {
            return new ArrayList<>();
        }

        // A new score shows a new tag set, so earlier selections of this group are dropped
        ArrayList<Long> toRemove = new ArrayList<>();
        for (int i = 0; i < selectedTags.size(); i++) {
            RatingStarLabel value = selectedTags.valueAt(i);
            if (value.getRatingType() == group) {
                toRemove.add(value.getId());
            }
        }
        for (Long id : toRemove) {
            selectedTags.remove(id);
        }

        return tags;
    }

    /**
     * Only a checked box sends the request. On success the box is unchecked and hidden and the
     * lesson's local mark is cleared; a failure leaves all of this unchanged.
     */
    private void removeFavorite() {
        if (mBindingView.cbFavorite.isChecked()) {
            favoriteManager.requestFavorite(option.lessonId, new RatingManager.FavoriteCallback() {
                @Override
                public void onSuccess(long classId, boolean isFavorite) {
                    mBindingView.cbFavorite.setChecked(false);
                    mBindingView.cbFavorite.setVisibility(View.GONE);
                    favoriteManager.clearFavorite(option.lessonId);
                }

                @Override
                public void onFailure(long classId, boolean isFavorite, String errorMessage) {

                }
            });
        }

    }

    /**
     * For the read-only view, redraws each row with only the tags the earlier rating chose. It
     * waits until both the config and the selected tags are present.
     */
    private void refreshTags() {
        if (tagGroups.size() == 0 || selectedTags.size() == 0 || canRate) {
            return;
        }

        ArrayList<RatingStarLabel> group1 = new ArrayList<>();
        ArrayList<RatingStarLabel> group2 = new ArrayList<>();
        ArrayList<RatingStarLabel> group3 = new ArrayList<>();

        for (int i = 0; i < selectedTags.size(); i++) {
            RatingStarLabel value = selectedTags.valueAt(i);
            if (value.getRatingType() == 1) {
                group1.add(value);
            } else if (value.getRatingType() == 2) {
                group2.add(value);
            } else if (value.getRatingType() == 3) {
                group3.add(value);
            }
        }

        if (group1.isEmpty()) {
            mBindingView.flowTeacherTags.removeAllViews();
            mBindingView.flowTeacherTags.setVisibility(View.GONE);
        } else {
            addTagViews(mBindingView.flowTeacherTags, group1);
        }

        if (group2.isEmpty()) {
            mBindingView.flowPhotoTags.removeAllViews();
            mBindingView.flowPhotoTags.setVisibility(View.GONE);
        } else {
            addTagViews(mBindingView.flowPhotoTags, group2);
        }

        if (group3.isEmpty()) {
            mBindingView.flowNetworkTags.removeAllViews();
            mBindingView.flowNetworkTags.setVisibility(View.GONE);
        } else {
            addTagViews(mBindingView.flowNetworkTags, group3);
        }
    }

    /**
     * Opens the page with the option under the key initData reads, and logs a "rating" analytics
     * event with from as its value.
     */
    public static void start(Context context,
                             RatingSingleClassActivity.RatingOption option, String from) {
        Intent intent = new Intent(context, RatingSingleClassActivity.class);
        intent.putExtra("option", option);
        context.startActivity(intent);
        UMAnalyticsHelper.onEvent(context, "rating", from);
    }

    /**
     * Sends the three star counts truncated to int, the trimmed comment and every selected tag id
     * for the lesson. The loading dialog stays up until one of the two callbacks runs.
     */
    private void submitRating() {
        if (!canRate) {
            return;
        }
        ArrayList<Long> tags = new ArrayList<>();
        for (int i = 0; i < selectedTags.size(); i++) {
            tags.add(selectedTags.valueAt(i).getId());
        }

        CharSequence text = mBindingView.etComment.getText();
        String comment = text != null ? text.toString().trim() : "";

        LoadingDialogUtil.show(this);
        RatingOperation.INSTANCE.ratingStarSet(this,
                option.lessonId, option.userId,
                (int) mBindingView.teacherStar.getCurrentCount(),
                (int) mBindingView.photoStar.getCurrentCount(),
                (int) mBindingView.networkStar.getCurrentCount(),
                comment, tags, () -> {
                    // On success the rows are locked, canRate is cleared, a commit event is posted
                    // on the default EventBus, and the page closes.
                    LoadingDialogUtil.dismiss(this);
                    mBindingView.teacherStar.disableModify();
                    mBindingView.photoStar.disableModify();
                    mBindingView.networkStar.disableModify();
                    canRate = false;
                    EventBus.getDefault().post(new EventMessage(OrderEventType.kCommit));
                    ToastUtil.show(R.string.rating_success);
                    finish();
                    return null;
                }, e -> {
                    // On failure the error is shown and the form stays editable for another try.
                    LoadingDialogUtil.dismiss(this);
                    ToastUtil.showText(e);
                    return null;
                });
    }

    /**
     * Serializable so it can travel as an intent extra. Its fields are set only through the
     * Builder, and the enclosing activity reads them directly.
     */
    public static class RatingOption implements Serializable {
        private String title;
        private long classId;
        private long userId;
        private long orderId;
        private boolean shareable;
        private long lessonId;
        private String avatarUrl;
        private String countryCode;
        private String teacherName;

        public static class Builder {
            private String title;
            private long classId;
            private long userId;
            private long orderId;
            private long lessonId;
            /**
             * Defaults to false, so the share screen opens only after setShareable(true).
             */
            private boolean shareable = false;
            private String avatarUrl;
            private String countryCode;
            private String teacherName;

            public Builder setClassId(long classId) {
                this.classId = classId;
                return this;
            }

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setUserId(long userId) {
                this.userId = userId;
                return this;
            }

            public Builder setOrderId(long orderId) {
                this.orderId = orderId;
                return this;
            }

            public Builder setShareable(boolean shareable) {
                this.shareable = shareable;
                return this;
            }

            public Builder setAvatarUrl(String avatarUrl) {
                this.avatarUrl = avatarUrl;
                return this;
            }

            public Builder setCountryCode(String country) {
                this.countryCode = country;
                return this;
            }

            public Builder setLessonId(long lessonId) {
                this.lessonId = lessonId;
                return this;
            }

            public Builder setTeacherName(String teacherName) {
                this.teacherName = teacherName;
                return this;
            }

            /**
             * No ids are checked here; initData rejects options whose ids are 0.
             */
            public RatingOption build() {
                return new RatingOption(shareable, title, classId, orderId, userId, lessonId,
                        teacherName, avatarUrl, countryCode);
            }
        }

        private RatingOption(boolean shareable, String title, long classId, long orderId,
                             long userId, long lessonId, String teacherName, String avatarUrl,
                             String countryCode) {
            this.title = title;
            this.classId = classId;
            this.orderId = orderId;
            this.userId = userId;
            this.lessonId = lessonId;
            this.shareable = shareable;
            this.teacherName = teacherName;
            this.avatarUrl = avatarUrl;
            this.countryCode = countryCode;
        }
    }
}
