/*
 * Lets the user choose the target language for translation from a list fetched from the server,
 * then saves the choice when the nav-bar confirm is tapped. A chat message handed to launch() is
 * kept in a static field that this instance shares. When that field is set, the screen adds a
 * prompt header, and confirming translates the message before the screen closes. The calls run in
 * order: initData injects the route flag, initViews builds the list and starts the load, the async
 * response fills the adapter, and the confirm tap saves and finishes.
 */
package cn.obvalia.talk.module.settings.translation;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvalia.talk.R;
import cn.cydevex.ResourcesUtils;
import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.data.ChatEventType;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.network.HttpEngine;
import com.obvalia.talk.baseservice.language.Language;
import com.obvalia.talk.baseservice.language.LanguageOperation;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.talk.baseui.utils.translation.TranslationApi;
import com.obvalia.talk.baseui.utils.translation.TranslationLanguage;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.Logger;
import com.obvalia.utils.toast.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;

@Route(path = "/rendavel_settings/trans/language")
public class TranslationLanguageSettingActivity extends RendaVelBaseActivity {

    /**
     * When true, initData returns true only if no current Language exists yet. When false, it
     * always returns true.
     */
    @Autowired(name = "check_language_exist")
    boolean checkLanguageExist;

    /**
     * This is static so launch() can pass the message without intent extras. It is cleared when
     * the screen finishes. When it is set, the header is shown and confirming translates the
     * message.
     */
    private static ChatMessage sTranslationTarget;
    /**
     * The list stays null until a load succeeds, so the adapter is first built with null and is
     * filled later by setData.
     */
    private ArrayList<TranslationLanguage> languageItems;
    private TranslationLanguageAdapter languageAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_translation_language;
    }

    @Override
    protected boolean initData() {
        ARouter.getInstance().inject(this);
        if (checkLanguageExist) {
            return Language.current() == null;
        } else {
            return true;
        }
    }

    /**
     * Builds the prompt row in code: centered grey 14sp text on white, with 30dp top and 15dp
     * bottom padding, sized to fit in a ListView header.
     */
    private TextView createHeaderView() {
        TextView headerView = new TextView(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(lp);
        headerView.setPadding(0,
                AndroidVersion.dpToPx(30, this), 0,
                AndroidVersion.dpToPx(15, this));
        headerView.setTextColor(getResources().getColor(R.color.text_color_92));
        headerView.setBackgroundColor(getResources().getColor(R.color.white));
        headerView.getPaint().setTextSize(ResourcesUtils.getDimension(BaseApp.getApplication(),
                R.dimen.text_size_14));
        headerView.setGravity(Gravity.CENTER_HORIZONTAL);
        headerView.setText(getString(R.string.setting_activity_translation_language_prompt));
        return headerView;
    }

    /**
     * The route carries no extras, so checkLanguageExist keeps its default of false for launches
     * made this way.
     */
    public static void launch(Activity activity, ChatMessage translation) {
        sTranslationTarget = translation;
        ARouter.getInstance().build("/rendavel_settings/trans/language").navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMAnalyticsHelper.onEvent(BaseApp.getApplication(), "setting", "点击\"翻译的目标语言\"");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The target belongs to this launch: a later opening by the route alone starts without one.
        if (isFinishing()) {
            sTranslationTarget = null;
        }
    }

    @Override
    protected void initViews() {
        ListView listView = findViewById(R.id.listView);
        // The nav bar can be absent, and the right-side confirm text is set only when it exists.
        if (null != getMNavBar()) {
            getMNavBar().setRightText(getString(R.string.setting_activity_translation_language_confirm));
        }
        if (null != sTranslationTarget) {
            // The header goes in before setAdapter, which older ListView releases require.
            listView.addHeaderView(createHeaderView());
        }
        languageAdapter = new TranslationLanguageAdapter(this, languageItems);
        listView.setAdapter(languageAdapter);
        loadLanguages();
    }

    @Override
    protected void onNavBarRightViewClick() {
        UMAnalyticsHelper.onEvent(BaseApp.getApplication(), "setting", "设置\"翻译的目标语言\"");
        // The chosen language is saved first, and the translation then takes its target from
        // Language.current().
        TranslationLanguage.save(languageAdapter.getSelectedLanguage());
        if (null != sTranslationTarget) {
            LanguageOperation.translate(this, Language.current(), sTranslationTarget.content(), task -> {
                // On failure the message keeps no translation and no event is posted, but the
                // screen still finishes. On success the "rs" field becomes the translation and
                // kMessageTranslation is posted on the default EventBus.
                if (task.result.success) {
                    sTranslationTarget.setTranslation(task.result.data.optString("rs"));
                    EventBus.getDefault().post(new
                            EventMessage
                            (ChatEventType.kMessageTranslation));
                }
                finish();
            });
        } else {
            finish();
        }
    }

    @Override
    protected void getViews() {
    }

    @Override
    protected void registerListeners() {

    }


    private void loadLanguages() {
        TranslationApi.getLanguages(this, task -> {
            HttpEngine.Result httpResponse = task.result;
            if (httpResponse.success) {
                // If "lans" is missing or empty, the list and adapter stay as they were, and no
                // toast is shown.
                JSONArray langs = httpResponse.data.optJSONArray("lans");
                if (null != langs && langs.length() > 0) {
                    languageItems = new ArrayList<>();

                    final Language currentLanguage = Language.current();
                    TranslationLanguage item;
                    for (int i = 0; i < langs.length(); i++) {
                        item = new TranslationLanguage().parse(langs.optJSONObject(i));
                        // Only an item whose code matches the current language is marked, so for
                        // current "en" and items [zh, en, ja] only "en" is selected. If nothing
                        // matches, no item is selected.
                        if (null != currentLanguage && currentLanguage.getCode().equals(item.getCode())) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);
                        }
                        languageItems.add(item);
                    }

                    // With no current language, the first item is preselected so that confirm
                    // always has a choice.
                    if (null == currentLanguage && languageItems.size() > 0) {
                        languageItems.get(0).setSelected(true);
                    } else if (null != currentLanguage) {
                        Logger.d(currentLanguage.toString());
                    }

                    languageAdapter.setData(languageItems);
                }
            } else {
                // A failed request only shows the error toast, so the list stays empty.
                ToastUtil.show(httpResponse.errMsg());
            }
        });
    }
}
