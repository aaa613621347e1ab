/*
 * Holds the after-class header's nine views with ids as public final fields, each set once by the
 * subclass constructor for callers to read.
 */
package cn.obvalia.junior.afterclass.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the after_class_header layout (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class AfterClassHeaderBinding extends ViewDataBinding {
    /**
     * constrainRenew is typed as a plain View, so callers get only base View methods without a
     * cast.
     */
    @NonNull
    public final View constrainRenew;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final ImageView ivBtn;

    /**
     * lessonProgress is a ProgressBar, and this binding assigns it no range or value, so callers
     * must set them.
     */
    @NonNull
    public final ProgressBar lessonProgress;

    /**
     * Like constrainRenew, constrainShareCoin is typed as a plain View.
     */
    @NonNull
    public final View constrainShareCoin;

    @NonNull
    public final ImageView ivBoy;

    @NonNull
    public final ImageView ivSun;

    @NonNull
    public final TextView tvCoinCount;

    @NonNull
    public final TextView tvShareContent;

    /**
     * localFieldCount goes straight to ViewDataBinding, and the Impl passes zero. The argument
     * order must match the Impl's slots 1 to 9.
     */
    protected AfterClassHeaderBinding(Object bindingComponent, View root, int localFieldCount, View constrainRenew, TextView tvTitle, ImageView ivBtn, ProgressBar lessonProgress, View constrainShareCoin, ImageView ivBoy, ImageView ivSun, TextView tvCoinCount, TextView tvShareContent) {
        super(bindingComponent, root, localFieldCount);
        this.constrainRenew = constrainRenew;
        this.tvTitle = tvTitle;
        this.ivBtn = ivBtn;
        this.lessonProgress = lessonProgress;
        this.constrainShareCoin = constrainShareCoin;
        this.ivBoy = ivBoy;
        this.ivSun = ivSun;
        this.tvCoinCount = tvCoinCount;
        this.tvShareContent = tvShareContent;
    }
}
