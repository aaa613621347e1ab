/*
 * Edits a salary payout account. The chosen platform picks which form fragment fills the container
 * and whether the extra bank info rows show. Picker screens are opened for a result, and
 * onActivityResult routes their answers into the bank view model. Observers show or hide the bank
 * agreement panel, update the agreement label and open web pages. The two lateinit view models are
 * assigned only in initObserver, so onActivityResult and the click listeners need initObserver to
 * have run first.
 */
package com.obvalia.wallet.salary

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.baselogic.utils.LocalPictureSelectUtils
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.utils.CommonViewOutlineProvider
import com.obvalia.talk.baseui.utils.OutLiner
import com.obvalia.utils.storage.AppKeyValueStore
import com.obvalia.wallet.R
import com.obvalia.wallet.databinding.SettingsActivityEditSalaryAccountBinding
import com.obvalia.wallet.salary.model.AccountPlatform
import com.obvalia.wallet.salary.model.Bank
import com.obvalia.wallet.salary.model.City
import com.obvalia.wallet.salary.model.Province
import com.obvalia.wallet.salary.model.identity.IdentityDataManager
import com.obvalia.wallet.salary.viewmodel.SalaryAccountBankViewModel
import com.obvalia.wallet.salary.viewmodel.SalaryAccountEditViewModel
import com.obvalia.wallet.viewmodel.SalaryAccountViewModel
import org.json.JSONObject
import java.util.Locale

/**
 * Route target for this screen. Callers may pass "editMode" to say whether an existing account is
 * being overwritten.
 */
@Route(path = "/wallet/salary/account/edit", name = "编辑老师收款账号")
class SettingsEditSalaryAccountActivity : BaseBindingActivity<SalaryAccountEditViewModel, SettingsActivityEditSalaryAccountBinding>() {

    /**
     * Filled by ARouter.inject from the "editMode" extra and stays false when the extra is absent.
     * It only reaches the view model through the copy in initData.
     */
    @Autowired(name = "editMode", desc = "是否对已有账号进行覆盖，默认否(没有已设置账号)")
    @JvmField
    var isEditMode = false

    /**
     * Assigned in initObserver. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var salaryAccountBankViewModel : SalaryAccountBankViewModel
    /**
     * Watched only after an external redirect returns, to learn when the saved account has a type
     * name.
     */
    private lateinit var salaryAccountViewViewModel : SalaryAccountViewModel

    override fun getLayoutResId() = R.layout.settings_activity_edit_salary_account

    override fun initData(): Boolean {
        // Must run before isEditMode is copied below, or the view model would always get the
        // default false.
        ARouter.getInstance().inject(this)

        // Started with an empty callback. The certificate result branch later reads identity names
        // and data from this manager.
        IdentityDataManager.init {
        }

        mViewModel.isEditMode = isEditMode
        return super.initData()
    }

    // 1: Payonner, 2: Airwallex, 3: 银行卡
    private fun initFragment(platformId: Int) {
        // Ids follow the comment above: 1 and 3 load the Payonner or bank form. Any other id
        // replaces nothing, so the previous fragment stays.
        when (platformId) {
            1 -> {
                supportFragmentManager.beginTransaction().replace(mBindingView.flFragmentContainer.id,
                    ARouter.getInstance().build("/wallet/salary/account/edit/payonner").navigation() as Fragment).commit()
            }
            3 -> {
                supportFragmentManager.beginTransaction().replace(mBindingView.flFragmentContainer.id,
                    ARouter.getInstance().build("/wallet/salary/account/edit/bank").navigation() as Fragment).commit()
            }
            // For Airwallex the fragment gets the platform URL, which may be null, while the web
            // view gets "" in that case. The web view is opened for a result so the redirect
            // branch of onActivityResult can react when it closes.
            2 -> {
                supportFragmentManager.beginTransaction().replace(mBindingView.flFragmentContainer.id,
                    ARouter.getInstance().build("/wallet/salary/account/edit/airwallex")
                        .withString("url", mViewModel.selectedAccountPlatform.value?.platformUrl)
                        .navigation() as Fragment).commitAllowingStateLoss()

                ARouter.getInstance().build("/webview/web/webview")
                    .withString("url", mViewModel.selectedAccountPlatform.value?.platformUrl ?: "")
                    .navigation(this@SettingsEditSalaryAccountActivity,
                        REQUEST_CODE_REDIRECT_TO_AIRWALLEX
                    )
            }
        }
    }

    /**
     * The six extra info and tip views are always shown or hidden as one group.
     */
    private fun setExtraInfoVisibility(visibility: Int) {
        mBindingView.vExtraInfoTitle.visibility = visibility
        mBindingView.vExtraInfoContent.visibility = visibility
        mBindingView.vExtraInfoDivider.visibility = visibility
        mBindingView.vExtraTipTitle.visibility = visibility
        mBindingView.vExtraTipContent.visibility = visibility
        mBindingView.vExtraTipDivider.visibility = visibility
    }

