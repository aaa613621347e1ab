package cn.obvalia.junior.afterclass.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.afterclass.R;

public class CustomerAfterClassItemOrderBindingImpl extends CustomerAfterClassItemOrderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivAvatar, 1);
        sViewsWithIds.put(R.id.tvTeacherName, 2);
        sViewsWithIds.put(R.id.tvCourseTitle, 3);
        sViewsWithIds.put(R.id.tvLessonTitle, 4);
        sViewsWithIds.put(R.id.tvOrderTag, 5);
        sViewsWithIds.put(R.id.tvStartTime, 6);
        sViewsWithIds.put(R.id.ivGradeMark, 7);
        sViewsWithIds.put(R.id.tvStarGrade, 8);
        sViewsWithIds.put(R.id.vgTalkTimes, 9);
        sViewsWithIds.put(R.id.tvTalkTimes, 10);
        sViewsWithIds.put(R.id.tvDuration, 11);
        sViewsWithIds.put(R.id.vgReplay, 12);
        sViewsWithIds.put(R.id.tvReplay, 13);
        sViewsWithIds.put(R.id.tvRateTeacher, 14);
        sViewsWithIds.put(R.id.vgHomework, 15);
        sViewsWithIds.put(R.id.tvHomework, 16);
        sViewsWithIds.put(R.id.tvExercise, 17);
        sViewsWithIds.put(R.id.tvPreview, 18);
        sViewsWithIds.put(R.id.vgReviewPopup, 19);
        sViewsWithIds.put(R.id.tvMaterial, 20);
        sViewsWithIds.put(R.id.viewMaterialDivider, 21);
        sViewsWithIds.put(R.id.tvReport, 22);
    }

    public CustomerAfterClassItemOrderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }

    private CustomerAfterClassItemOrderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (View) bindings[7]
            , (TextView) bindings[8]
            , (View) bindings[9]
            , (TextView) bindings[10]
            , (TextView) bindings[11]
            , (View) bindings[12]
            , (TextView) bindings[13]
            , (View) bindings[14]
            , (View) bindings[15]
            , (TextView) bindings[16]
            , (TextView) bindings[17]
            , (TextView) bindings[18]
            , (View) bindings[19]
            , (View) bindings[20]
            , (View) bindings[21]
            , (TextView) bindings[22]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
