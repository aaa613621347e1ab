/*
 * Shows the user's own labels and a set of recommended labels, both fetched from /label/get when
 * the activity is created, and lets the user add or remove labels. myTags is the local mirror of
 * the user's labels and drives both lists. A recommended label is drawn as selected when a label
 * with the same key is in myTags. Every add or remove goes to LabelManager first and changes
 * myTags only on success, after which both containers are redrawn. A refused change therefore
 * leaves the screen as it was.
 */
package cn.obvalia.talk.module.my.accountsettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ViewUtil;
import cn.cydevex.network.HttpTask;
import cn.cydevex.ui.widget.FlowLayout;
import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.config.AppConfig;
import cn.obvalia.talk.config.HttpApi;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.homepage.filter.LabelTag;
import cn.obvalia.talk.module.my.operation.LabelManager;
import cn.obvalia.talk.utils.Analytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyCustomerTagsActivity extends BaseActivity {

    private FlowLayout recommendContainer;
    private FlowLayout myLabelContainer;
    private TextView promptView;

    /**
     * Mirror of the user's current labels. Key matches against it decide each view's selected
     * style and whether a click adds or removes.
     */
    private ArrayList<LabelTag> myTags = new ArrayList<>();
    private ArrayList<LabelTag> recommendTags = new ArrayList<>();
    /**
     * Both start off (false and null) and are protected so subclasses can set them: showDone
     * reveals tvDone after a successful load, and sourceTag adds an analytics event to each add
     * attempt.
     */
    protected boolean showDone = false;
    protected String sourceTag = null;

    public static void start(Context context) {
        Intent intent = new Intent(context,
                ModifyCustomerTagsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void registerListeners() {
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.activity_modify_customer_tags;
    }

    @Override
    protected void getViews() {
        recommendContainer = (FlowLayout) findViewById(
                AppResources.IdRes.vgRecommendLabelContainer);
        myLabelContainer = (FlowLayout) findViewById(
                AppResources.IdRes.vgMyLabelContainer);
        promptView = (TextView) findViewById(AppResources.IdRes.tvPrompt);
    }

    @Override
    protected void initViews() {
    }

    /**
     * Loading is skipped when isDestroy() reports true after super.onCreate, because the load
     * callback fills these views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isDestroy()) {
            loadTags();
        }
        Analytics.EventTracker.track(this, "individual_label", "页面进入");
    }

    /**
     * Builds the base label view: wrap-content size, 8 dp top and right margins so neighbours in
     * the FlowLayout stay apart, 6 dp side padding and the 15 text size. setTagStyle later
     * overrides the background and text colour.
     */
    public TextView createTagView(LabelTag tag) {
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DeviceUtil.dpToPx(8.0F, this), DeviceUtil.dpToPx(8.0F, this), 0);
        tv.setLayoutParams(layoutParams);
        tv.getPaint().setTextSize(ViewUtil.getTextSizePx(AppConfig.getContext(),
                AppResources.DimenRes.text_size_15));
        tv.setTextColor(getResources().getColor(AppResources.ColorRes.text_color_22));
        tv.setPadding(DeviceUtil.dpToPx(6.0F, this), 0,
                DeviceUtil.dpToPx(6.0F, this), 0);
        tv.setGravity(Gravity.CENTER);
        tv.setText(tag.getName());
        return tv;
    }

    /**
     * Views in the user's own list always look selected, and a click on them can only remove.
     * Recommended views show whether the label is held and toggle it. hasTag runs at click time,
     * so it sees the current myTags rather than the state when the view was built.
     */
    private TextView createClickableTagView(final LabelTag tag, final boolean isMyTag) {
        TextView tv = createTagView(tag);
        if (isMyTag) {
            setTagStyle(tv, true);
        } else {
            if (hasTag(tag)) {
                setTagStyle(tv, true);
            } else {
                setTagStyle(tv, false);
            }
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMyTag) {
                    if (hasTag(tag)) {
                        removeTag(tag);
                    }
                } else {
                    if (hasTag(tag)) {
                        removeTag(tag);
                    } else {
                        addTag(tag);
                    }
                }
            }
        });
        return tv;
    }

    private void setTagStyle(TextView tv, boolean isSelected) {
        if (isSelected) {
            tv.setBackgroundResource(AppResources.DrawableRes.bg_label_yellow);
            tv.setTextColor(getResources().getColor(AppResources.ColorRes.main_yellow));
        } else {
            tv.setBackgroundResource(AppResources.DrawableRes.bg_label_grey);
            tv.setTextColor(getResources().getColor(AppResources.ColorRes.text_color_22));
        }
    }

    /**
     * With no labels the prompt takes the place of the empty container. Views are rebuilt from
     * scratch each time, so the listeners match the current labels.
     */
    private void refreshMyTags() {
        myLabelContainer.removeAllViews();
        if (myTags.size() < 1) {
            promptView.setVisibility(View.VISIBLE);
            myLabelContainer.setVisibility(View.GONE);
        } else {
            promptView.setVisibility(View.GONE);
            myLabelContainer.setVisibility(View.VISIBLE);
        }
        for (LabelTag tag : myTags) {
            myLabelContainer.addView(createClickableTagView(tag, true));
        }
    }

    private void refreshRecommendTags() {
        recommendContainer.removeAllViews();
        for (LabelTag tag : recommendTags) {
            recommendContainer.addView(createClickableTagView(tag, false));
        }
    }

    /**
     * Posts an empty JSON body. On success each list is cleared and refilled from ent.ulabels or
     * ent.reclabels, so a reload replaces the lists instead of appending to them. A missing or
     * empty array leaves its list empty. On failure the server's error message is shown and both
     * lists stay as they were.
     */
    private void loadTags() {
        HttpApi.post(this, "/label/get", new JSONObject(),
                new HttpTask.HttpCallback() {
                    @Override
                    public void onTaskFinish(HttpTask task) {
                        if (task.result.success) {
                            JSONObject jsonObjectEnt = task.result.json.optJSONObject("ent");
                            JSONArray jsonArrayUserLabels = jsonObjectEnt.optJSONArray("ulabels");
                            myTags.clear();
                            if (jsonArrayUserLabels != null && jsonArrayUserLabels.length() > 0) {
                                for (int i = 0; i < jsonArrayUserLabels.length(); i++) {
                                    JSONObject labelObj = jsonArrayUserLabels.optJSONObject(i);
                                    LabelTag tag = new LabelTag().parse(labelObj);
                                    myTags.add(tag);
                                }
                            }
                            refreshMyTags();

                            JSONArray jsonArrayRecommend = jsonObjectEnt.optJSONArray("reclabels");
                            recommendTags.clear();
                            if (jsonArrayRecommend != null && jsonArrayRecommend.length() > 0) {
                                for (int i = 0; i < jsonArrayRecommend.length(); i++) {
                                    JSONObject labelObj = jsonArrayRecommend.optJSONObject(i);
                                    LabelTag tag = new LabelTag().parse(labelObj);
                                    recommendTags.add(tag);
                                }
                            }
                            refreshRecommendTags();
                            if (showDone) {
                                findViewById(AppResources.IdRes.tvDone).setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtil.showMessage(task.result.getErrorMessage());
                        }
                    }
                });
    }

    /**
     * The analytics event is sent before the limit check, so it is recorded even when the add is
     * refused. At most 5 labels are allowed: with 5 already held, only the toast appears and no
     * request is made; with 4 held, the request goes out and success brings the count to 5.
     */
    private void addTag(final LabelTag tag) {
        if (!TextUtils.isEmpty(sourceTag)) {
            Analytics.EventTracker.track(this, "Tag_For_Student", sourceTag);
        }
        if (myTags.size() >= 5) {
            ToastUtil.showMessage(DeviceUtil.isChinese() ? "最多只能有5个性标签" : "Sorry, you can only add 5 tags");
            return;
        }
        LabelManager.addLabel(tag, new LabelManager.LabelAddListener() {
            @Override
            public void onSuccess() {
                // The local list changes only after the server confirms. Both containers redraw so
                // the matching recommended label turns selected as well.
                myTags.add(tag);
                refreshTags();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showMessage(msg);
            }
        });
    }

    private void removeTag(final LabelTag tag) {
        LabelManager.removeLabel(tag, new LabelManager.LabelRemoveListener() {
            @Override
            public void onSuccess() {
                removeMatchingTag(tag);
                refreshTags();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showMessage(msg);
            }
        });
    }

    /**
     * Matches by key rather than by object identity, because labels parsed from ulabels and
     * reclabels are separate objects even when they name the same label.
     */
    private boolean hasTag(LabelTag labelTag) {
        for (LabelTag tag : myTags) {
            if (tag.getKey().equals(labelTag.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first label with the same key and returns at once. Returning right after
     * remove also keeps the for-each from stepping through a modified list, which would throw
     * ConcurrentModificationException.
     */
    private void removeMatchingTag(LabelTag labelTag) {
        for (LabelTag tag : myTags) {
            if (tag.getKey().equals(labelTag.getKey())) {
                myTags.remove(tag);
                return;
            }
        }
    }

    /**
     * Both containers must redraw after any change, since recommended views take their selected
     * look from myTags.
     */
    private void refreshTags() {
        refreshMyTags();
        refreshRecommendTags();
    }
}
