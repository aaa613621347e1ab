/*
 * Shows a privacy consent overlay on the activity's decor view and reports the user's choice.
 * getViews wires cancel and confirm to dismiss(false) and dismiss(true) and fills the policy text
 * with clickable links. It picks the teacher wording when BaseApp.isServicer() is true and the
 * child wording otherwise. dismiss calls the listener set by show before detaching the view, so
 * the caller hears the choice while the overlay is still attached.
 */
package cn.obvalia.talk.module.base.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.obvalia.talk.module.web.WebViewActivity;
import cn.obvalia.talk.module.web.WebViewOption;
import cn.obvalia.talk.module.web.privacy.PrivacyWebActivity;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.talk.baseui.utils.span.SpanStyler;

import core.base.ResourceUtils;
import core.app.talk.ColorRes2;
import core.app.talk.IdRes;
import core.app.talk.LayoutRes;
import core.app.talk.StringRes;

import platform.service.module.common.web.WebUrlType;

public class UserPrivacyJuniorDlg extends BaseDialog {

    @Override
    @Nullable
    public View getDialogContainer() {
        return null;
    }

    public interface PrivacyListener {
        void onResult(boolean consented);
    }

    public UserPrivacyJuniorDlg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set by show and may be null, in which case dismiss only detaches the view.
     */
    private PrivacyListener listener;

    // Policy text with clickable links to the privacy policy, user agreement and child privacy policy
    private CharSequence getUserPrivacy() {
        String userPrivacyWord = getContext().getString(StringRes.user_privacy);
        String userAgreementWord = getContext().getString(StringRes.user_agreement);
        String userChilderPrivacyWord = getContext().getString(StringRes.user_privacy_child);
        String userProtocol = getContext().getString(StringRes.rendavel_junior_user_policy_dialog_content,
                userPrivacyWord, userAgreementWord, userChilderPrivacyWord);
        // Each word's position comes from indexOf on the formatted text, so its first occurrence
        // is linked. Each span call takes the previous result as its text, so the three links
        // build up on one string.
        SpannableString userPrivacy = SpanStyler.applyClickableSpan(userProtocol.indexOf(userPrivacyWord), userPrivacyWord.length(), userProtocol,
                ResourceUtils.getColor(getContext(), ColorRes2.c_5a73ff), false, v -> PrivacyWebActivity.Companion.open(getContext(), WebUrlType.kUserPrivacy.getUrl(), userPrivacyWord));
        SpannableString userAgreement = SpanStyler.applyClickableSpan(userProtocol.indexOf(userAgreementWord), userAgreementWord.length(), userPrivacy,
                ResourceUtils.getColor(getContext(), ColorRes2.c_5a73ff), false, v -> PrivacyWebActivity.Companion.open(getContext(), WebUrlType.kUserAgreement.getUrl(), userAgreementWord));
        return SpanStyler.applyClickableSpan(userProtocol.indexOf(userChilderPrivacyWord), userChilderPrivacyWord.length(), userAgreement,
                ResourceUtils.getColor(getContext(), ColorRes2.c_5a73ff), false, v -> PrivacyWebActivity.Companion.open(getContext(), WebUrlType.kChildPrivacy.getUrl(), userChilderPrivacyWord));
    }

    /**
     * The teacher wording carries two links, privacy and agreement. These open WebViewActivity
     * with only the url, unlike the child version, which also passes the link word.
     */
    private CharSequence getUserPrivacyTeacher() {
        String userPrivacyWord = getContext().getString(StringRes.user_privacy);
        String userAgreementWord = getContext().getString(StringRes.user_agreement);
        String userProtocol = getContext().getString(StringRes.rendavel_junior_user_policy_dialog_content_teacher, userPrivacyWord, userAgreementWord);
        SpannableString userPrivacy = SpanStyler.applyClickableSpan(userProtocol.indexOf(userPrivacyWord), userPrivacyWord.length(), userProtocol,
                ResourceUtils.getColor(getContext(), ColorRes2.c_5a73ff), false, v -> WebViewActivity.open(getContext(), new WebViewOption(WebUrlType.kUserPrivacy.getUrl())));
        return SpanStyler.applyClickableSpan(userProtocol.indexOf(userAgreementWord), userAgreementWord.length(), userPrivacy,
                ResourceUtils.getColor(getContext(), ColorRes2.c_5a73ff), false, v -> WebViewActivity.open(getContext(), new WebViewOption(WebUrlType.kUserAgreement.getUrl())));
    }

    /**
     * Reuses an attached instance instead of adding a second overlay, so a repeated call only
     * replaces the listener.
     */
    public static UserPrivacyJuniorDlg show(Activity activity, final PrivacyListener listener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        ViewGroup rootView = ((FrameLayout) activity.getWindow().getDecorView());
        UserPrivacyJuniorDlg userPrivacyJuniorDlg = rootView.findViewById(IdRes.view_user_privacy_junior_dlg);
        if (userPrivacyJuniorDlg == null) {
            userPrivacyJuniorDlg = (UserPrivacyJuniorDlg) inflater.inflate(LayoutRes.dlg_user_pricacy_junior, rootView, false);
            rootView.addView(userPrivacyJuniorDlg);
        }
        userPrivacyJuniorDlg.setDialogDismiss(listener);
        return userPrivacyJuniorDlg;
    }

    /**
     * The listener runs first, while the overlay is still attached; if the view is already
     * detached, the listener is still called.
     */
    public void dismiss(boolean consented) {
        ViewGroup rootView = (ViewGroup) this.getParent();
        if (listener != null) {
            listener.onResult(consented);
        }
        if (rootView != null) {
            rootView.removeView(this);
        }
    }

    @Override
    public void getViews() {
        findViewById(IdRes.text_cancel).setOnClickListener(v -> dismiss(false));
        findViewById(IdRes.text_confirm).setOnClickListener(v -> dismiss(true));
        TextView userPrivacyView = findViewById(IdRes.text_user_privacy);
        TextView tail2View = findViewById(IdRes.text_tail_2);
        // Without LinkMovementMethod the clickable spans would not respond to taps.
        userPrivacyView.setMovementMethod(LinkMovementMethod.getInstance());
        if (BaseApp.isServicer()) {
            userPrivacyView.setText(getUserPrivacyTeacher());
            tail2View.setText(StringRes.rendavel_junior_user_policy_dialog_content2_teacher);
        } else {
            userPrivacyView.setText(getUserPrivacy());
            // Only the child wording is set to 14 sp; the teacher text keeps its existing size.
            userPrivacyView.setTextSize(14);
            tail2View.setText(StringRes.rendavel_junior_user_policy_dialog_content2);
        }
        // Consume clicks so they do not reach the views below the dialog
        setOnClickListener((v)->{});
    }

    public void setDialogDismiss(PrivacyListener listener) {
        this.listener = listener;
    }
}
