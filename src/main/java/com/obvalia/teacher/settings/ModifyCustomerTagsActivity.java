/*
 * Shows the user's chosen labels in one row and every available label in another, and a tap adds
 * or removes a label through TagsOperation. loadLabels fills both local lists from the server at
 * creation. After each successful add or delete, the local selected list is updated and both rows
 * are rebuilt, because each tag's style in the full list depends on whether it is selected. At
 * most five labels may be selected, and this is checked locally before the add request.
 */
package com.obvalia.teacher.settings;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.account.profile.UserLabel;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.settings.databinding.CustomerSettingActivityModifyCustomerTagsBinding;
import com.obvalia.teacher.settings.operation.TagsOperation;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.ArrayList;

@Route(
        path = "/junior_setting/setting/custom/tags",
        name = "设置用户标签")
public class ModifyCustomerTagsActivity extends BaseBindingActivity<RendaVelViewModel,
        CustomerSettingActivityModifyCustomerTagsBinding> {

    /**
     * Labels the user currently has; they are matched against other labels by getLabel, not by
     * object identity.
     */
    private final ArrayList<UserLabel> selectedLabels = new ArrayList<>();
    private final ArrayList<UserLabel> allLabels = new ArrayList<>();
    /**
     * When true, loadLabels makes mBindingView.c visible after the lists arrive; source, when
     * non-empty, is sent with the add-tag analytics event.
     */
    protected boolean showTagList = false;
    protected String source = null;
    @Override
    protected int getLayoutResId() {
        return R.layout.l;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void registerListeners() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Labels are requested only while the activity is not being destroyed, but the page-entry
        // analytics event is logged either way.
        if (!isDestroy()) {
            loadLabels();
        }
        UMAnalyticsHelper.onEvent(this, "individual_label","页面进入");

    }

    private void refreshViews() {
        refreshSelectedTags();
        refreshAllTags();

    }

    private void loadLabels() {
        TagsOperation.getUserLabels(this, new TagsOperation.OnGetUserLabels() {
            @Override
            public void onGetUserLabels(ArrayList<UserLabel> selectedLabelArrayList, ArrayList<UserLabel> selectableLabelArrayList, ArrayList<UserLabel> allLabelArrayList) {
                // Both lists are cleared before refilling, so repeated loads do not duplicate
                // entries.
                selectedLabels.clear();
                selectedLabels.addAll(selectedLabelArrayList);
                refreshSelectedTags();

                allLabels.clear();
                allLabels.addAll(allLabelArrayList);
                refreshAllTags();
                if(showTagList){
                    mBindingView.c.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void refreshAllTags() {
        // Rebuilt from scratch each time, with every tag styled by its current membership in
        // selectedLabels.
        mBindingView.i.removeAllViews();
        for (UserLabel userLabel : allLabels) {
            TextView textView = createTagView(userLabel, false);
            mBindingView.i.addView(textView);
        }
    }
    private TextView createTagView(UserLabel userLabel, boolean isAdd){
        TextView textView = buildTagView(userLabel);
        // Tags in the selected row always take the selected style, while tags in the full list
        // take it only when isSelected matches. The click handler captures isAdd, so the same
        // label behaves differently in each row.
        if(isAdd){
            setTagStyle(textView, true);
        }
        else{
            boolean isSelect = isSelected(userLabel);
            setTagStyle(textView, isSelect);
        }
        textView.setOnClickListener(v -> onTagClicked(isAdd, userLabel, v));
        return textView;
    }
    private void setTagStyle(TextView textView, boolean isSelect) {
        if (isSelect) {
            textView.setBackgroundResource(R.drawable.b);
            textView.setTextColor(getResources().getColor(R.color.d));
        } else {
            textView.setBackgroundResource(R.drawable.a);
            textView.setTextColor(getResources().getColor(R.color.e));

        }
    }
    /**
     * Linear scan comparing getLabel values, so a separately fetched label object still counts as
     * selected when its label key matches.
     */
    private boolean isSelected(UserLabel userLabel) {
        for (UserLabel label : selectedLabels) {
            if (label.getLabel().equals(userLabel.getLabel())) {
                return true;
            }
        }
        return false;
    }

    /**
     *  标签点击处理
     *  @param isAdd true表示标签显示在已选标签区域，只能删除
     * @param userLabel 被点击标签的数据结构
     * @param view 被点击的标签view
     */
    private void onTagClicked(boolean isAdd, UserLabel userLabel, View view) {
        // Selection is re-checked, so a tap on a selected-row view whose label is no longer
        // selected sends no request.
        if(isAdd){//显示在上方时只处理删除
            if(isSelected(userLabel)){
                deleteTag(userLabel);
            }
            return;
        }
        //显示在下方的标签列表中时切换选中状态
        if(isSelected(userLabel)){
            // 删除标签操作
            deleteTag(userLabel);
        }
        else{
            // 添加标签操作
            addTag(userLabel);
        }
    }
    private void addTag(UserLabel userLabel) {
        // The analytics event is logged before the limit check, so it fires even when the add is
        // refused.
        if(!TextUtils.isEmpty(source)){
            UMAnalyticsHelper.onEvent(this, "Tag_For_Student",source);
        }

        // With five labels already selected, a sixth is refused locally with a locale-dependent
        // message and no request is sent.
        if (selectedLabels.size() >= 5) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(AndroidPlatformUtil.isChineseLocale()?"最多只能有5个性标签":"Sorry, you can only add 5 tags");
            return;
        }

        TagsOperation.addUserLabel(this, userLabel, new TagsOperation.OnAddUserLabel() {
            @Override
            public void onAddFailed(String message) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(message);
            }

            @Override
            public void onAddSuccess() {
                // Local state changes only after the server confirms; a failure shows the server
                // message and leaves both rows unchanged.
                selectedLabels.add(userLabel);
                refreshViews();
            }
        });
    }
    private void deleteTag(UserLabel userLabel) {
        TagsOperation.deleteUserLabel(this, userLabel, new TagsOperation.OnDeleteUserLabel() {
            @Override
            public void onDeleteFailed(String message) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(message);
            }

            @Override
            public void onDeleteSuccess() {
                removeLabel(userLabel);
                refreshViews();
            }
        });
    }

    private void removeLabel(UserLabel userLabel) {
        // Removes only the first entry with a matching label key; breaking right after remove
        // stops the for-each from continuing over a list it just modified, which would throw
        // ConcurrentModificationException.
        for (UserLabel label : selectedLabels) {
            if (label.getLabel().equals(userLabel.getLabel())) {
                selectedLabels.remove(label);
                break;
            }
        }
    }
    private void refreshSelectedTags() {
        mBindingView.h.removeAllViews();
        // With no selected labels, mBindingView.e is shown and the selected-tag row hidden;
        // otherwise the reverse.
        if(selectedLabels.isEmpty()){
            mBindingView.e.setVisibility(View.VISIBLE);
            mBindingView.h.setVisibility(View.GONE);
        }
        else{
            mBindingView.e.setVisibility(View.GONE);
            mBindingView.h.setVisibility(View.VISIBLE);
        }

        for (UserLabel userLabel : selectedLabels) {
            TextView textView = createTagView(userLabel, true);
            mBindingView.h.addView(textView);
        }
    }
    /**
     * Creates an unstyled tag view with wrap-content size, 8dp top and right margins, 6dp side
     * padding, centred text and the label's display name; setTagStyle then applies the background
     * and colour.
     */
    public TextView buildTagView(UserLabel userLabel) {
        TextView normal = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AndroidPlatformUtil.dpToPx(8, this), AndroidPlatformUtil.dpToPx(8, this), 0);
        normal.setLayoutParams(layoutParams);
        TextPaint textPaint = normal.getPaint();
        textPaint.setTextSize(ResourcesUtils.getDimension(this, R.dimen.c));
        normal.setTextColor(getResources().getColor(R.color.e));
        normal.setPadding(AndroidPlatformUtil.dpToPx(6,this), 0, AndroidPlatformUtil.dpToPx(6,this), 0);
        normal.setGravity(Gravity.CENTER);
        normal.setText(userLabel.getName());
        return normal;
    }


}
