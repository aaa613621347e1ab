/*
 * Finds the 52 views of its layout through a static table from view id to array slot, casts each
 * slot to the type the superclass constructor expects, and afterwards tracks one dirty flag. The
 * layout declares no variables or expressions, so a binding pass only resets that flag and never
 * touches a view. Construction runs mapBindings first, then the superclass constructor, then the
 * tag steps and invalidateAll, in that order.
 */
package com.obvalia.course.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.cydevex.ui.widget.InfiniteLoopViewPager;
import cn.cydevex.ui.widget.list.GridViewInScrollView;
import cn.cydevex.ui.widget.list.ListViewInScrollView;
import com.obvalia.baselogic.widgets.StatusView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.course.R;

public class ActivityClassCourseDetailBindingImpl extends ActivityClassCourseDetailBinding {

    /**
     * Static, so it is built once when the class loads and shared by every instance; keys are view
     * ids, values are slot indexes 1 to 52.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Numbering starts at 1 because slot 0 is not in the table; the constructor reads slot 0
        // as a View and clears its tag.
        sViewsWithIds.put(R.id.navBar, 1);
        sViewsWithIds.put(R.id.imageBanner, 2);
        sViewsWithIds.put(R.id.tvPageIndicator, 3);
        sViewsWithIds.put(R.id.tvTitle, 4);
        sViewsWithIds.put(R.id.tvLessonInfo, 5);
        sViewsWithIds.put(R.id.tvBuyCount, 6);
        sViewsWithIds.put(R.id.priceContainer, 7);
        sViewsWithIds.put(R.id.tvPrice, 8);
        sViewsWithIds.put(R.id.tvStrikePrice, 9);
        sViewsWithIds.put(R.id.discountLabel, 10);
        sViewsWithIds.put(R.id.teacherContainer, 11);
        sViewsWithIds.put(R.id.imgAvatar, 12);
        sViewsWithIds.put(R.id.imgPendant, 13);
        sViewsWithIds.put(R.id.imgFlag, 14);
        sViewsWithIds.put(R.id.servicerStatusView, 15);
        sViewsWithIds.put(R.id.tvTeacherName, 16);
        sViewsWithIds.put(R.id.tvTeacherSign, 17);
        sViewsWithIds.put(R.id.tvTeacherDuration, 18);
        sViewsWithIds.put(R.id.teacherScoreContainer, 19);
        sViewsWithIds.put(R.id.tvTeacherScore, 20);
        sViewsWithIds.put(R.id.tvFollow, 21);
        sViewsWithIds.put(R.id.tvClassTitle, 22);
        sViewsWithIds.put(R.id.classListView, 23);
        sViewsWithIds.put(R.id.introContainer, 24);
        sViewsWithIds.put(R.id.tvIntroShort, 25);
        sViewsWithIds.put(R.id.tvIntroFull, 26);
        sViewsWithIds.put(R.id.tvIntroExpand, 27);
        sViewsWithIds.put(R.id.photoRow, 28);
        sViewsWithIds.put(R.id.tvPhotoTitle, 29);
        sViewsWithIds.put(R.id.tvPhotoCount, 30);
        sViewsWithIds.put(R.id.photoThumbContainer, 31);
        sViewsWithIds.put(R.id.studentsContainer, 32);
        sViewsWithIds.put(R.id.studentsHeader, 33);
        sViewsWithIds.put(R.id.tvStudentsTitle, 34);
        sViewsWithIds.put(R.id.gridStudents, 35);
        sViewsWithIds.put(R.id.ratingContainer, 36);
        sViewsWithIds.put(R.id.ratingHeader, 37);
        sViewsWithIds.put(R.id.tvCourseScore, 38);
        sViewsWithIds.put(R.id.ratingStudentsContainer, 39);
        sViewsWithIds.put(R.id.ratingListContainer, 40);
        sViewsWithIds.put(R.id.ratingEmptyView, 41);
        sViewsWithIds.put(R.id.tvAllRatings, 42);
        sViewsWithIds.put(R.id.errorContainer, 43);
        sViewsWithIds.put(R.id.tvError, 44);
        sViewsWithIds.put(R.id.groupBuyPanel, 45);
        sViewsWithIds.put(R.id.tvGroupBuyHint, 46);
        sViewsWithIds.put(R.id.originalBuyButton, 47);
        sViewsWithIds.put(R.id.tvOriginalBuyPrice, 48);
        sViewsWithIds.put(R.id.groupBuyButton, 49);
        sViewsWithIds.put(R.id.tvGroupBuyPrice, 50);
        sViewsWithIds.put(R.id.buyContainer, 51);
        // The highest slot is 52, so the array handed to mapBindings needs at least 53 entries.
        sViewsWithIds.put(R.id.tvBuy, 52);
    }

    /**
     * -1 sets all 64 bits; field initializers run once super returns, so this value holds only
     * until invalidateAll at the end of the constructor sets it to 1.
     */
    private long mDirtyFlags = -1L;

