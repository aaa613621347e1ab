/*
 * Hosts the screen for entering or editing a salary payout account. It gathers several view models
 * and watches the selected location, swapping in a fragment for that location's account type. The
 * agreement panel is driven by the bank view model's live data. Location and detail pickers are
 * started through the router, and their results return through onActivityResult, which forwards
 * them to the view models. For two request codes it instead reloads the saved account and, once
 * that account has an id, opens the view screen and closes this one.
 */
package cn.obvalia.talk.module.my.salary

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import base.core.ui.common.activity.BaseActivity
import base.core.ui.common.viewmodel.ViewModelHelper
import base.core.ui.common.web.PalFishAppUrlSuffix
import base.core.ui.common.web.UrlOpener
import base.core.web.JsonResult

import cn.cydevex.ui.widget.AlertDialogUtil
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.my.salary.model.BankInfo
import cn.obvalia.talk.module.my.salary.model.CityInfo
import cn.obvalia.talk.module.my.salary.model.LocationItem
import cn.obvalia.talk.module.my.salary.model.ProvinceInfo
import cn.obvalia.talk.module.my.salary.viewmodel.SalaryAccountBankViewModel
import cn.obvalia.talk.module.my.salary.viewmodel.SalaryAccountCountryViewModel
import cn.obvalia.talk.module.my.salary.viewmodel.SalaryAccountEditViewModel
import cn.obvalia.talk.module.my.salary.viewmodel.SalaryAccountMainViewModel
import cn.obvalia.talk.module.my.salary.viewmodel.SalaryAccountViewViewModel

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baseui.utils.ShapeBackgroundBuilder
import com.obvalia.talk.baseui.utils.ThemeManager
import com.obvalia.talk.baseui.utils.span.SpanStyler
import com.obvalia.utils.event.EventListener

import talk.settings.ui.R
import talk.settings.ui.databinding.SettingsActivityEditSalaryAccountBinding
import talk.util.ResourceUtils

import java.util.Locale

import kotlin.jvm.JvmField

import org.json.JSONObject

/**
 * @info：编辑老师收款账号
 */
@Route(path = "/talk/setting/salary/account/edit", name = "编辑老师收款账号")
class SettingsEditSalaryAccountActivity : BaseActivity<SalaryAccountEditViewModel, SettingsActivityEditSalaryAccountBinding>(), EventListener {

    /**
     * Filled by router injection in initData from the editMode extra; it keeps the default false
     * when the extra is absent.
     */
    @Autowired(name = "editMode", desc = "是否对已有账号进行覆盖，默认否(没有已设置账号)")
    @JvmField
    var isEditMode: Boolean = false

    /**
     * Assigned in initObserver; the click listeners and onActivityResult read both fields, so they
     * rely on initObserver having run first.
     */
    private lateinit var salaryAccountBankViewModel: SalaryAccountBankViewModel
    private lateinit var salaryAccountViewViewModel: SalaryAccountViewViewModel

    override fun getLayoutResId(): Int {
        return R.layout.settings_activity_edit_salary_account
    }

    override fun initData(): Boolean {
        // Injection has to come before setEditMode, otherwise the view model would receive the
        // default false instead of the extra's value.
        ARouter.getInstance().inject(this)
        mViewModel.setEditMode(isEditMode)
        return super.initData()
    }

    override fun initObserver() {
        val mainViewModel = ViewModelHelper.obtain(
            application, this,
            SalaryAccountMainViewModel::class.java
        )

        // Obtained with this activity as owner, and kept in a field because the listeners and
        // result handling below call into the same instance.
        salaryAccountBankViewModel = ViewModelHelper.obtain(
            application, this,
            SalaryAccountBankViewModel::class.java
        )

        val countryViewModel = ViewModelHelper.obtain(
            application, this,
            SalaryAccountCountryViewModel::class.java
        )

        salaryAccountViewViewModel = ViewModelHelper.obtain(
            application,
            this, SalaryAccountViewViewModel::class.java
        )

        // A null or empty location list opens the location picker with request code 1006; a
        // non-empty list does nothing here. The picker's result comes back through
        // onActivityResult and goes to selectLocation.
        mViewModel.locationList().observe(this, Observer {
            if (it == null || it.isEmpty())
                ARouter.getInstance()
                    .build("/talk/setting/salary/account/selectlocation")
                    .navigation(this@SettingsEditSalaryAccountActivity, 1006)
        })

        // Fires after selectLocation; it fills the location and currency labels and swaps the
        // payment fragment by accountType. A null value leaves the screen as it was.
        mViewModel.selectedLocation().observe(this, Observer {
            it?.let {
                mBindingView.tvAccountLocation.text = it.locationName()
                mBindingView.tvCurrency.text = it.currency()
                showPaymentPage(it.accountType())
            }
        })

        salaryAccountBankViewModel.agreementPanelVisible().observe(this, Observer<Boolean> {
            if (it == null) return@Observer

            // Visibility changes are ignored until a location has been selected, so a value
            // arriving before that leaves the mask and panel as they were.
            if (mViewModel.selectedLocation().value != null) {
                if (it) {
                    mBindingView.viewMask.visibility = View.VISIBLE
                    mBindingView.rlBankAgreementPanel.visibility = View.VISIBLE
                } else {
                    mBindingView.viewMask.visibility = View.GONE
                    mBindingView.rlBankAgreementPanel.visibility = View.GONE
                }
            }
        })

        // Agreed shows the agreed string with no drawable; not agreed clears the text and puts the
        // change_page drawable on the right.
        salaryAccountBankViewModel.onlinePayAgreed().observe(this, Observer {
            if (it == null) return@Observer

            if (it) {
                mBindingView.tvOnlinePayAgreement.text = getString(R.string.agreed)
                mBindingView.tvOnlinePayAgreement.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            } else {
                mBindingView.tvOnlinePayAgreement.text = ""
                mBindingView.tvOnlinePayAgreement.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.change_page, 0)
            }
        })

