/*
 * A row showing a title and a text body, with an optional translation panel beneath. bindContent
 * writes the same text into a short and a full text view and marks it pending; on the next frame a
 * pre-draw listener decides whether the content is settled, shows the short or full view according
 * to the caller's preference, and notifies a listener. translate fetches a translation of the
 * stored text and shows it in the panel, opening the language settings screen first when no
 * language is set. The pre-draw listener is removed on detach and added again on attach.
 */
package cn.obvalia.talk.module.order.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.settings.translation.TranslationLanguageSettingActivity;

import com.obvalia.talk.baseui.utils.translation.Translator;

import talk.resources.base.IdRes;
import talk.resources.base.LayoutRes;

public class JuniorAfterClassRow extends FrameLayout {

    private TextView titleView;
    private RelativeLayout translationContainer;
    private TextView translationText;
    private FrameLayout contentContainer;
    private TextView shortContentView;
    private TextView fullContentView;

    /**
     * Set when new text is written and cleared by the pre-draw listener once handled, so each text
     * change is processed on a single frame.
     */
    private boolean contentPending;
    /**
     * Gates showShortContent and isShowingShortContent; only the pre-draw listener sets it.
     */
    private boolean contentSettled;
    private boolean translationShown;

    /**
     * Set on each bind; the pre-draw listener reads it to pick which text view to show.
     */
    private boolean preferShortContent;

    private OnContentSettledListener onContentSettledListener;
    /**
     * Last text passed in; translate sends this value, which is stored even if the views were not
     * found.
     */
    private String content;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    public JuniorAfterClassRow(@NonNull Context context) {
        this(context, null);
    }

    public JuniorAfterClassRow(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JuniorAfterClassRow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Run again on each bind as well as after inflation, so the fields are filled before text is
     * set.
     */
    private void getViews() {
        titleView = findViewById(IdRes.text_title);
        translationContainer = findViewById(IdRes.rl_translation_container);
        translationText = findViewById(IdRes.text_translation);
        contentContainer = findViewById(IdRes.fl_content_container);
        shortContentView = findViewById(IdRes.text_content_short);
        fullContentView = findViewById(IdRes.text_content);
    }

    private void addPreDrawListener() {
        // Each call re-registers the same listener, so only one is active. It clears
        // contentPending once handled. Returning true lets the frame draw.
        if (preDrawListener != null) {
            ViewTreeObserver observer = getViewTreeObserver();
            observer.removeOnPreDrawListener(preDrawListener);
            observer.addOnPreDrawListener(preDrawListener);
            return;
        }
        preDrawListener = () -> {
            if (contentPending) {
                contentSettled = true;
                CharSequence fullText = fullContentView.getText();
                CharSequence shortText = shortContentView.getText();
                // Both empty means not settled, both non-empty means settled only if the two texts
                // are equal, and exactly one empty leaves it settled. When not settled and short
                // is preferred, showShortContent does nothing and the current visibility stays.
                if (TextUtils.isEmpty(fullText) && TextUtils.isEmpty(shortText)) {
                    contentSettled = false;
                } else if (!TextUtils.isEmpty(fullText) && !TextUtils.isEmpty(shortText)) {
                    contentSettled = fullText.equals(shortText);
                }
                if (preferShortContent) {
                    showShortContent();
                } else {
                    showFullContent();
                }
                // Cleared before notifying, so a listener that binds new content sets it again for
                // the following frame.
                contentPending = false;
                if (onContentSettledListener != null) {
                    onContentSettledListener.onSettled();
                }
            }
            return true;
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers only if a listener was built earlier, keeping it active across detach and
        // re-attach.
        if (preDrawListener != null) {
            addPreDrawListener();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        super.onDetachedFromWindow();
    }

    private void setTextContent(String value) {
        this.content = value;
        if (fullContentView == null) {
            return;
        }
        // An earlier translation belongs to the old text, so it is hidden before the new text is
        // set.
        hideTranslation();
        this.contentPending = true;
        this.shortContentView.setText(value);
        this.fullContentView.setText(value);
    }

    private void setTextTitle(String title) {
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
    }

    public boolean isContentSettled() {
        return this.contentSettled;
    }

    public void showShortContent() {
        // Does nothing until the pre-draw listener has marked the content settled.
        if (isContentSettled()) {
            this.shortContentView.setVisibility(VISIBLE);
            this.fullContentView.setVisibility(GONE);
        }
    }

    public void hideTranslation() {
        this.translationShown = false;
        translationContainer.setVisibility(GONE);
        translationText.setText("");
    }

    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.view_junior_after_row, this);
    }

    public boolean isShowingShortContent() {
        // Depends on the full view's visibility rather than preferShortContent, so it returns
        // false after a caller has called showFullContent.
        return contentSettled && fullContentView.getVisibility() == GONE;
    }

    public boolean isTranslationShown() {
        return translationShown;
    }

    public void bindContent(String title, String content, boolean preferShortContent) {
        this.preferShortContent = preferShortContent;
        getViews();
        addPreDrawListener();

        setTextTitle(title);//设置题目
        setTextContent(content);
    }

    public void translate(@Nullable TranslationCallback callback) {
        // With no language set, an Activity context is sent to the language settings screen and
        // translation stops; any other context carries on and translates with the null language.
        if (AppInstances.getTranslationLanguage() == null) {
            if (getContext() instanceof Activity) {
                TranslationLanguageSettingActivity.launch((Activity) getContext(), null);
                return;
            }
        }
        if (getContext() instanceof Activity) {
            LoadingDialogUtil.showLoading((Activity) getContext());
        }
        // The translated text comes from the rs field of the response data; the loading dialog is
        // dismissed on both success and failure, after the caller's callback has run.
        Translator.translate(getContext(), AppInstances.getTranslationLanguage(), content, response -> {
            if (response.result.success) {
                JuniorAfterClassRow.this.translationShown = true;
                translationContainer.setVisibility(VISIBLE);
                translationText.setText(response.result.data.optString("rs"));
                if (callback != null) {
                    callback.onSuccess();
                }
            } else if (callback != null) {
                callback.onError(response.result.errorMessage());
            }
            if (getContext() instanceof Activity) {
                LoadingDialogUtil.dismissLoading((Activity) getContext());
            }
        });
    }

    public void showFullContent() {
        // Unlike showShortContent, this does not depend on contentSettled.
        this.fullContentView.setVisibility(VISIBLE);
        this.shortContentView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after XML inflation, so the views and the pre-draw listener are in place before the
        // first bindContent.
        getViews();
        addPreDrawListener();
    }

    public void setOnContentSettled(OnContentSettledListener onContentSettled) {
        this.onContentSettledListener = onContentSettled;
    }

    public interface OnContentSettledListener {
        void onSettled();
    }

    public interface TranslationCallback {
        void onSuccess();

        void onError(String errorMessage);
    }

}
