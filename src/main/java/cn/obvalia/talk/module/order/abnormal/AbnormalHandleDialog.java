/*
 * Shows an in-window overlay where the user picks why a lesson was abnormal: individual, or
 * non-individual. The overlay is a view added straight to the activity's decor view, and it is
 * found again by its id, so showInActivity reuses a dialog that is already on screen. setStamp
 * enables the non-individual button only within 14 days of the order's end. The listener gets
 * (true, true) for non-individual, (true, false) for individual, and (false, false) when the
 * overlay is closed by an outside touch or by dismissIfShowing.
 */
package cn.obvalia.talk.module.order.abnormal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;

import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.utils.TimeUtil;

import core.app.talk.ColorRes2;
import core.app.talk.DimenRes;
import core.app.talk.DrawableRes2;
import core.app.talk.IdRes;
import core.app.talk.LayoutRes;
import core.app.talk.StringRes;
import core.base.ResourceUtils;
import core.base.ui.BaseIdRes;

import org.jetbrains.annotations.Nullable;

public class AbnormalHandleDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleText;
    private Button nonIndividualButton;
    private View alertFrame;

    @Override
    @Nullable
    public View getDialogContainer() {
        return null;
    }

    /**
     * Returns true when an overlay was found and removed, and reports it to its listener as a
     * cancel, (false, false); returns false when none is attached.
     */
    public static boolean dismissIfShowing(Activity activity) {
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        // The lookup works only because the root of dlg_abnormal_handle carries the id
        // viewAbnormalDialog; without it each show would add another copy.
        AbnormalHandleDialog existsDialog = decorView.findViewById(IdRes.viewAbnormalDialog);
        if (null != existsDialog) {
            existsDialog.removeFromParent();
            if (null != existsDialog.typeSelectListener) {
                existsDialog.typeSelectListener.onSelect(false, false);
            }
            return true;
        }

        return false;
    }

    public static AbnormalHandleDialog showInActivity(Activity activity, long orderEndTime, AbnormalTypeSelectListener typeSelectListener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        AbnormalHandleDialog existsDialog = decorView.findViewById(IdRes.viewAbnormalDialog);
        if (null == existsDialog) {
            // The view is inflated against the decor view without attaching, so the FrameLayout
            // supplies its layout params; it is then added as the top child.
            existsDialog = (AbnormalHandleDialog) inflater.inflate(LayoutRes.dlg_abnormal_handle, decorView, false);
            decorView.addView(existsDialog);
        }
        // On reuse, the new listener replaces the old one without notifying it, and setStamp runs
        // again with the new end time.
        existsDialog.setOnAbnormalTypeSelect(typeSelectListener);
        existsDialog.setStamp(orderEndTime);
        return existsDialog;
    }

    private void setStamp(long orderEndTime) {
        // The end time arrives in seconds and becomes milliseconds here to match
        // System.currentTimeMillis().
        orderEndTime *= 1000;
        // With the +1, a getDaysBetween result of 13 gives 14 and still qualifies, while 14 gives
        // 15 and falls into the expired branch.
        int ago = TimeUtil.getDaysBetween(System.currentTimeMillis(), orderEndTime) + 1;

        String lessonNonIndividual = getContext().getString(StringRes.order_abnormal_reason_non_individual);

        // Non-individual appeals are only accepted within 14 days after the order ended
        if (ago <= 7 * 2) {
            String appealTime = getContext().getString(StringRes.order_abnormal_appeal_time);
            String s = lessonNonIndividual + "\n" + appealTime;
            // The span starts one past the first line, skipping the newline, and covers the second
            // line: with a 10-character first line and an 8-character note, characters 11 to 18
            // turn orange and use text_size_10.
            titleText.setText(SpanStyler.getColorSizeSpan(
                    lessonNonIndividual.length() + 1,
                    appealTime.length(),
                    s,
                    ResourceUtils.getColor(getContext(), ColorRes2.main_orange),
                    (int) ResourceUtils.getDimension(getContext(), DimenRes.text_size_10)
            ));

            nonIndividualButton.setTextColor(ResourceUtils.getColor(getContext(), ColorRes2.white));
            nonIndividualButton.setBackgroundResource(DrawableRes2.bn_blue_selector);
            nonIndividualButton.setOnClickListener(this);
        } else {
            String overTime = getContext().getString(StringRes.order_abnormal_appeal_expired);
            String s = lessonNonIndividual + "\n" + overTime;
            titleText.setText(SpanStyler.getColorSizeSpan(
                    lessonNonIndividual.length() + 1,
                    overTime.length(),
                    s,
                    ResourceUtils.getColor(getContext(), ColorRes2.main_red),
                    (int) ResourceUtils.getDimension(getContext(), DimenRes.text_size_10)
            ));

            nonIndividualButton.setTextColor(ResourceUtils.getColor(getContext(), ColorRes2.text_color_supplement));
            nonIndividualButton.setBackgroundResource(DrawableRes2.bn_grey_selector);
            // The listener is cleared, not just restyled, because a reused overlay may first have
            // been stamped inside the window and then again after it.
            nonIndividualButton.setOnClickListener(null);
        }


    }

    public interface AbnormalTypeSelectListener {
        void onSelect(boolean closeType, boolean nonIndividual);
    }

    private AbnormalTypeSelectListener typeSelectListener;
    /**
     * When true, a touch outside alertFrame closes the overlay; no shown code changes it.
     */
    private boolean dismissOnOutsideTouch = true;


    public AbnormalHandleDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbnormalHandleDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only a visible overlay is detached; an invisible or gone one stays in its parent.
     */
    public void removeFromParent() {
        if (getVisibility() == View.VISIBLE) {
            ViewGroup parent = (ViewGroup) getParent();
            if (null != parent) {
                parent.removeView(this);
            }
        }
    }

    @Override
    public void getViews() {
        // setStamp writes to titleText and nonIndividualButton, so these lookups must run before
        // it. Only the individual button is wired here; setStamp wires the other.
        alertFrame = this.findViewById(BaseIdRes.alertDlgFrame);
        nonIndividualButton = (Button) this.findViewById(IdRes.btnNonIndividual);
        titleText = (TextView) findViewById(IdRes.tvTitle2);
        this.findViewById(IdRes.btnIndividual).setOnClickListener(this);
    }

    @Override
    @AutoClick
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        if (IdRes.btnNonIndividual == v.getId()) {
            // Each choice detaches the overlay before the listener is told, so a listener that
            // calls showInActivity again gets a fresh inflation.
            removeFromParent();
            if (null != typeSelectListener) {
                typeSelectListener.onSelect(true, true);
            }
        } else if (IdRes.btnIndividual == v.getId()) {
            removeFromParent();
            if (null != typeSelectListener) {
                typeSelectListener.onSelect(true, false);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect dialogRect = new Rect();
            // Raw screen coordinates are used so they can be compared with alertFrame's global
            // visible rect, which is in screen space too.
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            alertFrame.getGlobalVisibleRect(dialogRect);
            if (!dialogRect.contains(x, y)) {
                if (dismissOnOutsideTouch) {
                    removeFromParent();
                    if (null != typeSelectListener) {
                        typeSelectListener.onSelect(false, false);
                    }
                }
            }
        }
        // Every event is consumed, so while the overlay is attached nothing beneath it gets
        // touches.
        return true;
    }

    public void setOnAbnormalTypeSelect(AbnormalTypeSelectListener listener) {
        this.typeSelectListener = listener;
    }
}