    override fun initObserver() {
        // Each new platform updates the label, sets the extra rows (visible only for id 3) and
        // swaps the form fragment.
        mViewModel.selectedAccountPlatform.observe(this) {
            if (it.platformId == 3) {
                setExtraInfoVisibility(View.VISIBLE)
            } else {
                setExtraInfoVisibility(View.GONE)
            }
            mBindingView.tvAccountPlatform.text = it.platformName

            initFragment(it.platformId)
        }

        // Created here because the observers below and onActivityResult both need these instances.
        salaryAccountBankViewModel = RendaVelViewModel.instance(application, this,
            SalaryAccountBankViewModel::class.java, this)
        salaryAccountViewViewModel = RendaVelViewModel.instance(application, this,
            SalaryAccountViewModel::class.java, this)

        // Null values are ignored, and so is any change made before a platform is selected. In
        // those cases the panel keeps its current visibility.
        salaryAccountBankViewModel.showBankAgreementPanel.observe(this) { showBankAgreementPanel ->
            if (showBankAgreementPanel != null &&
                mViewModel.selectedAccountPlatform.value != null) {
                if (showBankAgreementPanel) {
                    mBindingView.vBankAgreementMask.visibility = View.VISIBLE
                    mBindingView.rlBankAgreementPanel.visibility = View.VISIBLE
                } else {
                    mBindingView.vBankAgreementMask.visibility = View.GONE
                    mBindingView.rlBankAgreementPanel.visibility = View.GONE
                }
            }
        }

        // True shows the "know it" text with no icon. False clears the text and shows only the off
        // icon on the right.
        salaryAccountBankViewModel.onlinePayAgreement.observe(this) {
            if (it == null) {
                return@observe
            } else if (it) {
                mBindingView.tvOnlinePayAgreement.text = getString(R.string.settings_activity_edit_salary_account_know_it)
                mBindingView.tvOnlinePayAgreement.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            } else {
                mBindingView.tvOnlinePayAgreement.text = ""
                mBindingView.tvOnlinePayAgreement.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_account_edit_know_it_off, 0)
            }
        }

