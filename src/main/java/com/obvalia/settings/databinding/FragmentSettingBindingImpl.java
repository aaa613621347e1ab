/*
 * Binds the settings screen's layout to typed view fields and sends taps on its rows to one click
 * listener. The public constructor finds the tagged views once through mapBindings, and the
 * private constructor casts each slot into the inherited fields. setClickListener then attaches
 * the caller's listener to the rows. The layout binds no variables, so the dirty-flag cycle of
 * invalidateAll, hasPendingBindings and executeBindings only records whether a binding pass is
 * pending and changes no view.
 */
package com.obvalia.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.obvalia.settings.R;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

public class FragmentSettingBindingImpl extends FragmentSettingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /** The plain rows and the log-out button, which report to the click listener. */
    private static final int[] CLICK_IDS = {R.id.item_change_language, R.id.item_service_certificate, R.id.item_rate_app, R.id.item_check_update, R.id.item_translate_language, R.id.item_business_cooperation, R.id.item_user_agreement, R.id.item_clear_messages, R.id.item_business_license, R.id.item_privacy_list, R.id.item_cancel_account, R.id.item_universal, R.id.item_notification_switch, R.id.item_player_select, R.id.item_network_check, R.id.btn_logout};
    static {
        // Maps each view id to its slot in the array mapBindings returns. Slot 0 is left for the
        // root, so these ids fill slots 1 to 40 and the array needs 41 slots. Each slot number
        // must match its cast in the private constructor; for example R.id.navBar sits in slot 21,
        // which is cast to NavigationBarNew.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.classRoomOrientationItem, 1);
        sViewsWithIds.put(R.id.classRoomOrientationSwitch, 2);
        sViewsWithIds.put(R.id.classRoomVideoItem, 3);
        sViewsWithIds.put(R.id.classRoomVideoSwitch, 4);
        sViewsWithIds.put(R.id.customerServiceItem, 5);
        sViewsWithIds.put(R.id.debugInfoText, 6);
        sViewsWithIds.put(R.id.domesticGuideItem, 7);
        sViewsWithIds.put(R.id.domesticHelpItem, 8);
        sViewsWithIds.put(R.id.domesticInfoItem, 9);
        sViewsWithIds.put(R.id.domesticNoticeItem, 10);
        sViewsWithIds.put(R.id.domesticServiceItem, 11);
        sViewsWithIds.put(R.id.emailItem, 12);
        sViewsWithIds.put(R.id.emailText, 13);
        sViewsWithIds.put(R.id.eyeProtectionSwitch, 14);
        sViewsWithIds.put(R.id.fireBaseSwitch, 15);
        sViewsWithIds.put(R.id.item_free_talk_video, 16);
        sViewsWithIds.put(R.id.freeTalkVideoStatus, 17);
        sViewsWithIds.put(R.id.googlePlayItem, 18);
        sViewsWithIds.put(R.id.inviterText, 19);
        sViewsWithIds.put(R.id.languageText, 20);
        sViewsWithIds.put(R.id.navBar, 21);
        sViewsWithIds.put(R.id.officialChannelItem, 22);
        sViewsWithIds.put(R.id.orderItem, 23);
        sViewsWithIds.put(R.id.padModeItem, 24);
        sViewsWithIds.put(R.id.padModeSwitch, 25);
        sViewsWithIds.put(R.id.parentBuildItem, 26);
        sViewsWithIds.put(R.id.parentBuildTitle, 27);
        sViewsWithIds.put(R.id.parentCheckSwitch, 28);
        sViewsWithIds.put(R.id.phoneNumberItem, 29);
        sViewsWithIds.put(R.id.phoneNumberText, 30);
        sViewsWithIds.put(R.id.refundItem, 31);
        sViewsWithIds.put(R.id.restrictedItem, 32);
        sViewsWithIds.put(R.id.standardReleaseItem, 33);
        sViewsWithIds.put(R.id.studentExtraItem, 34);
        sViewsWithIds.put(R.id.studentFeatureItem, 35);
        sViewsWithIds.put(R.id.studentServiceItem, 36);
        sViewsWithIds.put(R.id.unrestrictedItem, 37);
        sViewsWithIds.put(R.id.updateDot, 38);
        sViewsWithIds.put(R.id.versionText, 39);
        sViewsWithIds.put(R.id.vibrateSwitch, 40);
    }

    /**
     * Kept so that setClickListener can look rows up by id after construction.
     */
    private final View root;

    public FragmentSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 41 is the slot count: the root plus the 40 mapped ids. A mapped id that is absent from
        // the inflated layout leaves its slot null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 41, sIncludes, sViewsWithIds));
    }

    private FragmentSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 as the local field count because no observable fields are watched, then passes
        // the slots in the order the base constructor lists its views. Changing a slot number in
        // sViewsWithIds without changing its cast here puts the wrong view into a field or fails
        // the cast.
        super(bindingComponent, root, 0, (View) bindings[1], (CompoundButton) bindings[2], (View) bindings[3], (CompoundButton) bindings[4], (View) bindings[5], (TextView) bindings[6], (View) bindings[7], (View) bindings[8], (View) bindings[9], (View) bindings[10], (View) bindings[11], (View) bindings[12], (TextView) bindings[13], (CompoundButton) bindings[14], (CompoundButton) bindings[15], (View) bindings[16], (TextView) bindings[17], (View) bindings[18], (TextView) bindings[19], (TextView) bindings[20], (NavigationBarNew) bindings[21], (View) bindings[22], (View) bindings[23], (View) bindings[24], (CompoundButton) bindings[25], (View) bindings[26], (TextView) bindings[27], (CompoundButton) bindings[28], (View) bindings[29], (TextView) bindings[30], (View) bindings[31], (View) bindings[32], (View) bindings[33], (View) bindings[34], (View) bindings[35], (View) bindings[36], (View) bindings[37], (View) bindings[38], (TextView) bindings[39], (CompoundButton) bindings[40]);
        this.root = root;
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Marks a pass pending and schedules it, so hasPendingBindings reports true until
        // executeBindings has run.
        invalidateAll();
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        // Kept in the inherited field as well as being set on the views below.
        mClickListener = clickListener;
        for (int id : CLICK_IDS) {
            // findViewById returns null for an id this layout lacks, so such ids in CLICK_IDS are
            // skipped rather than throwing.
            View row = root.findViewById(id);
            if (row != null) {
                row.setOnClickListener(clickListener);
            }
        }
        // The free-talk video row comes from its bound field rather than from an id lookup, and it
        // gets the same listener.
        View freeTalk = freeTalkVideoItem;
        freeTalk.setOnClickListener(clickListener);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0 is the only flag that is set. Any non-zero value means a pass is pending.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts every variable id and stores nothing, since executeBindings reads no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so this reports no change.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Only clears the pending flag; no view is updated here.
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with all bits set. Field initializers run before the constructor body, so the
     * constructor's invalidateAll narrows the value to 1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
