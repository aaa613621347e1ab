/*
 * Shows a list of selectable languages and applies the user's choice after an alert confirms it.
 * The choice goes through MultiLanguageUtils, and the app is then relaunched from its splash
 * route. Each entry is a triple of display name, language code and country code. The adapter
 * reports row clicks back here, and each click opens the confirmation alert. The back button pops
 * through the fragment transactor when one is set, and otherwise falls back to the hosting
 * activity.
 */
package com.obvalia.settings.language

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.base.BaseAppHelper
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.settings.R
import com.obvalia.settings.databinding.FragmentChangeLanguageBinding
import com.obvalia.talk.baseui.databinding.ItemClickPresenter
import com.obvalia.utils.AndroidPlatformUtil
import android.view.View

@Route(path = "/rendavel_settings/change_language/fragment")
class ChangeLanguageFragment : BaseFragment<FragmentChangeLanguageBinding>() {
    override fun getLayoutResId(): Int {
        return R.layout.h
    }

    // 语言配置
    private fun getSupportLanguages(): ObservableArrayList<Triple<String, String, String>> {
        val languageList = ObservableArrayList<Triple<String, String, String>>()

        // The first entry carries empty language and country codes, which the confirm handler
        // treats as following the system language.
        languageList.add(Triple(getString(R.string.D), "", ""))
        languageList.add(Triple(getString(R.string.F), "zh", "ZH"))
        languageList.add(Triple(getString(R.string.J), "zh", "HK"))
        languageList.add(Triple(getString(R.string.E), "ja", "JP"))
        languageList.add(Triple(getString(R.string.G), "th", "TH"))
        languageList.add(Triple(getString(R.string.K), "vi", "VN"))

        return languageList
    }

    private fun showAlertDialog(language: String, country: String) {
        SimpleAlert.Builder(mActivity!!)
                .setTitle(getString(R.string.H))
                .setMessage(getString(context, R.string.h))
                .setConfirmText(getString(context, R.string.t))
                .setOnSimpleAlert { status ->
                    if (status == SimpleAlert.SimpleAlertStatus.kConfirm) {
                        // Both codes are empty only for the first entry, which switches to the
                        // system language. Every other entry sets an explicit locale; for example,
                        // ("ja", "JP") becomes Locale ja_JP.
                        if (TextUtils.isEmpty(language) && TextUtils.isEmpty(country)) {
                            MultiLanguageUtils.followSystemLanguage(mActivity!!)
                        } else {
                            MultiLanguageUtils.changeLanguage(mActivity!!, language, country)
                        }

                        try {
                            // restart from the splash page so the new language takes effect
                            Handler(Looper.getMainLooper()).postDelayed({
                                val clazz: Class<*> = Class.forName(BaseAppHelper.getSplashRoutePath())
                                AndroidPlatformUtil.startActivityDelayed(context, clazz, 500)
                            }, 1000)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                .show()
    }

    override fun initViews() {

        val languageListView = dataBindingView.c
        val layoutManager = LinearLayoutManager(languageListView.context)
        val adapter = LanguageAdapter(languageListView.context, getSupportLanguages())
        adapter.setItemPresenter(object : ItemClickPresenter<Triple<String, String, String>> {
            override fun onItemClick(v: View, item: Triple<String, String, String>) {
                // Only the two codes are passed on; the display name plays no part in applying the
                // language.
                showAlertDialog(item.second, item.third)
            }
        })

        languageListView.adapter = adapter
        languageListView.layoutManager = layoutManager

        val topNavigationBar = dataBindingView.b
        topNavigationBar.setTitle(getString(R.string.I))
        topNavigationBar.setBackViewClickListener {
            // A fragment transactor, when present, takes priority over the activity's own back
            // handling.
            if (mFragmentTransactor != null) {
                mFragmentTransactor!!.transactBack()
            } else if (activity != null) {
                activity!!.onBackPressed()
            }
        }
    }


}