        // TextUtils.isEmpty is true for null, so it!! is reached only with a non-empty URL.
        salaryAccountBankViewModel.eastmoneyUrl.observe(this) {
            if (!TextUtils.isEmpty(it)) {
                RouterConstants.openWebPage(this, it!!, Param())
            }
        }
    }

    override fun initViews() {
        setExtraInfoVisibility(View.GONE)

        // Rounds only the top corners of the agreement panel, with radius 24 and elevation 24.
        OutLiner(mBindingView.rlBankAgreementPanel).setMode(CommonViewOutlineProvider.MODE_TOP).setRadius(24f).setElevation(24f).newCommonViewOutlineProvider()
    }

    @Deprecated("Deprecated in Java")
    @SuppressLint("WrongConstant")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch returns after handling its request code. The super call above runs for every
        // code.
        when (requestCode) {
            // The result code is ignored here. The screen waits until the saved account reports a
            // non-empty accountTypeName, then removes its observers so it navigates only once,
            // opens the account view and finishes.
            REQUEST_CODE_REDIRECT_TO_AIRWALLEX, REQUEST_CODE_REDIRECT_TO_BENEFIT, REQUEST_CODE_REDIRECT_TO_PAYONNER -> {
                salaryAccountViewViewModel.salaryAccount.observe(this) {
                    if (!TextUtils.isEmpty(it?.accountTypeName)) {
                        salaryAccountViewViewModel.salaryAccount.removeObservers(this)
                        val router = ARouter.getInstance().build("/wallet/salary/account/view")
                        router.navigation()
                        finish()
                    }
                }
                return
            }
            // The picker sends back a Serializable "account_platform". Anything that is not an
            // AccountPlatform is ignored. Updating the view model triggers the platform observer
            // above.
            REQUEST_CODE_SELECT_PLATFORM -> {
                if (resultCode == Activity.RESULT_OK) {
                    val accountPlatform =
                        data?.getSerializableExtra("account_platform")
                    if (accountPlatform is AccountPlatform) {
                        mViewModel.updateSelectedAccountPlatform(accountPlatform)
                    }
                }
                return
            }
            // Only the bank name goes to the view model; other Bank fields are dropped.
            REQUEST_CODE_SELECT_BANK -> {
                if (resultCode == Activity.RESULT_OK) {
                    val bank = data?.getSerializableExtra("bank")
                    if (bank is Bank) {
                        salaryAccountBankViewModel.setBankName(bank.name)
                    }
                }
                return
            }

            REQUEST_CODE_SELECT_PROVINCE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val provinceData =
                        data?.getSerializableExtra("province")
                    val cityData =
                        data?.getSerializableExtra("city")
                    if (provinceData == null || cityData == null) {
                        return
                    }
                    // Province and city names are joined with an underscore. For example, province
                    // "A" and city "B" give "A_B".
                    if (provinceData is Province && cityData is City) {
                        salaryAccountBankViewModel.setCity(String.format(
                            Locale.getDefault(),
                            "%s%s%s",
                            provinceData.name,
                            "_",
                            cityData.name
                        ))
                    }
                }
                return
            }

            REQUEST_CODE_SELECT_CERTIFICATE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing intent or extra becomes -1, which the range check rejects. With
                    // three identity names, only indexes 0 to 2 pass.
                    val certificate =
                        data?.getIntExtra("certificate", -1) ?: -1
                    if (certificate >= 0 && certificate < IdentityDataManager.getIdentityNames().size) {
                        val identityData =
                            IdentityDataManager.getIdentityData(
                                IdentityDataManager.getIdentityNames()[certificate]
                            )
                        identityData?.let {
                            salaryAccountBankViewModel.setIdentityType(identityData)
                        }
                    }
                }
                return
            }

            REQUEST_CODE_SELECT_COUNTRY -> {
                if (resultCode == Activity.RESULT_OK) {
                    val countryCode =
                        data?.getStringExtra("country")
                    // A missing "country" extra passes null through to the view model.
                    salaryAccountBankViewModel.setCountryCode(countryCode)
                }
                return
            }

            REQUEST_CODE_SELECT_IDENTITY_PIC -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The selected picture paths are read only on API 33 and above. On older
                    // versions an OK result changes nothing.
                    if (Build.VERSION.SDK_INT >= 33) {
                        LocalPictureSelectUtils.getSelectResultsPaths(this, data) {
                            salaryAccountBankViewModel.setIdentityPic(ArrayList(it))
                        }
                    }
                }
                return
            }
        }
    }

    override fun registerListeners() {

        mBindingView.tvAccountPlatform.setOnClickListener {
            // Opens the platform picker. Its answer arrives in the REQUEST_CODE_SELECT_PLATFORM
            // branch.
            ARouter.getInstance().build("/wallet/salary/account/selectplatform").navigation(
                this@SettingsEditSalaryAccountActivity, REQUEST_CODE_SELECT_PLATFORM)

        }

        mBindingView.btnCloseBankAgreement.setOnClickListener {
            // Hiding goes through the view model, and the showBankAgreementPanel observer then
            // hides the mask and panel.
            salaryAccountBankViewModel.setBankAgreementPanelVisible(false)
        }

        mBindingView.tvYunZhiFuAgreement.setOnClickListener {
            // The identity number and the account phone are saved as JSON under "yzf_info" before
            // the agreement page opens.
            val infoJson = JSONObject()
            infoJson.put("pid", salaryAccountBankViewModel.identityNum)
            infoJson.put("tel", AccountImpl.getImpl().phone)
            AppKeyValueStore.putString("yzf_info", infoJson.toString())
            // The agreement URL gets realname, idcard and idtype query parameters. Each is the
            // toString of a view model value, Uri-encoded.
            RouterConstants.openWebPage(this, RendaVelAppUrlSuffix.kYunZhiFuAgreement.value() + "?realname=" +
                    Uri.encode(salaryAccountBankViewModel.accountName.toString()) + "&idcard=" +
                    Uri.encode(salaryAccountBankViewModel.identityNum.toString()) + "&idtype=" +
                    Uri.encode(salaryAccountBankViewModel.identityType.toString()), Param())
        }

        // 拦截遮罩上的点击
        mBindingView.vBankAgreementMask.setOnClickListener {
        }
    }

    /**
     * onActivityResult dispatches on these values, so every code must stay distinct. 123123 is
     * used for the identity picture picker.
     */
    companion object {
        private const val REQUEST_CODE_SELECT_PLATFORM = 1007
        private const val REQUEST_CODE_REDIRECT_TO_AIRWALLEX = 1006
        private const val REQUEST_CODE_REDIRECT_TO_BENEFIT = 1005
        private const val REQUEST_CODE_REDIRECT_TO_PAYONNER = 1004
        private const val REQUEST_CODE_SELECT_BANK = 1000
        private const val REQUEST_CODE_SELECT_PROVINCE = 1001
        private const val REQUEST_CODE_SELECT_CERTIFICATE = 1002
        private const val REQUEST_CODE_SELECT_COUNTRY = 1003
        private const val REQUEST_CODE_SELECT_IDENTITY_PIC = 123123
    }

}
