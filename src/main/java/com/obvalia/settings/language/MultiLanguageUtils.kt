/*
 * Persists the chosen language and country codes in the app key-value store and applies them to
 * Android resource configurations. changeLanguage and followSystemLanguage write the setting.
 * setConfiguration applies it to the application context. The lifecycle callbacks re-apply it to
 * each newly created activity whose locale differs. An empty pair of codes stands for following
 * the system locale.
 */
package com.obvalia.settings.language

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.LocaleList
import android.text.TextUtils
import android.util.DisplayMetrics
import androidx.core.os.ConfigurationCompat
import androidx.core.os.LocaleListCompat
import com.obvalia.utils.storage.AppKeyValueStore
import java.util.Locale

object MultiLanguageUtils {

    private const val CHANGE_LANGUAGE = "ChangeLanguage"
    private const val CHANGE_COUNTRY = "ChangeCountry"

    private fun getAppLocale(context: Context): Locale {
        // Takes the first locale of this context's current resource configuration, which is the
        // one the context's resources resolve against.
        return context.resources.configuration.locales[0]
    }

    private fun getSystemLanguage(): LocaleListCompat {
        return ConfigurationCompat.getLocales(Resources.getSystem().configuration)
    }

    private fun getSystemPreferredLocale(): Locale {
        return LocaleList.getDefault()[0]
    }

    private fun saveLanguageSetting(language: String, country: String) {
        AppKeyValueStore.putString(CHANGE_LANGUAGE, language)
        AppKeyValueStore.putString(CHANGE_COUNTRY, country)
    }

    private fun getLanguageSetting(): Pair<String, String> {
        // A missing key and a null value both read as an empty string, so callers always get two
        // non-null codes.
        return Pair(AppKeyValueStore.getString(CHANGE_LANGUAGE, "") ?: "",
                AppKeyValueStore.getString(CHANGE_COUNTRY, "") ?: "")
    }

    private fun setAppLanguage(context: Context, locale: Locale) {
        val resources = context.resources
        val displayMetrics = resources.displayMetrics
        val configuration = resources.configuration

        // This changes the resources' own configuration object, then pushes it back with
        // updateConfiguration so the context's resources resolve in the new locale.
        configuration.setLocale(locale)
        configuration.setLocales(LocaleList(locale))

        context.createConfigurationContext(configuration)
        resources.updateConfiguration(configuration, displayMetrics)
    }

    // 切换应用的语言
    fun changeLanguage(context: Context, language: String = "", country: String = "") {

        // Empty codes only clear the stored setting and leave the current resources in the locale
        // they already have.
        if (TextUtils.isEmpty(language) && TextUtils.isEmpty(country)) {
            saveLanguageSetting("", "")
        } else {
            setAppLanguage(context, Locale(language, country))
            saveLanguageSetting(language, country)
        }
    }

    // 跟随系统变化
    fun followSystemLanguage(context: Context) {
        val systemLanguage = getSystemLanguage()
        val language: String = systemLanguage[0]?.language ?: ""
        val country: String = systemLanguage[0]?.country ?: ""

        // The first call applies the system's first locale and saves it; the second call then
        // clears the saved pair. For example, with a system locale of en-US, resources switch to
        // en_US but the setting ends as ("", ""), so later checks track the system.
        changeLanguage(context, language, country)
        changeLanguage(context = context)
    }

    fun getCurrentLanguage(): Pair<String, String> {
        return getLanguageSetting()
    }

    // 设置语言配置
    fun setConfiguration(context: Context?) {
        if (context == null) return
        val app = context.applicationContext
        // Uses the stored setting, or the default preferred locale when it is empty.
        val languageSetting = getLanguageSetting()
        // A stored ("zh", "HK") gives Locale zh_HK; a stored ("", "") gives the first entry of the
        // default locale list instead.
        val locale = if (TextUtils.isEmpty(languageSetting.first) && TextUtils.isEmpty(languageSetting.second)) {
            getSystemPreferredLocale()
        } else {
            Locale(languageSetting.first, languageSetting.second)
        }
        val configuration = app.resources.configuration
        configuration.setLocale(locale)
        // Only the application context's resources are updated here; activities already created
        // keep their own configuration.
        app.resources.updateConfiguration(configuration, app.resources.displayMetrics)
    }

    // app page 启动检测的时候，需要切换回预期的语言
    private fun isSameWithSetting(context: Context): Boolean {
        val appLocale = getAppLocale(context)
        val appLanguage = appLocale.language
        val appCountry = appLocale.country
        val languageSetting = getLanguageSetting()
        // This compares against the raw stored codes, so with an empty setting any real app locale
        // counts as different.
        return TextUtils.equals(appLanguage, languageSetting.first)
                && TextUtils.equals(appCountry, languageSetting.second)
    }

    // 每次首次启动页面的时候检测，如果应用当前设置的语言与用户设置的语言不一致则切换回来
    // 不能每次启动页面的时候都切换，可能导致在创建页面的时候拿到了错误的语言资源。

    var callbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks{
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            val languageSetting = getLanguageSetting()
            val language = languageSetting.first
            val country = languageSetting.second
            // 需要忽悠系统默认语言的情况
            if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)
                    && !isSameWithSetting(activity)) {
                setAppLanguage(activity, Locale(language, country))
            }
        }

        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
    }
}
