package cn.obvalia.talk.module.settings.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.data.ChatType;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.AccountImpl;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.talk.baseservice.language.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The settings' translation-language item opens the language list; the ticked language is kept on Done. */
@RunWith(RobolectricTestRunner.class)
public class TranslationLanguageSettingActivityTest {

    @Test
    public void theSettingsItemOpensTheListAndTheTickedLanguageIsKept() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            Language.save(null);
            api.reply("/klian/im/translate/languages", "{\"ret\":0,\"lans\":[{\"code\":\"en\",\"name\":\"English\"},"
                    + "{\"code\":\"ja\",\"name\":\"Japanese\"}]}");
            Fragment settings = (Fragment) ARouter.getInstance().build("/rendavel_settings/set/fragment").navigation();
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
            settings.requireView().findViewById(com.obvalia.settings.R.id.item_translate_language).performClick();
            Intent next = AppUnderTest.nextStartedActivity();
            assertNotNull(next);
            assertEquals(TranslationLanguageSettingActivity.class.getName(), next.getComponent().getClassName());

            Activity page = AppUnderTest.launch(next);
            ListView list = page.findViewById(cn.obvalia.talk.R.id.listView);
            for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
                AppUnderTest.idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            assertEquals(2, list.getAdapter().getCount());
            // with no language kept yet the first is ticked; a tap ticks another
            TranslationLanguageAdapter adapter = (TranslationLanguageAdapter) list.getAdapter();
            assertEquals("en", adapter.getSelectedLanguage().getCode());
            adapter.getView(1, null, list).performClick();
            assertEquals("ja", adapter.getSelectedLanguage().getCode());

            textView(page.getWindow().getDecorView(), "Done").performClick();
            assertEquals("ja", Language.current().getCode());
            assertTrue(page.isFinishing());
        } finally {
            Language.save(null);
        }
    }

    @Test
    public void aMessageLeftUntranslatedIsNotCarriedToTheListOpenedLaterByItsRoute() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            TranslationLanguageSettingActivity.launch(host, new ChatMessage(ChatType.kSingleChat));
            ActivityController<TranslationLanguageSettingActivity> first = Robolectric.buildActivity(
                    TranslationLanguageSettingActivity.class, AppUnderTest.nextStartedActivity()).setup();
            assertEquals(1, ((ListView) first.get().findViewById(cn.obvalia.talk.R.id.listView)).getHeaderViewsCount());
            // left with Back, the message untranslated
            first.get().onBackPressed();
            first.pause().stop().destroy();

            ARouter.getInstance().build("/rendavel_settings/trans/language").navigation();
            Activity page = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            assertEquals(0, ((ListView) page.findViewById(cn.obvalia.talk.R.id.listView)).getHeaderViewsCount());
        }
    }

    private static View textView(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
