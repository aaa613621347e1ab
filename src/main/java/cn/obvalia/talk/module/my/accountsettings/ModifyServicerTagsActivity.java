/*
 * Manages a servicer's personal labels in three flow layouts. They show the user's own labels (at
 * most 5), recommended labels, and a priority list from which one label can be selected.
 * loadLabels fills all three lists from /label/get. Each add, remove or select goes through
 * LabelManager, and only its success callback changes the local lists. The views are then rebuilt
 * from the lists. selectedTag loads separately and marks one entry in the priority list. Labels
 * are matched by getId equality throughout, never by object identity.
 */
package cn.obvalia.talk.module.my.accountsettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ViewUtil;
import cn.cydevex.net.HttpTask;
import cn.cydevex.ui.widget.FlowLayout;
import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.config.AppConfig;
import cn.obvalia.talk.config.HttpApi;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.homepage.filter.LabelTag;
import cn.obvalia.talk.module.my.helper.LabelManager;
import cn.obvalia.talk.utils.analytics.EventTracker;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyServicerTagsActivity extends BaseActivity {

    private FlowLayout recommendLayout;
    private FlowLayout myLabelLayout;
    private FlowLayout priorityLayout;
    private TextView promptView;
    private TextView priorityTitle;


    /**
     * Own labels, recommended labels and all labels for the priority area; a label added to
     * myLabels is also added to allLabels if absent, and removing one removes it from both.
     */
    private ArrayList<LabelTag> myLabels = new ArrayList<>();
    private ArrayList<LabelTag> recommendedLabels = new ArrayList<>();
    private ArrayList<LabelTag> allLabels = new ArrayList<>();

    /**
     * Null until loadSelected or a priority click succeeds; compared by id when styling priority
     * views.
     */
    private LabelTag selectedTag;

    public static void launch(Context context) {
        Intent intent = new Intent(context, ModifyServicerTagsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.layout.activity_modify_servicer_tags;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading is skipped if the activity is already destroyed after super.onCreate.
        if (!isDestroy()) {
            loadLabels();
            // This runs alongside loadLabels; either order works, because each callback calls
            // refreshPriorityLabels with whatever the current allLabels and selectedTag are.
            LabelManager.loadSelected(new LabelManager.LabelLoadListener() {
                @Override
                public void onLabelLoaded(final LabelTag tag) {
                    selectedTag = tag;
                    refreshPriorityLabels();
                }
            });
        }
        EventTracker.trackEvent(this, "individual_label", "页面进入");
    }

    @Override
    protected void getViews() {
        recommendLayout = (FlowLayout) findViewById(AppResources.id.vgRecommendLabelContainer);
        myLabelLayout = (FlowLayout) findViewById(AppResources.id.vgMyLabelContainer);
        priorityLayout = (FlowLayout) findViewById(AppResources.id.vgPriorityLabelContainer);
        priorityTitle = (TextView) findViewById(AppResources.id.tvPriorityTitle);
        promptView = (TextView) findViewById(AppResources.id.tvPrompt);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void registerListeners() {
    }

    @Override
    protected boolean initData() {
        return true;
    }

    /**
     * Builds the plain label chip: wrap-content size, 8dp top and right margins, 6dp horizontal
     * padding and centred text; the callers then apply the highlight style.
     */
    public TextView createTagView(LabelTag tag) {
        TextView tagView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,
                DeviceUtil.dpToPx(8.0F, this), DeviceUtil.dpToPx(8.0F, this), 0);
        tagView.setLayoutParams(params);
        tagView.getPaint().setTextSize(ViewUtil.getTextSizePx(AppConfig.getContext(),
                AppResources.dimen.text_size_15));
        tagView.setTextColor(getResources().getColor(AppResources.color.text_color_22));
        tagView.setPadding(DeviceUtil.dpToPx(6.0F, this), 0, DeviceUtil.dpToPx(6.0F, this), 0);
        tagView.setGravity(Gravity.CENTER);
        tagView.setText(tag.getName());
        return tagView;
    }

    private TextView createPriorityView(final LabelTag tag) {
        TextView view = createTagView(tag);
        // Highlighted when its id matches the selected label's id.
        applyTagStyle(view, selectedTag != null && selectedTag.getId().equals(tag.getId()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection changes locally only after LabelManager reports onSelected, and
                // the whole priority area is then rebuilt to move the highlight.
                LabelManager.selectLabel(tag, new LabelManager.LabelSelectedListener() {
                    @Override
                    public void onSelected() {
                        selectedTag = tag;
                        refreshPriorityLabels();
                    }
                });
            }
        });
        return view;
    }

    /**
     * With selected true (the own-labels area) the chip is always highlighted and a click removes
     * it. With false (the recommended area) the highlight and click follow membership in myLabels.
     * For example, a recommended tag whose id is already in myLabels shows yellow, and a click
     * removes it.
     */
    private TextView createEditableTagView(final LabelTag tag, final boolean selected) {
        TextView view = createTagView(tag);

        if (selected) {
            applyTagStyle(view, true);
        } else {
            if (containsMyLabel(tag)) {
                applyTagStyle(view, true);
            } else {
                applyTagStyle(view, false);
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected) {
                    if (containsMyLabel(tag)) {
                        removeTag(tag);
                    }
                } else {
                    if (containsMyLabel(tag)) {
                        removeTag(tag);
                    } else {
                        addTag(tag);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Yellow background and text mark a selected chip; grey background with the normal text colour
     * marks the rest.
     */
    private void applyTagStyle(TextView view, boolean selected) {
        if (selected) {
            view.setBackgroundResource(AppResources.drawable.bg_label_yellow);
            view.setTextColor(getResources().getColor(AppResources.color.main_yellow));
        } else {
            view.setBackgroundResource(AppResources.drawable.bg_label_grey);
            view.setTextColor(getResources().getColor(AppResources.color.text_color_22));
        }

    }

    private void refreshMyLabels() {
        // Views are rebuilt from scratch on every refresh, so stale click listeners holding old
        // tags are dropped.
        myLabelLayout.removeAllViews();
        // With no labels the prompt replaces the empty layout.
        if (myLabels.size() < 1) {
            promptView.setVisibility(View.VISIBLE);
            myLabelLayout.setVisibility(View.GONE);
        } else {
            promptView.setVisibility(View.GONE);
            myLabelLayout.setVisibility(View.VISIBLE);
        }

        for (LabelTag tag : myLabels) {
            myLabelLayout.addView(createEditableTagView(tag, true));
        }
    }

    private void refreshRecommendedLabels() {
        recommendLayout.removeAllViews();
        for (LabelTag tag : recommendedLabels) {
            recommendLayout.addView(createEditableTagView(tag, false));
        }
    }

    private void refreshPriorityLabels() {
        priorityLayout.removeAllViews();
        // The title is hidden when there are no priority labels.
        if (allLabels.isEmpty()) {
            priorityTitle.setVisibility(View.GONE);
        } else {
            priorityTitle.setVisibility(View.VISIBLE);
        }

        for (LabelTag tag : allLabels) {
            priorityLayout.addView(createPriorityView(tag));
        }
    }

    private void loadLabels() {
        HttpApi.request(this, "/label/get", new JSONObject(), new HttpTask.HttpCallback() {
            @Override
            public void onTaskFinish(HttpTask httpTask) {
                if (httpTask.result.success) {
                    JSONObject ent = httpTask.result.json.optJSONObject("ent");

                    // self labels
                    JSONArray labels = ent.optJSONArray("ulabels");
                    // Each list is cleared before refilling, so a reload doesn't duplicate
                    // entries; a missing or empty array leaves the list empty.
                    myLabels.clear();
                    if (labels != null && labels.length() > 0) {
                        for (int i = 0; i < labels.length(); i++) {
                            myLabels.add(new LabelTag().parse(labels.optJSONObject(i)));
                        }
                    }
                    refreshMyLabels();

                    // recommended labels
                    labels = ent.optJSONArray("reclabels");
                    recommendedLabels.clear();
                    if (labels != null && labels.length() > 0) {
                        for (int i = 0; i < labels.length(); i++) {
                            recommendedLabels.add(new LabelTag().parse(labels.optJSONObject(i)));
                        }
                    }
                    refreshRecommendedLabels();

                    //priority labels
                    labels = ent.optJSONArray("alllabels");
                    allLabels.clear();
                    if (labels != null && labels.length() > 0) {
                        for (int i = 0; i < labels.length(); i++) {
                            allLabels.add(new LabelTag().parse(labels.optJSONObject(i)));
                        }
                    }
                    refreshPriorityLabels();
                } else {
                    // On failure the lists keep their previous contents.
                    ToastUtil.showError(httpTask.result.getErrorMsg());
                }
            }
        });
    }

    private void addTag(final LabelTag tag) {
        EventTracker.trackEvent(this, "individual_label", "添加标签");
        // The 5-label limit is checked locally before any server call; with 5 labels a sixth is
        // refused, though the add event has already been tracked.
        if (myLabels.size() >= 5) {
            ToastUtil.showError(DeviceUtil.isChinese() ? "最多只能有5个性标签" : "Sorry, you can only add 5 tags");
            return;
        }

        LabelManager.addLabel(tag, new LabelManager.LabelAddListener() {
            @Override
            public void onAdded() {
                // Keeps allLabels free of duplicate ids.
                if (!containsPriorityLabel(tag)) {
                    allLabels.add(tag);
                }

                myLabels.add(tag);
                // All three areas are rebuilt, because the highlight in the recommended area
                // depends on myLabels.
                refreshAll();
            }

            @Override
            public void onError(String reason) {
                ToastUtil.showError(reason);
            }
        });

    }

    private void removeTag(final LabelTag tag) {
        LabelManager.removeLabel(tag, new LabelManager.LabelRemoveListener() {
            @Override
            public void onRemoved() {
                // Removing an own label also drops it from the priority list.
                if (containsPriorityLabel(tag)) {
                    removePriorityLabel(tag);
                }

                removeMyLabel(tag);

                refreshAll();
            }

            @Override
            public void onError(String reason) {
                ToastUtil.showError(reason);
            }
        });
    }

    private boolean containsMyLabel(LabelTag tag) {
        for (LabelTag item : myLabels) {
            if (item.getId().equals(tag.getId())) {
                return true;
            }
        }

        return false;
    }

    private boolean containsPriorityLabel(LabelTag tag) {
        for (LabelTag item : allLabels) {
            if (item.getId().equals(tag.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the first label with a matching id. Calling myLabels.remove inside the loop works
     * only because the method returns right away, with no further iterator step.
     */
    private void removeMyLabel(LabelTag tag) {
        Iterator<LabelTag> it = myLabels.iterator();
        while (it.hasNext()) {
            LabelTag label = it.next();
            if (label.getId().equals(tag.getId())) {
                myLabels.remove(label);
                return;
            }
        }
    }

    /**
     * Same first-match removal as removeMyLabel, on allLabels, relying on the immediate return the
     * same way.
     */
    private void removePriorityLabel(LabelTag tag) {
        Iterator<LabelTag> it = allLabels.iterator();
        while (it.hasNext()) {
            LabelTag label = it.next();
            if (label.getId().equals(tag.getId())) {
                allLabels.remove(label);
                return;
            }
        }
    }

    /**
     * Rebuilds every area, since one add or remove changes the contents or highlighting in all
     * three.
     */
    private void refreshAll() {
        refreshPriorityLabels();
        refreshMyLabels();
        refreshRecommendedLabels();
    }
}