    public ActivityClassCourseDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 53 is the 52 mapped ids plus slot 0; with a count of 52, the bindings[52] read for tvBuy
        // would fall past the end of the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 53, null, sViewsWithIds));
    }

    private ActivityClassCourseDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the widget class the layout declares for that id, or
        // ClassCastException is thrown here; the index order must also match the superclass
        // constructor's parameter order.
        super(bindingComponent, root, 0, (NavigationBarNew) bindings[1], (InfiniteLoopViewPager) bindings[2], (TextView) bindings[3], (TextView) bindings[4], (TextView) bindings[5], (TextView) bindings[6], (LinearLayout) bindings[7], (TextView) bindings[8], (TextView) bindings[9], (TextView) bindings[10], (LinearLayout) bindings[11], (ImageView) bindings[12], (ImageView) bindings[13], (ImageView) bindings[14], (StatusView) bindings[15], (TextView) bindings[16], (TextView) bindings[17], (TextView) bindings[18], (LinearLayout) bindings[19], (TextView) bindings[20], (TextView) bindings[21], (TextView) bindings[22], (ListViewInScrollView) bindings[23], (LinearLayout) bindings[24], (TextView) bindings[25], (TextView) bindings[26], (TextView) bindings[27], (LinearLayout) bindings[28], (TextView) bindings[29], (TextView) bindings[30], (LinearLayout) bindings[31], (LinearLayout) bindings[32], (LinearLayout) bindings[33], (TextView) bindings[34], (GridViewInScrollView) bindings[35], (LinearLayout) bindings[36], (LinearLayout) bindings[37], (TextView) bindings[38], (LinearLayout) bindings[39], (LinearLayout) bindings[40], (TextView) bindings[41], (TextView) bindings[42], (LinearLayout) bindings[43], (TextView) bindings[44], (LinearLayout) bindings[45], (TextView) bindings[46], (LinearLayout) bindings[47], (TextView) bindings[48], (LinearLayout) bindings[49], (TextView) bindings[50], (LinearLayout) bindings[51], (TextView) bindings[52]);
        ((View) bindings[0]).setTag(null);
        // setRootTag stores this binding on the root, which is how
        // DataBindingUtil.getBinding(root) finds it later.
        setRootTag(root);
        // Marks a rebind pending right away, so hasPendingBindings is true from construction until
        // the first executeBindings.
        invalidateAll();
    }

    /**
     * With no variables or expressions, a pass only clears the flags and writes nothing to any
     * view.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    /**
     * For example, true after invalidateAll sets 1, false once executeBindings sets 0; both sides
     * take this object's lock, so the answer reflects writes from other threads.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    /**
     * requestRebind is called after the lock is released and schedules the pass that ends in
     * executeBindings.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    /**
     * Stores nothing and returns true for any variableId, including ids this layout never
     * declares.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    /**
     * Zero local fields were passed to the superclass, so no observable is registered, and
     * returning false means no field change ever marks this binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
