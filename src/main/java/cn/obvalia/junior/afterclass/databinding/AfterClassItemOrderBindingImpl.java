/*
 * Builds the order-item binding from an inflated view tree. The public constructor asks
 * mapBindings for a 36-slot array keyed by the ids registered in the static map, and the private
 * constructor casts slots 1 to 35 into the parent's fields in declaration order. Afterward the
 * root is tagged with this binding and a pass is scheduled. No variables or observed fields exist,
 * so the dirty flag only reports whether that pass is still pending.
 */
package cn.obvalia.junior.afterclass.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.airbnb.lottie.LottieAnimationView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.afterclass.R;

public class AfterClassItemOrderBindingImpl extends AfterClassItemOrderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers must agree with the cast positions in the private constructor. Slot 0 is
        // the root's, so thirty-five ids need 35 + 1 = 36 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.shadowContainer, 1);
        sViewsWithIds.put(R.id.coverImage, 2);
        sViewsWithIds.put(R.id.teacherAvatar, 3);
        sViewsWithIds.put(R.id.lessonTitle, 4);
        sViewsWithIds.put(R.id.courseTitle, 5);
        sViewsWithIds.put(R.id.timeText, 6);
        sViewsWithIds.put(R.id.gradeIcon, 7);
        sViewsWithIds.put(R.id.gradeLabel, 8);
        sViewsWithIds.put(R.id.starGradeText, 9);
        sViewsWithIds.put(R.id.talkTimesLayout, 10);
        sViewsWithIds.put(R.id.talkTimesLabel, 11);
        sViewsWithIds.put(R.id.talkTimesText, 12);
        sViewsWithIds.put(R.id.durationText, 13);
        sViewsWithIds.put(R.id.aiEntranceButton, 14);
        sViewsWithIds.put(R.id.reviewButton, 15);
        sViewsWithIds.put(R.id.reviewLabel, 16);
        sViewsWithIds.put(R.id.reviewMenu, 17);
        sViewsWithIds.put(R.id.reviewMenuBackground, 18);
        sViewsWithIds.put(R.id.previewButton, 19);
        sViewsWithIds.put(R.id.materialButton, 20);
        sViewsWithIds.put(R.id.materialDivider, 21);
        sViewsWithIds.put(R.id.playbackButton, 22);
        sViewsWithIds.put(R.id.playbackDivider, 23);
        sViewsWithIds.put(R.id.secondPlaybackButton, 24);
        sViewsWithIds.put(R.id.highlightButton, 25);
        sViewsWithIds.put(R.id.rateTeacherButton, 26);
        sViewsWithIds.put(R.id.homeworkContainer, 27);
        sViewsWithIds.put(R.id.homeworkButton, 28);
        sViewsWithIds.put(R.id.rewardContainer, 29);
        sViewsWithIds.put(R.id.rewardText, 30);
        sViewsWithIds.put(R.id.reportButton, 31);
        sViewsWithIds.put(R.id.reportText, 32);
        sViewsWithIds.put(R.id.shareContainer, 33);
        sViewsWithIds.put(R.id.shareAnimation, 34);
        sViewsWithIds.put(R.id.shareButton, 35);
    }

    public AfterClassItemOrderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Any registered id missing from the tree leaves its slot null, so the matching field is
        // null even though it is annotated NonNull.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 36, sIncludes, sViewsWithIds));
    }

    /**
     * Each cast must match the parent's parameter type at the same position. For example, slot 34
     * must hold a LottieAnimationView and slot 22 a TextView, otherwise construction throws
     * ClassCastException.
     */
    private AfterClassItemOrderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[1]
            , (ImageView) bindings[2]
            , (ImageView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (View) bindings[7]
            , (View) bindings[8]
            , (TextView) bindings[9]
            , (View) bindings[10]
            , (View) bindings[11]
            , (TextView) bindings[12]
            , (TextView) bindings[13]
            , (TextView) bindings[14]
            , (View) bindings[15]
            , (TextView) bindings[16]
            , (View) bindings[17]
            , (View) bindings[18]
            , (View) bindings[19]
            , (View) bindings[20]
            , (View) bindings[21]
            , (TextView) bindings[22]
            , (View) bindings[23]
            , (TextView) bindings[24]
            , (View) bindings[25]
            , (View) bindings[26]
            , (View) bindings[27]
            , (TextView) bindings[28]
            , (View) bindings[29]
            , (TextView) bindings[30]
            , (View) bindings[31]
            , (TextView) bindings[32]
            , (View) bindings[33]
            , (LottieAnimationView) bindings[34]
            , (TextView) bindings[35]
            );
        ((View) bindings[0]).setTag(null);
        // Clears the root's previous tag and stores this binding as the root tag, so a later
        // lookup from the view returns this object.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // The flags are read and written under this lock in invalidateAll, hasPendingBindings
            // and executeBindings, so a clear cannot interleave with a set.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id and keeps nothing, because no variable fields exist here to
        // receive a value.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // A binding pass only resets the flag. The thirty-five views are left exactly as the
            // layout or callers set them.
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