        // Same handling as the row above, applied to the second agreement row.
        salaryAccountBankViewModel.eastmoneyAgreed().observe(this, Observer {
            if (it == null) return@Observer

            if (it) {
                mBindingView.tvEastmoneyAgreement.text = getString(R.string.agreed)
                mBindingView.tvEastmoneyAgreement.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            } else {
                mBindingView.tvEastmoneyAgreement.text = ""
                mBindingView.tvEastmoneyAgreement.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.change_page, 0)
            }
        })

        // Null or empty URLs are skipped; any other value is opened with a new empty JsonResult.
        salaryAccountBankViewModel.agreementUrl().observe(this, Observer {
            if (!TextUtils.isEmpty(it)) UrlOpener.open(this@SettingsEditSalaryAccountActivity, it, JsonResult())
        })

        // Only an explicit true shows the title, the row and the divider; false or null hides all
        // three together.
        salaryAccountBankViewModel.eastmoneyAgreementVisible().observe(this, Observer {
            if (it == true) {
                mBindingView.tvEastmoneyAgreementTitle.visibility = View.VISIBLE
                mBindingView.tvEastmoneyAgreement.visibility = View.VISIBLE
                mBindingView.viewEastmoneyDivider.visibility = View.VISIBLE
            } else {
                mBindingView.tvEastmoneyAgreementTitle.visibility = View.GONE
                mBindingView.tvEastmoneyAgreement.visibility = View.GONE
                mBindingView.viewEastmoneyDivider.visibility = View.GONE
            }
        })
    }

    override fun initViews() {
        // Gives the agreement panel a solid themed background with only its two top corners
        // rounded, radius 24.
        val backgroundBuilder = ShapeBackgroundBuilder(mBindingView.rlBankAgreementPanel)
        backgroundBuilder.setSolidColor(ThemeManager.backgroundColor())
        backgroundBuilder.setTopLeftRadius(24.0f)
        backgroundBuilder.setTopRightRadius(24.0f)
        backgroundBuilder.build()

        val ruleText = getString(R.string.settings_salary_account_airwallex_rule_url)
        val airwallexRule = getString(R.string.settings_salary_account_airwallex_rule_url_title, ruleText)

        // Colors only the rule text inside the formatted title: the span starts where ruleText is
        // found in the full string and runs for ruleText's length.
        mBindingView.tvAirwallexRuleUrl.text = SpanStyler.setSpan(
            airwallexRule.indexOf(ruleText),
            ruleText.length, airwallexRule,
            ResourceUtils.getColor(this, R.color.c_32d1ff)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes 1004 and 1005 are handled before the result-code check, so they run
        // whatever the result was. The account is reloaded, and the observer waits for an account
        // whose id is non-empty.
        if (requestCode == 1005 || requestCode == 1004) {
            salaryAccountViewViewModel.accountInfo().observe(this, Observer {
                if (!TextUtils.isEmpty(it?.accountId())) {
                    // Observers are removed before navigating, so later updates of the same live
                    // data cannot open the view screen a second time.
                    salaryAccountViewViewModel.accountInfo().removeObservers(this)

                    ARouter.getInstance()
                        .build("/talk/setting/salary/account/view")
                        .navigation()

                    finish()
                }
            })
            // The load starts after the observer is attached, so its result reaches that observer.
            salaryAccountViewViewModel.loadAccountInfo(this)
            return
        }

        // Every other request code acts only on RESULT_OK; a cancelled picker changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1000 -> {
                    (data?.getSerializableExtra("bank") as? BankInfo)?.let {
                        salaryAccountBankViewModel.setBank(it.name())
                    }
                }

                //选择省市
                1001 -> {
                    (data?.getSerializableExtra("province") as? ProvinceInfo)?.let { province ->
                        (data?.getSerializableExtra("city") as? CityInfo)?.let { city ->
                            val cityId = String.format(Locale.getDefault(), "%s%s%s", province.name(), "_", city.name())
                            // Joins the province and city names with an underscore; for example,
                            // province A and city B give the id A_B. Nothing is set unless both
                            // extras are present.
                            salaryAccountBankViewModel.setCity(cityId)
                        }
                    }
                }

                //选择证件类型
                1002 -> {
                    // Missing data or a missing extra yields 0, and only positive values are
                    // applied.
                    val certificate = data?.getIntExtra("certificate", 0) ?: 0
                    if (certificate > 0) {
                        salaryAccountBankViewModel.setCertificateType(certificate)
                    }
                }

                //选择国家
                1003 -> {
                    val country = data?.getStringExtra("country")
                    // Passed on even when null, since the extra may be absent.
                    salaryAccountBankViewModel.setCountry(country)
                }

                //选择地区
                1006 -> {
                    // Missing extras or values that are not a LocationItem are ignored.
                    val location = data?.getSerializableExtra("account_create_location")
                    if (location is LocationItem) {
                        mViewModel.selectLocation(location)
                    }
                }
                //选择国家后重新获取地区
                1007 -> {
                    val country = data?.getStringExtra("country") ?: ""
                    // An empty country ends the handling. Otherwise locations are requested only
                    // inside updateCountry's callback, so the request runs after the country
                    // update.
                    if (TextUtils.isEmpty(country)) return
                    mViewModel.updateCountry(country) {
                        mViewModel.requestLocations()
                    }
                }
            }
        }
    }

    /**
     * Maps the account type to a fragment route and replaces the container's content with that
     * fragment. Only type 1 shows the rule link, and types 2 and 3 hide it. Any other type leaves
     * the fragment and the link as they were.
     */
    private fun showPaymentPage(paymentMode: Int) {
        when (paymentMode) {
            1 -> {
                val transaction = supportFragmentManager.beginTransaction()
                mBindingView.tvAirwallexRuleUrl.visibility = View.VISIBLE
                (ARouter.getInstance()
                    .build("/talk/setting/salary/account/edit/airwallex")
                    .navigation() as? Fragment).apply {
                    transaction.replace(mBindingView.flFragmentContainer.id,
                        this as Fragment)
                }
                transaction.commit()
            }

            2 -> {
                val transaction = supportFragmentManager.beginTransaction()
                mBindingView.tvAirwallexRuleUrl.visibility = View.GONE
                (ARouter.getInstance()
                    .build("/talk/setting/salary/account/edit/bank")
                    .navigation() as? Fragment).apply {
                    transaction.replace(mBindingView.flFragmentContainer.id,
                        this as Fragment)
                }
                transaction.commit()
            }

            3 -> {
                val transaction = supportFragmentManager.beginTransaction()
                mBindingView.tvAirwallexRuleUrl.visibility = View.GONE
                (ARouter.getInstance()
                    .build("/talk/setting/salary/account/edit/payonner")
                    .navigation() as? Fragment).apply {
                    transaction.replace(mBindingView.flFragmentContainer.id,
                        this as Fragment)
                }
                transaction.commit()
            }
        }
    }

    override fun registerListeners() {
        mBindingView.tvAirwallexRuleUrl.setOnClickListener {
            UrlOpener.open(
                this,
                "https://www.airwallex.com/guides/payout"
            )
        }

        mBindingView.tvAccountLocation.setOnClickListener {
            // Without a country, a dialog that cannot be cancelled asks the user to pick one.
            // Confirming opens the country picker with code 1007, whose result updates the country
            // and then requests locations. With a country, locations are requested directly, and
            // an empty list opens the picker through the observer in initObserver.
            if (!mViewModel.hasCountry()) {
                val dialog = AlertDialogUtil.show(getString(R.string.settings_salary_account_country_check_msg),
                        this, object : AlertDialogUtil.OnAlertDlgClickedListener {
                    override fun onAlertDlgClicked(result: Boolean) {
                        if (result) {
                            ARouter.getInstance()
                                    .build("/base/activity/select/country")
                                    .navigation(activity, 1007)
                        }
                    }
                })
                dialog?.setCancelable(false)
                dialog?.setPositiveButtonText(getString(R.string.settings_salary_account_country_check_confirm))
                return@setOnClickListener
            }
            mViewModel.requestLocations()
        }

        mBindingView.ivCloseAgreementPanel.setOnClickListener {
            // Closing only updates the live data; the observer in initObserver then hides the mask
            // and panel.
            salaryAccountBankViewModel.setAgreementPanelVisible(false)
        }

        mBindingView.tvEastmoneyAgreementTitle.setOnClickListener {
            salaryAccountBankViewModel.openEastmoneyAgreement(this)
        }

        mBindingView.tvOnlinePayAgreementTitle.setOnClickListener {
            // Stores the pid and the account's phone number as JSON under yzf_info in preferences,
            // and only then opens the agreement page.
            val jsonObject = JSONObject()
            jsonObject.put("pid", salaryAccountBankViewModel.pid())
            jsonObject.put("tel", AppInstances.getAccount().phoneNumber())
            AppInstances.getPreferences().edit().putString("yzf_info", jsonObject.toString()).apply()

            UrlOpener.open(this, PalFishAppUrlSuffix.kYunZhiFuAgreement.value(), JsonResult())
        }

        // the mask consumes clicks so they do not reach the views below it
        mBindingView.viewMask.setOnClickListener {
        }
    }
}
