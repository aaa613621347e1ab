package cn.obvalia.talk.module.settings.translation;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.obvalia.talk.common.AppInstances;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.translation.TranslationApi;
import com.obvalia.talk.baseui.utils.translation.TranslationLanguage;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.Logger;
import com.obvalia.utils.toast.ToastUtil;

import core.im.model.message.ChatMessage;
import core.im.model.message.MessageType;
import core.talk.app.ColorRes2;
import core.talk.app.DimenRes;
import core.talk.app.LayoutRes;
import core.talk.app.StringRes;
import core.talk.app.databinding.ActivityTranslationLanguageBinding;
import core.talk.app.stat.event.EventTracker;
import core.util.ResourceUtils;

import platform.base.network.HttpTask;
import platform.base.ui.common.activity.BaseActivity;
import platform.base.ui.common.presenter.BroadcastingPresenter;

import j.a.a.c;

import java.util.ArrayList;

import org.json.JSONArray;

@Route(path = "/talk/setting/trans/language")
public class TranslationLanguageSettingActivity extends BaseActivity<BroadcastingPresenter, ActivityTranslationLanguageBinding> {

    @Autowired(name = "check_language_exist")
    boolean checkLanguageExist;

    /**
     * This is static so launch() can pass the message without intent extras. It outlives the
     * activity. When it is set, the header is shown and confirming translates the message.
     */
    private static ChatMessage sTranslationTarget;
    private ArrayList<TranslationLanguage> languageItems;
    private TranslationLanguageAdapter languageAdapter;

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_translation_language;
    }

    @Override
    protected boolean initData() {
        // Whatever this call does, it runs before checkLanguageExist is read.
        i.a.a.a.d.a.c().e(this);
        // Returns false only when check_language_exist is set and a translation language is
        // already stored. Otherwise it returns true.
        if (checkLanguageExist) {
            return AppInstances.getTranslationLanguage() == null;
        } else {
            return true;
        }
    }

    private TextView createHeaderView() {
        TextView headerView = new TextView(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(lp);
        headerView.setPadding(0,
                AndroidVersion.dpToPx(30, this), 0,
                AndroidVersion.dpToPx(15, this));
        headerView.setTextColor(getResources().getColor(ColorRes2.text_color_92));
        headerView.setBackgroundColor(getResources().getColor(ColorRes2.white));
        headerView.getPaint().setTextSize(ResourceUtils.getDimension(BaseApp.getApplication(),
                DimenRes.text_size_14));
        headerView.setGravity(Gravity.CENTER_HORIZONTAL);
        headerView.setText(getString(StringRes.setting_activity_translation_language_prompt));
        return headerView;
    }

    public static void launch(Activity activity, ChatMessage translation) {
        sTranslationTarget = translation;
        // The route carries no extras, so checkLanguageExist keeps its default false.
        i.a.a.a.d.a.c().a("/talk/setting/trans/language").navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.onEvent(BaseApp.getApplication(), "setting", "点击\"翻译的目标语言\"");
    }

    @Override
    protected void initViews() {
        ActivityTranslationLanguageBinding viewBinding = getMBindingView();
        if (null != sTranslationTarget) {
            viewBinding.listView.addHeaderView(createHeaderView());
        }
        // languageItems is still null here. The adapter gets the real list through setData once
        // loadLanguages succeeds.
        languageAdapter = new TranslationLanguageAdapter(this, languageItems);
        viewBinding.listView.setAdapter(languageAdapter);
        loadLanguages();
    }

    @Override
    protected void onNavBarRightViewClick() {
        EventTracker.onEvent(BaseApp.getApplication(), "setting", "设置\"翻译的目标语言\"");
        // The choice is saved before translating because the translate call reads the language
        // back from AppInstances.
        TranslationLanguage.save(languageAdapter.getSelectedLanguage());
        if (null != sTranslationTarget) {
            TranslationApi.translate(this, AppInstances.getTranslationLanguage(), sTranslationTarget.getContent(), task -> {
                // The screen finishes whether or not translation succeeds. Only success stores the
                // text and posts kMessageTranslation.
                if (task.result.success) {
                    sTranslationTarget.setTranslation(task.result.data.optString("rs"));
                    c.b().i(new
                            EventMessage
                            (MessageType.kMessageTranslation));
                }
                finish();
            });
        } else {
            finish();
        }
    }

    @Override
    protected void registerListeners() {

    }


    private void loadLanguages() {
        TranslationApi.getLanguages(this, task -> {
            HttpTask.Result httpResponse = task.result;
            if (httpResponse.success) {
                JSONArray langs = httpResponse.data.optJSONArray("lans");
                // A missing or empty "lans" array leaves the adapter with whatever it had.
                if (null != langs && langs.length() > 0) {
                    languageItems = new ArrayList<>();

                    final TranslationLanguage currentLanguage = AppInstances.getTranslationLanguage();
                    TranslationLanguage item;
                    for (int i = 0; i < langs.length(); i++) {
                        item = new TranslationLanguage().parse(langs.optJSONObject(i));
                        // The saved language is matched by code. Every other item is explicitly
                        // deselected.
                        if (null != currentLanguage && currentLanguage.getCode().equals(item.getCode())) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);
                        }
                        languageItems.add(item);
                    }

                    // With no saved language, the first item is preselected so confirm always has
                    // a selection.
                    if (null == currentLanguage && languageItems.size() > 0) {
                        languageItems.get(0).setSelected(true);
                    } else if (null != currentLanguage) {
                        Logger.d(currentLanguage.toString());
                    }

                    languageAdapter.setData(languageItems);
                }
            } else {
                // On request failure the server message is shown and the list is left unchanged.
                ToastUtil.show(httpResponse.errorMsg());
            }
        });
    }
}
