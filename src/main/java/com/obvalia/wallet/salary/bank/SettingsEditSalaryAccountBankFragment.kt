/*
 * Lets the user fill in or edit a bank-card payout account and save it, with identity photos and
 * agreement checks along the way. View models are fetched in initData, and initViews binds their
 * LiveData to the labels and visibility flags before registerListeners wires the pickers, text
 * watchers and the save button. Saving runs in a fixed order: field validation, the
 * checkBankAgreement callback, an optional photo upload, an edit-mode confirmation, and finally
 * uploadAccountInfo. Agreement state flows in from web callbacks caught by onInterceptor and is
 * reloaded in onResume; any edit to a text field clears it again.
 */
package com.obvalia.wallet.salary.bank

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import cn.cydevex.ui.widget.XCProgressHUD
import cn.obvalia.picture.operation.AllPhotosUploadedListener
import cn.obvalia.picture.operation.UploadBuilder
import cn.obvalia.picture.utils.InnerPhotoThumbnailEditAdapter
import com.obvalia.account.image.InnerPhoto
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.baselogic.web.UrlInterceptor
import com.obvalia.baselogic.web.UrlInterceptorManager
import com.obvalia.talk.baseservice.picture.EventTypePicture
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.PictureService
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.Event
import com.obvalia.utils.storage.AppKeyValueStore
import com.obvalia.wallet.R
import com.obvalia.wallet.databinding.SettingsFragmentEditSalaryAccountBankBinding
import com.obvalia.wallet.salary.viewmodel.SalaryAccountBankViewModel
import com.obvalia.wallet.salary.viewmodel.SalaryAccountEditViewModel
import org.json.JSONArray
import java.util.Locale

/**
 * 编辑收款账号：银行卡
 */
