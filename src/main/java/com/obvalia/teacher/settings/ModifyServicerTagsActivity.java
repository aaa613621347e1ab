/*
 * Lets a teacher manage tags in three lists. Personal tags, capped at 5, are toggled on and off.
 * Recommended tags can be added to the personal list. Custom tags offer a single current tag.
 * onCreate loads the lists and the current tag through TagsOperation. Each list lives in a field
 * and is redrawn by rebuilding its container's views. Adds and deletes change the local lists only
 * after TagsOperation reports success, then all three lists are redrawn. Tags are compared by
 * getLabel(), not by object identity.
 */
package com.obvalia.teacher.settings;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.account.profile.UserLabel;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.settings.databinding.ActivityModifyServicerTagsBinding;
import com.obvalia.teacher.settings.operation.TagsOperation;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.ArrayList;

/*
* 老师选择标签
* */
@Route(path = "/teacher_setting/setting/modify/tags", name = "老师选择标签")
public class ModifyServicerTagsActivity extends BaseBindingActivity<RendaVelViewModel, ActivityModifyServicerTagsBinding> {

    /**
     * The tags the user currently has; they are always drawn selected, and addPersonalLabel caps
     * them at 5.
     */
    private final ArrayList<UserLabel> personalLabels = new ArrayList<>();
    /**
     * Candidates for the current tag. A successfully added tag is appended here if absent, and a
     * deleted tag is removed.
     */
    private final ArrayList<UserLabel> customLabels = new ArrayList<>();
    /**
     * Suggestions drawn with toggle behaviour; they are replaced only when loadLabels returns.
     */
    private final ArrayList<UserLabel> recommendedLabels = new ArrayList<>();
    /**
     * The current tag highlighted in the custom list; it is null until getCurrentLabel or a
     * custom-tag click sets it.
     */
    private UserLabel selectedLabel;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_modify_servicer_tags;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loading is skipped if the activity is already being destroyed, but the page-entry event
        // is reported either way.
        if (!isDestroy()) {
            loadLabels();

            TagsOperation.getCurrentLabel(this, this::onLabelPicked);
        }
        UMAnalyticsHelper.reportEvent(this, "individual_label", "页面进入");
    }

    @Override
    protected void registerListeners() {

    }

    private void addPersonalLabel(UserLabel label) {
        UMAnalyticsHelper.reportEvent(this, "individual_label", "添加标签");
        // The limit is checked against the local list, so with 5 tags a sixth tap only shows the
        // toast and sends no request.
        if (personalLabels.size() >= 5) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(
                    AndroidPlatformUtil.isChineseLocale() ? "最多只能有5个性标签" :
                            "Sorry, you can only add 5 tags");
            return;
        }

        TagsOperation.addUserLabel(this, label, new TagsOperation.OnAddUserLabel() {
            @Override
            public void onAddFailed(String errorMessage) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(errorMessage);
            }

            @Override
            public void onAddSuccess() {
                // On success the tag also becomes a custom candidate if it is not one yet, then it
                // joins the personal tags and every list is redrawn.
                if (!isCustomLabel(label)) {
                    customLabels.add(label);
                }
                personalLabels.add(label);
                refreshAllLabels();
            }
        });
    }

    private void deleteLabel(UserLabel label) {
        TagsOperation.deleteUserLabel(this, label, new TagsOperation.OnDeleteUserLabel() {
            @Override
            public void onDeleteFailed(String message) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(message);
            }

            @Override
            public void onDeleteSuccess() {
                // The local lists change only after the server confirms, so a failed delete leaves
                // the display as it was.
                if (isCustomLabel(label)) {
                    removeCustomLabel(label);
                }
                removePersonalLabel(label);
                refreshAllLabels();
            }
        });
    }

    /**
     * deletable is true for the personal list, which always draws selected. It is false for the
     * recommended list, where a tag draws selected only if the user already has it.
     */
    private TextView buildToggleLabelView(UserLabel label, boolean deletable) {
        TextView textView = createLabelView(label);
        if (deletable) {
            applyLabelStyle(textView, true);
        } else {
            if (isPersonalLabel(label)) {
                applyLabelStyle(textView, true);
            } else {
                applyLabelStyle(textView, false);
            }
        }
        textView.setOnClickListener(v -> onLabelClicked(deletable, label, v));
        return textView;
    }

    /**
     * In either list, a tag the user has is deleted, and a recommended tag the user lacks is
     * added. A personal-list entry missing from personalLabels does nothing.
     */
    private void onLabelClicked(boolean deletable, UserLabel label, View v) {
        if (deletable) {
            if (isPersonalLabel(label)) {
                deleteLabel(label);
            }
        } else {
            if (isPersonalLabel(label)) {
                deleteLabel(label);
            } else {
                addPersonalLabel(label);
            }
        }
    }

    private void applyLabelStyle(TextView textView, boolean selected) {
        if (selected) {
            textView.setBackgroundResource(R.drawable.bg_label_selected);
            textView.setTextColor(getResources().getColor(R.color.label_text_selected));
        } else {
            textView.setBackgroundResource(R.drawable.bg_label_normal);
            textView.setTextColor(getResources().getColor(R.color.label_text_normal));
        }
    }

    /**
     * Receives the current tag from getCurrentLabel and redraws the custom list so it is
     * highlighted.
     */
    private void onLabelPicked(UserLabel label) {
        selectedLabel = label;
        refreshCustomLabels();
    }

    private TextView buildCustomLabelView(UserLabel label) {
        TextView view = createLabelView(label);
        // The highlight matches by getLabel(), so the current tag shows selected even when it is a
        // different object.
        applyLabelStyle(view, selectedLabel != null && selectedLabel.getLabel().equals(label.getLabel()));
        view.setOnClickListener(v -> onCustomLabelClicked(label, v));
        return view;
    }

    private void onCustomLabelClicked(UserLabel label, View v) {
        // selectedLabel changes only when setCurrentLabel's callback runs; without it the
        // highlight stays on the old tag.
        TagsOperation.setCurrentLabel(this, label, () -> {
            selectedLabel = label;
            refreshCustomLabels();
        });
    }

    private void loadLabels() {
        TagsOperation.getUserLabels(this, new TagsOperation.OnGetUserLabels() {

            @Override
            public void onGetUserLabels(ArrayList<UserLabel> labels, ArrayList<UserLabel> customLabels, ArrayList<UserLabel> recommendedLabels) {
                // Each list is replaced wholesale. The outer fields are qualified because the
                // callback parameters share their names.
                personalLabels.clear();
                personalLabels.addAll(labels);
                refreshPersonalLabels();
                ModifyServicerTagsActivity.this.recommendedLabels.clear();
                ModifyServicerTagsActivity.this.recommendedLabels.addAll(recommendedLabels);
                refreshRecommendedLabels();
                ModifyServicerTagsActivity.this.customLabels.clear();
                ModifyServicerTagsActivity.this.customLabels.addAll(customLabels);
                refreshCustomLabels();
            }

        });
    }

    /**
     * Custom highlights, personal membership and recommended styling all depend on the changed
     * lists, so all three are rebuilt.
     */
    private void refreshAllLabels() {
        refreshCustomLabels();
        refreshPersonalLabels();
        refreshRecommendedLabels();
    }

    private void refreshPersonalLabels() {
        mBindingView.personalLabelContainer.removeAllViews();
        // An empty personal list shows the empty-state text instead of the container.
        if (personalLabels.size() < 1) {
            mBindingView.tvEmptyLabels.setVisibility(View.VISIBLE);
            mBindingView.personalLabelContainer.setVisibility(View.GONE);
        } else {
            mBindingView.tvEmptyLabels.setVisibility(View.GONE);
            mBindingView.personalLabelContainer.setVisibility(View.VISIBLE);
        }

        for (UserLabel label : personalLabels) {
            mBindingView.personalLabelContainer.addView(buildToggleLabelView(label, true));
        }
    }

    private void refreshCustomLabels() {
        mBindingView.customLabelContainer.removeAllViews();
        // The whole custom section hides when there are no candidates; the recommended container
        // has no such empty handling.
        if (customLabels.isEmpty()) {
            mBindingView.customLabelSection.setVisibility(View.GONE);
        } else {
            mBindingView.customLabelSection.setVisibility(View.VISIBLE);
        }
        for (UserLabel label : customLabels) {
            mBindingView.customLabelContainer.addView(buildCustomLabelView(label));
        }
    }

    private void refreshRecommendedLabels() {
        mBindingView.recommendedLabelContainer.removeAllViews();
        for (UserLabel label : recommendedLabels) {
            mBindingView.recommendedLabelContainer.addView(buildToggleLabelView(label, false));
        }
    }

    /**
     * Builds an unstyled chip: wrap-content size, 8dp top and right margins, 6dp horizontal
     * padding, and centered text from getName(). Callers then apply the selected or normal style.
     */
    public TextView createLabelView(UserLabel label) {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AndroidPlatformUtil.dpToPx(8, this), AndroidPlatformUtil.dpToPx(8, this), 0);
        textView.setLayoutParams(layoutParams);
        textView.getPaint().setTextSize((float) ResourcesUtils.getDimensionPixelSize(this, R.dimen.label_text_size));
        textView.setTextColor(getResources().getColor(R.color.label_text_normal));
        textView.setPadding(AndroidPlatformUtil.dpToPx(6, this), 0, AndroidPlatformUtil.dpToPx(6, this), 0);
        textView.setGravity(Gravity.CENTER);
        textView.setText(label.getName());
        return textView;
    }

    /**
     * Removes the first entry whose getLabel() matches, then breaks at once, since continuing the
     * for-each after remove would throw ConcurrentModificationException.
     */
    private void removePersonalLabel(UserLabel targetLabel) {
        for (UserLabel label : personalLabels) {
            if (label.getLabel().equals(targetLabel.getLabel())) {
                personalLabels.remove(label);
                break;
            }
        }
    }

    /**
     * Same first-match removal as removePersonalLabel, with the same need to break right after
     * removing.
     */
    private void removeCustomLabel(UserLabel targetLabel) {
        for (UserLabel label : customLabels) {
            if (label.getLabel().equals(targetLabel.getLabel())) {
                customLabels.remove(label);
                break;
            }
        }
    }

    /**
     * Linear scan matching by getLabel() that returns true on the first hit; an empty list gives
     * false.
     */
    private boolean isPersonalLabel(UserLabel label) {
        boolean isSelect = false;
        for (UserLabel pLabel : personalLabels) {
            if (pLabel.getLabel().equals(label.getLabel())) {
                isSelect = true;
                return isSelect;
            }
        }
        return isSelect;
    }

    /**
     * Same getLabel() scan as isPersonalLabel, run over the custom candidates.
     */
    private boolean isCustomLabel(UserLabel label) {
        boolean isCustom = false;
        for (UserLabel cLabel : customLabels) {
            if (cLabel.getLabel().equals(label.getLabel())) {
                isCustom = true;
                return isCustom;
            }
        }
        return isCustom;
    }
}
