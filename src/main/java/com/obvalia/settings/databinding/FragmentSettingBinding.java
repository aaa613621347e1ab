/*
 * Holds the settings page's views as public final fields, set once by the constructor from the
 * subclass that maps the layout, plus the click listener the layout routes row clicks to. Rows
 * appear as plain View, switches as CompoundButton so their checked state can be read or set and
 * change listeners attached, and labels as TextView. Storing the listener is left to the subclass
 * through the abstract setClickListener, while getClickListener reads mClickListener back.
 */
package com.obvalia.settings.databinding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

/**
 * Binding for the settings page: its rows, switches and texts, and the click listener its plain
 * rows (and the log-out button) report to.
 */
public abstract class FragmentSettingBinding extends ViewDataBinding {
    /**
     * Typed as View: the field gives access to what every view has, such as click handling and
     * visibility, with no row-specific methods.
     */
    @NonNull
    public final View classRoomOrientationItem;

    /**
     * A CompoundButton, so callers can read and set isChecked and attach an
     * OnCheckedChangeListener.
     */
    @NonNull
    public final CompoundButton classRoomOrientationSwitch;

    @NonNull
    public final View classRoomVideoItem;

    @NonNull
    public final CompoundButton classRoomVideoSwitch;

    @NonNull
    public final View customerServiceItem;

    /**
     * The texts are TextView fields, so their content can be set directly from code.
     */
    @NonNull
    public final TextView debugInfoText;

    @NonNull
    public final View domesticGuideItem;

    @NonNull
    public final View domesticHelpItem;

    @NonNull
    public final View domesticInfoItem;

    @NonNull
    public final View domesticNoticeItem;

    @NonNull
    public final View domesticServiceItem;

    @NonNull
    public final View emailItem;

    @NonNull
    public final TextView emailText;

    @NonNull
    public final CompoundButton eyeProtectionSwitch;

    @NonNull
    public final CompoundButton fireBaseSwitch;

    @NonNull
    public final View freeTalkVideoItem;

    @NonNull
    public final TextView freeTalkVideoStatus;

    @NonNull
    public final View googlePlayItem;

    @NonNull
    public final TextView inviterText;

    @NonNull
    public final TextView languageText;

    /**
     * Typed as the shared NavigationBarNew widget, so its own methods are reachable without
     * casting.
     */
    @NonNull
    public final NavigationBarNew navBar;

    @NonNull
    public final View officialChannelItem;

    @NonNull
    public final View orderItem;

    @NonNull
    public final View padModeItem;

    @NonNull
    public final CompoundButton padModeSwitch;

    @NonNull
    public final View parentBuildItem;

    @NonNull
    public final TextView parentBuildTitle;

    @NonNull
    public final CompoundButton parentCheckSwitch;

    @NonNull
    public final View phoneNumberItem;

    @NonNull
    public final TextView phoneNumberText;

    @NonNull
    public final View refundItem;

    @NonNull
    public final View restrictedItem;

    @NonNull
    public final View standardReleaseItem;

    @NonNull
    public final View studentExtraItem;

    @NonNull
    public final View studentFeatureItem;

    @NonNull
    public final View studentServiceItem;

    @NonNull
    public final View unrestrictedItem;

    /**
     * Typed as View, so showing or hiding it goes through setVisibility.
     */
    @NonNull
    public final View updateDot;

    @NonNull
    public final TextView versionText;

    @NonNull
    public final CompoundButton vibrateSwitch;

    /**
     * Null until set; protected so the subclass that implements setClickListener can store it.
     */
    @Nullable
    protected View.OnClickListener mClickListener;

    /**
     * Each parameter goes to the same-named field; the subclass must pass the views in this exact
     * order, since most share the types View, TextView or CompoundButton and a swap would still
     * compile.
     */
    protected FragmentSettingBinding(Object bindingComponent, View root, int localFieldCount, View classRoomOrientationItem, CompoundButton classRoomOrientationSwitch, View classRoomVideoItem, CompoundButton classRoomVideoSwitch, View customerServiceItem, TextView debugInfoText, View domesticGuideItem, View domesticHelpItem, View domesticInfoItem, View domesticNoticeItem, View domesticServiceItem, View emailItem, TextView emailText, CompoundButton eyeProtectionSwitch, CompoundButton fireBaseSwitch, View freeTalkVideoItem, TextView freeTalkVideoStatus, View googlePlayItem, TextView inviterText, TextView languageText, NavigationBarNew navBar, View officialChannelItem, View orderItem, View padModeItem, CompoundButton padModeSwitch, View parentBuildItem, TextView parentBuildTitle, CompoundButton parentCheckSwitch, View phoneNumberItem, TextView phoneNumberText, View refundItem, View restrictedItem, View standardReleaseItem, View studentExtraItem, View studentFeatureItem, View studentServiceItem, View unrestrictedItem, View updateDot, TextView versionText, CompoundButton vibrateSwitch) {
        // localFieldCount goes to ViewDataBinding as the number of observed fields it tracks.
        super(bindingComponent, root, localFieldCount);
        // Plain reference assignments: the @NonNull marks are annotations only, and the
        // constructor itself performs no check.
        this.classRoomOrientationItem = classRoomOrientationItem;
        this.classRoomOrientationSwitch = classRoomOrientationSwitch;
        this.classRoomVideoItem = classRoomVideoItem;
        this.classRoomVideoSwitch = classRoomVideoSwitch;
        this.customerServiceItem = customerServiceItem;
        this.debugInfoText = debugInfoText;
        this.domesticGuideItem = domesticGuideItem;
        this.domesticHelpItem = domesticHelpItem;
        this.domesticInfoItem = domesticInfoItem;
        this.domesticNoticeItem = domesticNoticeItem;
        this.domesticServiceItem = domesticServiceItem;
        this.emailItem = emailItem;
        this.emailText = emailText;
        this.eyeProtectionSwitch = eyeProtectionSwitch;
        this.fireBaseSwitch = fireBaseSwitch;
        this.freeTalkVideoItem = freeTalkVideoItem;
        this.freeTalkVideoStatus = freeTalkVideoStatus;
        this.googlePlayItem = googlePlayItem;
        this.inviterText = inviterText;
        this.languageText = languageText;
        this.navBar = navBar;
        this.officialChannelItem = officialChannelItem;
        this.orderItem = orderItem;
        this.padModeItem = padModeItem;
        this.padModeSwitch = padModeSwitch;
        this.parentBuildItem = parentBuildItem;
        this.parentBuildTitle = parentBuildTitle;
        this.parentCheckSwitch = parentCheckSwitch;
        this.phoneNumberItem = phoneNumberItem;
        this.phoneNumberText = phoneNumberText;
        this.refundItem = refundItem;
        this.restrictedItem = restrictedItem;
        this.standardReleaseItem = standardReleaseItem;
        this.studentExtraItem = studentExtraItem;
        this.studentFeatureItem = studentFeatureItem;
        this.studentServiceItem = studentServiceItem;
        this.unrestrictedItem = unrestrictedItem;
        this.updateDot = updateDot;
        this.versionText = versionText;
        this.vibrateSwitch = vibrateSwitch;
    }

    /**
     * Abstract, so storing the listener and any rebinding are left to the subclass.
     */
    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

    /**
     * Returns whatever the subclass last stored, or null if none was stored.
     */
    @Nullable
    public View.OnClickListener getClickListener() {
        return mClickListener;
    }
}