@Route(
    path = "/wallet/salary/account/edit/bank",
    name = "编辑收款账号：银行卡"
)
internal class SettingsEditSalaryAccountBankFragment :
    BaseFragment<SettingsFragmentEditSalaryAccountBankBinding>(), UrlInterceptor, TextWatcher {

    override fun getLayoutResId(): Int {
        return R.layout.settings_fragment_edit_salary_account_bank
    }

    private var salaryAccountBankViewModel: SalaryAccountBankViewModel? = null

    private var salaryAccountEditViewModel: SalaryAccountEditViewModel? = null

    /**
     * Both view models are created only when the fragment is attached. Otherwise they stay null
     * and every later ?. call on them does nothing.
     */
    override fun initData(): Boolean {
        if (activity != null) {
            salaryAccountBankViewModel = RendaVelViewModel.instance(
                requireActivity().application,
                requireActivity(),
                SalaryAccountBankViewModel::class.java,
                activity
            )
            salaryAccountEditViewModel = RendaVelViewModel.instance(
                requireActivity().application,
                requireActivity(),
                SalaryAccountEditViewModel::class.java,
                activity
            )
        }

        // The photo adapter is built here, before initViews attaches it to the grid, so the
        // picture observers and events always find an adapter to add to.
        mAdapter = InnerPhotoThumbnailEditAdapter(activity, null, 9)
        // The permission prompt text depends on the platform check.
        mAdapter?.setPermissionMessage2(
            if (AndroidPlatformUtil.isCHTPlatform()) {
                "用于拍照或者选择个人信息图片上传"
            } else {
                ""
            }
        )

        return true
    }

    @SuppressLint("ApplySharedPref")
    override fun initViews() {
        // The 2dp gap is turned into pixels once and used for both grid spacings. toInt drops any
        // fractional pixel.
        val space = AndroidPlatformUtil.dpToPx(2f, activity).toInt()
        dataBindingView.gvIdentityPhotos.numColumns = 4
        dataBindingView.gvIdentityPhotos.horizontalSpacing = space
        dataBindingView.gvIdentityPhotos.verticalSpacing = space
        dataBindingView.gvIdentityPhotos.adapter = mAdapter

        salaryAccountBankViewModel?.bankName?.observe(this) {
            dataBindingView.tvBankName.text = it
        }

        salaryAccountBankViewModel?.bankCity?.observe(this) {
            dataBindingView.tvBankCity.text = it
        }

        salaryAccountBankViewModel?.identityTypeName?.observe(this) {
            dataBindingView.tvIdentityType.text = it
        }

        salaryAccountBankViewModel?.countryName?.observe(this) {
            dataBindingView.tvCountry.text = it
        }

        // While the agreement panel is showing, the save button is hidden, so the user cannot save
        // again until the panel is dismissed. A null value leaves the button unchanged.
        salaryAccountBankViewModel?.showBankAgreementPanel?.observe(this) {
            if (it == null) return@observe

            if (it) {
                dataBindingView.btnSave.visibility = View.GONE
            } else {
                dataBindingView.btnSave.visibility = View.VISIBLE
            }
        }

        // Only an explicit true shows the identity-photo group. Null or false hides it, and the
        // save check on the same flag then skips the photo requirement.
        salaryAccountBankViewModel?.needIdentityPic?.observe(this) {
            if (it == true) {
                dataBindingView.vgIdentityPic.visibility = View.VISIBLE
            } else {
                dataBindingView.vgIdentityPic.visibility = View.GONE
            }
        }

        // Either agreement flag changing re-runs the signed-panel check. Nulls are ignored, so an
        // unset flag does not hide the signed group.
        salaryAccountBankViewModel?.onlinePayAgreement?.observe(this) {
            if (it == null) return@observe
            checkBankAgreementPanelVisible()
        }
        salaryAccountBankViewModel?.airEastmoneyAgreement?.observe(this) {
            if (it == null) return@observe
            checkBankAgreementPanelVisible()
        }

        // Paths from the view model become local photos through the picture service found by
        // route. They are appended to, not replacing, the grid. If the service cannot be resolved,
        // addItems receives null.
        salaryAccountBankViewModel?.identityPic?.observe(this) {
            mAdapter?.let { adapter ->
                val service = ARouter.getInstance()
                    .build("/image_select/service/picture/operation")
                    .navigation() as? PictureService
                val innerPhotos =
                    service?.createLocalInnerPhotos(it)
                adapter.addItems(innerPhotos)
            }
        }


        // Agreement state is reset on every view build, and listeners are attached only after
        // that.
        salaryAccountBankViewModel?.clearAgreement()
        registerListeners()
    }

    /**
     * The signed group is shown and the panel is hidden in two cases. The first is when
     * needEastmoneyAgreement, airEastmoneyAgreement and onlinePayAgreement are all true. The
     * second is when needEastmoneyAgreement is not true but onlinePayAgreement is true. For
     * example, need=false with onlinePay=true takes the second branch. Need=true with
     * onlinePay=true but air=false falls through and hides the group.
     */
    private fun checkBankAgreementPanelVisible() {
        if (salaryAccountBankViewModel?.needEastmoneyAgreement?.value == true &&
            salaryAccountBankViewModel?.airEastmoneyAgreement?.value == true &&
            salaryAccountBankViewModel?.onlinePayAgreement?.value == true
        ) {
            dataBindingView.vgAgreementSigned.visibility = View.VISIBLE
            salaryAccountBankViewModel?.setBankAgreementPanelVisible(false)
            return
        }

        if (salaryAccountBankViewModel?.needEastmoneyAgreement?.value != true &&
            salaryAccountBankViewModel?.onlinePayAgreement?.value == true
        ) {
            dataBindingView.vgAgreementSigned.visibility = View.VISIBLE
            salaryAccountBankViewModel?.setBankAgreementPanelVisible(false)
            return
        }

        dataBindingView.vgAgreementSigned.visibility = View.GONE
    }

    /**
     * Called once from initViews. The interceptor registered at its end is removed in
     * releaseViews.
     */
    fun registerListeners() {
        dataBindingView.tvBankName.setOnClickListener {
            // Each picker gets its own request code from the companion object, so the returned
            // result can be told apart.
            AccountSelectBankActivity.open(activity, REQUEST_CODE_BANK)
        }

        dataBindingView.tvBankCity.setOnClickListener {
            AccountSelectProvinceActivity.open(activity, REQUEST_CODE_BANK_CITY)
        }

        dataBindingView.tvIdentityType.setOnClickListener {
            AccountSelectCertificateActivity.open(activity, REQUEST_CODE_IDENTITY_TYPE)
        }

        dataBindingView.tvCountry.setOnClickListener {
            // The format yields "/select/region?merge_china=false&request_code=1003".
            RouterConstants.openUrl(
                activity, String.format(Locale.getDefault(),
                    "/select/region?merge_china=%b&request_code=%d",
                    false,
                    REQUEST_CODE_COUNTRY
                )
            )
        }

        // All four text fields share this fragment as their TextWatcher, so typing in any of them
        // strips spaces and clears agreement state.
        dataBindingView.etUserName.addTextChangedListener(this)
        dataBindingView.etBankAccount.addTextChangedListener(this)
        dataBindingView.etSubBank.addTextChangedListener(this)
        dataBindingView.etIdentityNum.addTextChangedListener(this)

        dataBindingView.btnSave.setOnClickListener {
            val userName = dataBindingView.etUserName.text
            val bankAccount = dataBindingView.etBankAccount.text
            // Despite its name, this holds the sub-branch text field. The main bank name is read
            // from the view model in the check below.
            val bankName = dataBindingView.etSubBank.text
            val identification = dataBindingView.etIdentityNum.text
            // Checks run in screen order and stop at the first failure with its toast. Text fields
            // are read from the views, while picker results are read from view model LiveData.
            if (TextUtils.isEmpty(userName)) {
                RendavelToastUtils.showLENGTH_LONG(R.string.salary_account_user_name_empty)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(bankAccount)) {
                RendavelToastUtils.showLENGTH_LONG(R.string.salary_account_bank_account_empty)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(salaryAccountBankViewModel?.bankName?.value)) {
                RendavelToastUtils.showLENGTH_LONG(R.string.salary_account_bank_name_empty)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(bankName)) {
                RendavelToastUtils.showLENGTH_LONG(R.string.salary_account_sub_bank_empty)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(salaryAccountBankViewModel?.bankCity?.value)) {
                RendavelToastUtils.showLENGTH_LONG(R.string.salary_account_bank_city_empty)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(salaryAccountBankViewModel?.identityTypeName?.value)) {
                RendavelToastUtils.showLENGTH_LONG(R.string.salary_account_identity_type_empty)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(identification)) {
                RendavelToastUtils.showLENGTH_LONG(R.string.salary_account_identity_num_empty)
                return@setOnClickListener
            }
            // The photo grid must be non-empty only when needIdentityPic is true.
            if (salaryAccountBankViewModel!!.needIdentityPic.value == true &&
                mAdapter?.items?.isEmpty() == true
            ) {
                RendavelToastUtils.showLENGTH_LONG(R.string.salary_account_identity_pic_empty)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(salaryAccountBankViewModel!!.countryName.value)) {
                RendavelToastUtils.showLENGTH_LONG(R.string.salary_account_country_empty)
                return@setOnClickListener
            }
            AndroidPlatformUtil.hideSoftInput(activity)
            // The callback decides among three outcomes. True saves the account. False with every
            // required agreement already signed does nothing. Otherwise the name and ID are stored
            // on the view model and the agreement panel is opened.
            salaryAccountBankViewModel?.checkBankAgreement(
                userName.toString(),
                identification.toString()
            ) {
                if (it) {
                    saveAccountInfo(userName, bankAccount, bankName, identification)
                } else if (salaryAccountBankViewModel?.onlinePayAgreement?.value == true &&
                    (salaryAccountBankViewModel!!.needEastmoneyAgreement.value != true ||
                        salaryAccountBankViewModel?.airEastmoneyAgreement?.value == true)
                ) {
                    // all required agreements are already signed
                } else {
                    salaryAccountBankViewModel?.setAccountName(
                        userName.toString(),
                        identification.toString()
                    )
                    salaryAccountBankViewModel?.setBankAgreementPanelVisible(true)
                }
            }
        }
        UrlInterceptorManager.registerInterceptor(this)
    }

    /**
     * The Editables are the live field buffers, not copies. When photos are uploaded, their text
     * is read only once the upload callback fires, so edits made during the upload are what gets
     * submitted.
     */
    private fun saveAccountInfo(
        userName: Editable?,
        bankAccount: Editable?,
        bankName: Editable?,
        identification: Editable?
    ) {
        // With at least one photo, everything in the grid is uploaded first and the resulting JSON
        // array is passed to submit. Without photos, submit gets null right away.
        if ((mAdapter?.count ?: 0) > 0) {
            activity?.let {
                UploadBuilder(it)
                    .setInnerPhotos(mAdapter!!.items as ArrayList<InnerPhoto>)
                    .setTag(this)
                    .setAllPhotosUploadedListener(object : AllPhotosUploadedListener {
                        override fun allPhotosUploaded(photos: JSONArray) {
                            submit(
                                photos,
                                userName!!.toString(),
                                bankAccount!!.toString(),
                                bankName!!.toString(),
                                identification!!.toString()
                            )
                        }
                    })
                    .build()
            }
        } else {
            submit(
                null, userName!!.toString(),
                bankAccount!!.toString(),
                bankName!!.toString(), identification!!.toString()
            )
        }

    }

    /**
     * Holds the identity photos picked or restored for this account. It is created in initData and
     * bound to the grid in initViews.
     */
    private var mAdapter: InnerPhotoThumbnailEditAdapter? = null

    // Agreement web pages report their result through these callback urls
    @SuppressLint("ApplySharedPref")
    override fun onInterceptor(url: String): Boolean {
        // Both recognised prefixes are consumed, returning true. The online-pay callback always
        // marks that agreement as signed. The second prefix marks its agreement only when the url
        // contains YES or yes, so a refusal is swallowed without being recorded. Any other url
        // returns false and is passed on.
        if (url.startsWith(RendaVelAppUrlSuffix.kYunZhiFuCallback.value())) {
            AppKeyValueStore.putBoolean("online_pay_agreement", true)
            return true
        } else if (url.startsWith("https://www.company.example/main/app/agreejump/?type=cht&isagree=")) {
            if (url.contains("YES") || url.contains("yes")) {
                AppKeyValueStore.putBoolean("east_money_agreement", true)
            }
            return true
        }
        return false
    }

    /**
     * Changing the Editable here makes the framework call this watcher again. Each pass removes
     * the first space, and the passes repeat until none are left. For example, "a b c" becomes "ab
     * c" and then "abc". Every pass also clears the agreement state.
     */
    override fun afterTextChanged(editable: Editable?) {
        editable?.let {
            if (it.contains(" ")) {
                val i = it.indexOf(" ")
                it.replace(
                    i, i + 1, ""
                )
            }
        }
        salaryAccountBankViewModel?.clearAgreement()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * This runs on every return to the fragment, including after agreement pages whose callbacks
     * onInterceptor wrote into AppKeyValueStore, so both flags are refreshed before the user saves
     * again.
     */
    override fun onResume() {
        super.onResume()
        salaryAccountBankViewModel?.updateEastmoneyAgreement()
        salaryAccountBankViewModel?.updateOnlinePayAgreement()
    }

    override fun releaseViews() {
        UrlInterceptorManager.unRegisterInterceptor(this)
    }

    /**
     * Picked photos arrive as a list of path strings in the event data. They are converted and
     * appended the same way as the identityPic observer does.
     */
    override fun onEventMainThread(event: Event) {
        if (event.type == EventTypePicture.kInnerPhotoSelected) {
            mAdapter?.let {
                val service = ARouter.getInstance()
                    .build("/image_select/service/picture/operation")
                    .navigation() as? PictureService
                val innerPhotos =
                    service?.createLocalInnerPhotos(
                        event.data as ArrayList<String>
                    )
                it.addItems(innerPhotos)
            }
        }
    }

    /**
     * The progress HUD is shown before the agreements are recorded and the upload starts. Both the
     * success and failure callbacks dismiss it only while the fragment is still attached. Success
     * opens the account view page and finishes the host activity. Failure shows the message
     * returned by the view model.
     */
    private fun saveData(
        photos: JSONArray?,
        userName: String,
        bankAccount: String,
        bankName: String,
        identification: String,
    ) {
        XCProgressHUD.show(activity)
        salaryAccountBankViewModel?.setOnlinePayAgreement(userName, identification)
        salaryAccountBankViewModel?.setEastmoneyAgreement(userName, identification)
        salaryAccountBankViewModel?.uploadAccountInfo(photos, userName, bankAccount,
            bankName, identification, {
                if (activity != null) {
                    XCProgressHUD.dismiss(activity)
                }
                RendavelToastUtils.showLENGTH_LONG(R.string.salary_account_save_success)
                ARouter.getInstance().build("/wallet/salary/account/view").navigation()
                activity?.finish()
            }, {
                if (activity != null) {
                    XCProgressHUD.dismiss(activity)
                }
                RendavelToastUtils.showLENGTH_LONG(it)
            })
    }

    private fun submit(
        photos: JSONArray?,
        userName: String,
        bankAccount: String,
        bankName: String,
        identification: String,
    ) {
        // In edit mode the save waits for the user to confirm, and any other answer drops it. When
        // not editing, or when the fragment is detached, it saves directly with no prompt.
        val isEditMode = salaryAccountEditViewModel?.isEditMode == true
        if (isEditMode && activity != null) {
            SimpleAlert.Builder(requireActivity())
                .setMessage(getString(R.string.salary_account_edit_confirm))
                .setOnSimpleAlert(SimpleAlert.OnSimpleAlert {
                    if (it == SimpleAlert.SimpleAlertStatus.kConfirm) {
                        saveData(
                            photos,
                            userName,
                            bankAccount,
                            bankName,
                            identification,
                        )
                    }
                }).show()
        } else {
            saveData(
                photos,
                userName,
                bankAccount,
                bankName,
                identification
            )
        }
    }

    /**
     * The four request codes are distinct, one for each picker opened in registerListeners.
     */
    companion object {
        private const val REQUEST_CODE_BANK = 1000
        private const val REQUEST_CODE_BANK_CITY = 1001
        private const val REQUEST_CODE_IDENTITY_TYPE = 1002
        private const val REQUEST_CODE_COUNTRY = 1003
    }
}
