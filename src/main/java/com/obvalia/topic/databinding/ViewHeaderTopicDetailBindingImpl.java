/*
 * Binds the topic detail header layout, resolving twenty views into the base class and showing the
 * topic's introduction in two copyable text views. setTopic, or setVariable with BR.topic, stores
 * the topic, sets bit 0x1 and requests a rebind. executeBindings snapshots and clears the flags.
 * If any bit was set, it reads getMIntroduction from the topic and writes the same text into
 * tvSignsCollapsed and tvSignsExpanded.
 */
package com.obvalia.topic.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.obvalia.topic.BR;
import com.obvalia.topic.R;

public class ViewHeaderTopicDetailBindingImpl extends ViewHeaderTopicDetailBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Seventeen ids are mapped to slots 3 to 19. Slots 0 to 2 (the root and the two
        // CopyableTextViews) have no entry and are located by binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.headerTopFrame, 3);
        sViewsWithIds.put(R.id.headerImage, 4);
        sViewsWithIds.put(R.id.headerInfoLayout, 5);
        sViewsWithIds.put(R.id.headerTitleText, 6);
        sViewsWithIds.put(R.id.headerSubtitleText, 7);
        sViewsWithIds.put(R.id.headerDivider, 8);
        sViewsWithIds.put(R.id.headerContentLayout, 9);
        sViewsWithIds.put(R.id.headerContentFrame, 10);
        sViewsWithIds.put(R.id.headerLabelText, 11);
        sViewsWithIds.put(R.id.headerLabelLayout, 12);
        sViewsWithIds.put(R.id.headerDetailLayout, 13);
        sViewsWithIds.put(R.id.headerDetailText, 14);
        sViewsWithIds.put(R.id.headerGrid, 15);
        sViewsWithIds.put(R.id.headerGridLayout, 16);
        sViewsWithIds.put(R.id.headerBottomLayout, 17);
        sViewsWithIds.put(R.id.headerBottomText, 18);
        sViewsWithIds.put(R.id.headerExtraText, 19);
    }

    public ViewHeaderTopicDetailBindingImpl(
            androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 20 slots: the three tagged views plus the seventeen ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    private ViewHeaderTopicDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the order of the base constructor's parameters, not by slot number;
        // for example, the first argument is slot 8, headerDivider.
        super(bindingComponent, root, 0
                , (android.view.View) bindings[8]
                , (cn.cydevex.ui.widget.list.GridViewInScrollView) bindings[15]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.RelativeLayout) bindings[0]
                , (android.widget.TextView) bindings[18]
                , (android.widget.TextView) bindings[11]
                , (android.widget.TextView) bindings[14]
                , (com.obvalia.talk.baseui.widgets.CopyableTextView) bindings[2]
                , (com.obvalia.talk.baseui.widgets.CopyableTextView) bindings[1]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[19]
                , (android.widget.RelativeLayout) bindings[17]
                , (android.widget.LinearLayout) bindings[16]
                , (android.widget.LinearLayout) bindings[12]
                , (android.widget.FrameLayout) bindings[10]
                , (android.widget.RelativeLayout) bindings[13]
                , (android.widget.FrameLayout) bindings[3]
                , (android.widget.RelativeLayout) bindings[9]
                , (android.widget.LinearLayout) bindings[5]
        );
        // Removes the binding tags from the three tag-located views, including the two text views
        // that receive the introduction.
        this.layoutRoot.setTag(null);
        this.tvSignsCollapsed.setTag(null);
        this.tvSignsExpanded.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    // bit 0x1: topic changed, bit 0x2: invalidate all
    private long mDirtyFlags = -1L;
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Any other id returns false and is ignored.
        if (BR.topic == variableId) {
            setTopic((cn.obvalia.topic.model.Topic) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTopic(cn.obvalia.topic.model.Topic Topic) {
        // The topic is stored before the flag is set, so the rebind reads the new topic.
        mTopic = Topic;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies this binding's property listeners that the topic changed, then schedules
        // executeBindings.
        notifyPropertyChanged(BR.topic);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field changes never trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String topicMIntroduction = null;
        // Read once after the lock, so both views get their text from the same topic.
        cn.obvalia.topic.model.Topic topic = mTopic;

        if ((dirtyFlags & 0x3L) != 0) {

            // A null topic leaves the introduction null, and null is what both text views receive.
            if (topic != null) {
                // read topic.mIntroduction
                topicMIntroduction = topic.getMIntroduction();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Example: setTopic on a clean binding gives flags 1, and 1 & 3 = 1, so both views
            // show that topic's introduction.
            TextViewBindingAdapter.setText(this.tvSignsCollapsed, topicMIntroduction);
            TextViewBindingAdapter.setText(this.tvSignsExpanded, topicMIntroduction);
        }
    }
}
