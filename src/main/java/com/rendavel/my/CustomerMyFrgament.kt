/*
 * Shows the customer's account page and sends each tapped entry to another screen or web page
 * through ARouter or RouterConstants. initData fetches the account and profile singletons and
 * initViews draws them. Listener callbacks added in registerListeners keep them current until
 * onDestroy removes the listeners. The three top slots first get built-in defaults, then
 * getHomeAdvertise may replace them with posters of type 303, while type 301 posters fill a
 * separate list. EventBus events refresh the settings badge and the unread count, and onResume
 * requests the profile and the curriculum-contract entry again each time the page returns.
 */
package com.rendavel.my

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.LinearLayoutManager
import cn.cydevex.ResourcesUtils
import cn.weldalor.im.chat.ChatManager
import cn.weldalor.im.chat.data.ChatEventType
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.my.databinding.FragmentMyCustomerBinding
import com.rendavel.my.operation.AccountOperation
import com.obvalia.account.Account
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.account.profile.CustomerAccountProfile
import com.obvalia.account.profile.IAccountProfile
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.base.BaseAppHelper
import com.obvalia.baselogic.checkupdate.CheckUpdateManagerWrapper
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.baselogic.utils.DebugHelper
import com.obvalia.baselogic.utils.FunctionNotify
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.AdvertiseService
import com.obvalia.talk.baseservice.service.Poster
import com.obvalia.talk.baseui.databinding.ItemClickPresenter
import com.obvalia.talk.baseui.utils.voice.VoicePlayer
import com.obvalia.utils.AppInstanceHelper
import com.obvalia.utils.Event
import com.obvalia.utils.file.JsonFiles
import de.greenrobot.event.EventBus
import java.io.File
import java.util.Locale

/**
 * The route path lets other modules find this fragment through ARouter without referring to the
 * class.
 */
@Route(path = "/my/fragment/customer_my")
class CustomerMyFrgament :
    BaseFragment<FragmentMyCustomerBinding>(),
    View.OnClickListener,
    Account.OnMemberInfoUpdateListener,
    IAccountProfile.OnProfileUpdateListener {
    /**
     * Account singleton from AccountImpl, null-checked at every use; a null value is treated as
     * not a guest by checkLogin, updateViewsUserInfo and onUserInfoClick.
     */
    var mAccount: Account? = null
    /**
     * Profile singleton whose balance, coupon, curriculum, following and live counts feed the
     * views and routes; following counts fall back to 0 when it is null, other values pass null
     * on.
     */
    var mProfile: CustomerAccountProfile? = null
    /**
     * Group-buy URL from the online config key show_group_buy_url; when it is null, tapping b0
     * opens nothing because openWebPage skips null.
     */
    var mGroupBuyHomepage: String? = null

    override fun getLayoutResId(): Int = R.layout.a

    /**
     * Only fills the three fields; no views are touched here.
     */
    override fun initData(): Boolean {
        mAccount = AccountImpl.getImpl()
        mProfile = CustomerAccountProfile.getInstance()
        mGroupBuyHomepage = OnlineConfig.getInstance().getString("show_group_buy_url")
        return true
    }

    /**
     * registerListeners subscribes to account and profile updates, and setDefultTopJinGang puts
     * the built-in top slots in place; poster results from loadData may later overwrite those
     * slots.
     */
    override fun initViews() {
        //设置右上角编译状态
        val debugHelper = DebugHelper(activity)
        // The description may be empty, and only a non-empty value replaces the title of v.
        val string = debugHelper.envDescription
        if (!TextUtils.isEmpty(string)) {
            dataBindingView!!.v.setTitle(string)
        }

        //刷新用户信息
        updateViewsUserInfo()

        //刷新用户账户信息，举例学豆，优惠券数量等等
        updateViewsProfile()

        updateSettingBadgeVisibility()

        // There is no else branch, so d0 keeps the visibility the layout gives it when the URL is
        // missing.
        if (!TextUtils.isEmpty(mGroupBuyHomepage)) {
            dataBindingView!!.d0.visibility = View.VISIBLE
        }

        //发出邀请红点处理
        if (CheckUpdateManagerWrapper.getInstance().hasNewInvite()) {
            // The invite badge e follows hasNewInvite each time initViews runs; tapping K hides it
            // again.
            dataBindingView!!.e.visibility = View.VISIBLE
        } else {
            dataBindingView!!.e.visibility = View.GONE
        }
        // The right image opens settings and clears the settings badge, and the content
        // description gives it a spoken label for accessibility.
        dataBindingView!!.v.setOnRightImageClick { onNavBarRightViewClick() }
        dataBindingView!!.v.rightView.contentDescription = getString(R.string.settings_title)
        registerListeners()

        //初始化自然顶部金刚区
        setDefultTopJinGang()
    }

    /**
     * Both calls can repeat: the count is read synchronously from ChatManager, and the poster
     * requests answer through callbacks that check the fragment is still alive.
     */
    override fun loadData() {
        updateMessageCount()
        //加载广告
        getHomeAdvertise()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the voice player's saved playing-state file exists, its message is parsed and posted
        // again as a kStartPlay event so EventBus subscribers receive it.
        val file = File(VoicePlayer.getPlayingStateFilePath())
        if (file.exists()) {
            // A null read posts nothing, and markInviteNew below still runs. The file is read as
            // GBK, not the platform default charset.
            val jsonObject = JsonFiles.readObject(file, "GBK")
            if (jsonObject != null) {
                val event = Event(VoicePlayer.EventType.kStartPlay)
                event.setData(VoicePlayer.VoiceMessage().parse(jsonObject))
                EventBus.getDefault().post(event)
            }
        }

        //标记邀请为new类型
        CheckUpdateManagerWrapper.getInstance().markInviteNew()
    }

    /**
     * Dispatches by view id. Entries that need a real account go through checkLogin, which sends
     * guests to login and returns false, yet their analytics event is still reported afterwards.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.x) {
            UMAnalyticsHelper.reportEvent(
                    activity,
                    "my_tab",
                    "点击我关注的老师"
            )

            // The local copy snapshots the mutable field so both reads below see the same object;
            // a null profile sends 0 for both counts.
            val mProfile = mProfile
            val followingstu = mProfile?.followingStu ?: 0
            val followingtea = mProfile?.followingTea ?: 0
            ARouter
                .getInstance()
                .build("/profile/activity/my/focus")
                .withInt(
                    "followingstu",
                    followingstu
                )
                .withInt(
                    "followingtea",
                    followingtea
                )
                .navigation()
        } else if (id == R.id.i0) {
            //个人信息
            onUserInfoClick()
        } else if (id == R.id.f0) {
            //立即充值/账户充值 按钮点击
            if (checkLogin()) {
                RouterConstants.openUrl(activity, "/wallet/activity/my")
            }
            UMAnalyticsHelper.reportEvent(
                    activity,
                    "my_tab",
                    "立即充值/账户充值 按钮点击"
            )
        } else if (id == R.id.g0) {
            //陪练记录
            if (checkLogin()) {
                RouterConstants.openUrl(activity, "/course/record")
            }
            UMAnalyticsHelper.reportEvent(activity, "my_tab", "点击陪练记录")
        } else if (id == R.id.K) {
            if (checkLogin()) {
                // kBonusUrl is a format pattern filled with the user id and the app id, in that
                // order.
                openWebPage(
                        String.format(
                                RendaVelAppUrlSuffix.kBonusUrl.value(),
                                mAccount?.userId,
                                AppInstanceHelper.getInstance().getAppId()
                        )
                )
                // The badge view is hidden at once, while the stored invite flag is cleared only
                // when one is set, so repeated taps do not call clearInviteBadge again.
                dataBindingView!!.e.visibility = View.GONE
                if (CheckUpdateManagerWrapper.getInstance().hasNewInvite()) {
                    CheckUpdateManagerWrapper.getInstance().clearInviteBadge()
                }
            }
            UMAnalyticsHelper.reportEvent(
                    activity,
                    "my_tab",
                    "点击邀请好友得红包"
            )
        } else if (id == R.id.h0) {
            UMAnalyticsHelper.reportEvent(activity, "my_tab", "点击使用帮助")
            // The page title travels in Param under the key title, the same way the teacher page
            // below receives its title.
            val param = Param()
            param.put("title", getString(R.string.g))
            RouterConstants.openWebPage(
                    activity,
                    getString(R.string.h),
                    param
            )
        } else if (id == R.id.C) {
            UMAnalyticsHelper.reportEvent(
                    activity,
                    "my_tab",
                    "关注示例公众号按钮点击"
            )
            openWebPage(RendaVelAppUrlSuffix.kFollowRendaVelWeChat.value())
        } else if (id == R.id.X) {
            UMAnalyticsHelper.reportEvent(
                    activity,

                    "my_tab", "点击申请成为老师"
            )
            val param = Param()
            param.put("title", getString(R.string.c))
            RouterConstants.openWebPage(
                    activity,
                    RendaVelAppUrlSuffix.kRendaVelToBeTeacherUrl.value(),
                    param
            )
        } else if (id == R.id.v) {
            // Without an account the id falls back to 0L and the name and image fields to null;
            // the app type code is always included.
            val memberInfo = MemberInfo(
                    mAccount?.userId ?: 0L,
                    if (mAccount != null) mAccount!!.getName() else null,
                    if (mAccount != null) mAccount!!.getAvatar() else null,
                    if (mAccount != null) mAccount!!.getAvatar() else null,
                    BaseApp.getAppTypeCode()
            )
            // The profile service is looked up through ARouter on each tap and cast; the cast
            // throws if the route yields nothing or another type.
            val profileService =
                    ARouter.getInstance().build("/app_common/service/profile").navigation() as ProfileService
            profileService.openProfile(activity, memberInfo)
            UMAnalyticsHelper.reportEvent(
                    activity,
                    "my_tab", "头像点击（进入个人主页）"
            )
        } else if (id == R.id.Z) {
            RouterConstants.openUrl(
                    activity,
                    "/reserve/list/0",
                    Param()
            )
        } else if (id == R.id.c0) {
            UMAnalyticsHelper.reportEvent(activity, "my_tab", "点击我的课程")
            RouterConstants.openUrl(
                    activity,
                    "/course/activity/buy/collection"
            )
        } else if (id == R.id.d0) {
            RouterConstants.openUrl(
                    activity,
                    "/note/activity/list"
            )
        } else if (id == R.id.e0) {
            val param = Param()
            val mProfile = mProfile
            // liveCount stays null when no profile is loaded, and that null is put into the count
            // parameter as is.
            val liveCount = mProfile?.liveCount
            param.put("count", liveCount)
            RouterConstants.openUrl(
                    activity,
                    "/moments/teacher/pod/activity",
                    param
            )
        } else if (id == R.id.a0) {
            ARouter
                .getInstance()
                .build("/pay/coupon/mycoupon")
                .navigation()
            UMAnalyticsHelper.reportEvent(activity, "my_tab", "优惠券按钮点击")
        } else if (id == R.id.b0) {
            // Passes the online-config URL; a null value makes openWebPage do nothing.
            openWebPage(mGroupBuyHomepage)
        } else if (id == R.id.a) {
            RouterConstants.openUrl(
                    activity,
                    "/message/activity/list"
            )
        }
    }

    /**
     * Event types are compared by identity, so only the exact constants from
     * CheckUpdateManagerWrapper and ChatEventType match; all other events reach only the
     * superclass handler.
     */
    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)
        if (CheckUpdateManagerWrapper.EventType.kAppUpdateStatus === event.type) {
            updateSettingBadgeVisibility()
        } else if (ChatEventType.kTotalUnreadMsgCountUpdate === event.type) {
            updateMessageCount()
        }
    }

    /**
     * Called through the listener added in registerListeners whenever the account's member info
     * changes.
     */
    override fun onMemberInfoUpdate() {
        updateViewsUserInfo()
    }

    override fun onProfileUpdate() {
        updateViewsProfile()
    }

    /**
     * Removes the two listeners that registerListeners added, so the account and profile
     * singletons stop calling back into a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mAccount != null) {
            mAccount!!.removeOnMemberInfoUpdateListener(this)
        }
        mProfile?.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Starts a profile refresh on each resume; the views change only if the profile later
        // calls onProfileUpdate.
        mProfile?.requestProfile()
        checkAvatar()

        // The entry u is shown with a click route only when the callback delivers a non-empty
        // route; a null or empty route hides it, so a route from an earlier resume is never left
        // visible.
        AccountOperation.getMyCurriculumContractList(activity,
                object : AccountOperation.OnGetMyCurriculumContract {
                    override fun onGetMyCurriculumContract(route: String?) {
                        if (!TextUtils.isEmpty(route)) {
                            dataBindingView!!.u.visibility = View.VISIBLE
                            dataBindingView!!.u
                                    .setOnClickListener {
                                        // route!! cannot fail here because the enclosing check
                                        // already rejected null.
                                        RouterConstants.openUrl(activity, route!!)
                                    }
                        } else {
                            dataBindingView!!.u.visibility = View.GONE
                        }
                    }
                })
        UMAnalyticsHelper.reportEvent(activity, "KidSelfTransformation", "aldult_my")
    }

    private fun updateViewsProfile() {
        // Formats with the default locale: label L and balance 12.5 show as L￥12.50, or as L￥12,50
        // under a locale that uses a comma as decimal mark.
        dataBindingView!!.J.text =
                String.format(
                        Locale.getDefault(),
                        "%s￥%.2f",
                        getString(R.string.k),
                        mProfile?.balance
                )
        // Both counts go into the resource format strings d and b; a null profile passes null in
        // place of each count.
        dataBindingView!!.O.text = getString(R.string.d, mProfile?.couponCount)
        dataBindingView!!.W.text =
                getString(R.string.b, mProfile?.unfinishedCurriculumCount)
    }

    private fun updateSettingBadgeVisibility() {
        // The right prompt of v follows hasSettingBadge and is recomputed in initViews and on each
        // kAppUpdateStatus event.
        val visible = CheckUpdateManagerWrapper.getInstance().hasSettingBadge()
        dataBindingView!!.v.setRightPromptVisible(visible)
    }

    private fun updateViewsUserInfo() {
        // A null account falls through to the non-guest branch, which then loads a null avatar
        // with placeholder R.mipmap.b and shows a null name.
        if (mAccount != null && mAccount!!.isGuest()) {
            dataBindingView!!.w.setImageResource(R.mipmap.a)
            dataBindingView!!.S.text = getString(R.string.f)
        } else {
            val imageLoader = ImageLoadUtil.getInstance()
            imageLoader
                    .displayCircleImage(
                            mAccount?.avatar,
                            dataBindingView!!.w,
                            R.mipmap.b
                    )
            dataBindingView!!.S.text = mAccount?.getName()
            // The text color is set only here, so a view that changes from member to guest keeps
            // this color with the guest text.
            dataBindingView!!.S.setTextColor(
                    ResourcesUtils.getColor(
                            context, R.color.a
                    )
            )
        }
    }

    private fun updateMessageCount() {
        // Reads the current unread total from ChatManager; it runs on loadData and on each
        // kTotalUnreadMsgCountUpdate event.
        dataBindingView!!.x.data =
                ChatManager.instance().unreadMsgCount
    }

    private fun checkAvatar() {
        if (mAccount != null && mAccount!!.hasAvatar()) {
            dataBindingView!!.I.text = getString(R.string.a)
        } else {
            dataBindingView!!.I.text = getString(R.string.e)
        }
    }

    /**
     * Returns true for any non-guest account and also when mAccount is null; for a guest it opens
     * the login entry with single-top, new-task and clear-top flags and returns false.
     */
    private fun checkLogin(): Boolean {
        if (mAccount != null && mAccount!!.isGuest()) {
            ARouter.getInstance().build(BaseAppHelper.getLoginEntryRoutePath())
                    .withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation()
            return false
        }
        return true
    }

    private fun openWebPage(url: String?) {
        // A null URL is dropped; any other string, even an empty one, is opened with an empty
        // Param.
        url?.let { RouterConstants.openWebPage(activity, it, Param()) }
    }

    /**
     * 最终设置方法的控制
     */
    private fun setDefultTopJinGang() {
        //第一个
        setFirstDefultTopJinGang()
        //第二个
        setSecondDefultTopJinGang()
        //第三个
        setThirdDefultTopJinGang()
    }

    /**
     * Fills up to three top slots from the list in order and ignores extra posters. Slots past the
     * list size keep their defaults, so two posters replace slots one and two and leave slot three
     * as it was.
     */
    private fun setTopJinGangAdvertise(posteres: ArrayList<Poster>) {
        if (posteres.isEmpty()) {
            return
        }

        // 顶部推荐，三个位置
        if (posteres.size >= 1) { //写第一个位置
            val posterFirst = posteres[0]
            ImageLoadUtil.getInstance()
                    .displayImage(
                            posterFirst.imageUrl,
                            dataBindingView!!.i
                    )
            dataBindingView!!.L.text = posterFirst.title
            //顶部
            dataBindingView!!.d.visibility = View.GONE
            // This listener replaces the default one, and the captured poster route is opened as
            // is.
            dataBindingView!!.A.setOnClickListener { v: View? ->
                RouterConstants.openUrl(activity, posterFirst.route)
            }
        }
        if (posteres.size >= 2) { //写第二个位置
            val posterSecond =
                    posteres[1]
            ImageLoadUtil.getInstance()
                    .displayImage(
                            posterSecond.imageUrl,
                            dataBindingView!!.q
                    )
            dataBindingView!!.U.text = posterSecond.title
            dataBindingView!!.C.setOnClickListener { v: View? ->
                RouterConstants.openUrl(activity, posterSecond.route)
            }
        }
        if (posteres.size >= 3) {
            val posterThree =
                    posteres[2]
            ImageLoadUtil.getInstance()
                    .displayImage(
                            posterThree.imageUrl,
                            dataBindingView!!.r
                    )
            dataBindingView!!.V.text = posterThree.title
            dataBindingView!!.D.setOnClickListener { v: View? ->
                RouterConstants.openUrl(activity, posterThree.route)
            }
        }
    }

    /**
     * Requests two poster groups with codes 303 and 301; every success and failure callback checks
     * that the fragment still has an activity and is not destroyed before touching the binding.
     */
    private fun getHomeAdvertise() {
        val advertiseService =
                ARouter.getInstance().build("/advertise/service/getposter").navigation() as AdvertiseService
        advertiseService.getJinGangPosters(303, { posteres ->
            if (mActivity != null && !isDestroy) {
                setTopJinGangAdvertise(posteres)
            }
        }, { s ->
            if (mActivity != null && !isDestroy) {
                // A failed 303 request applies the defaults again, which also restores their click
                // listeners.
                setDefultTopJinGang()
            }
        })


        advertiseService.getJinGangPosters(301, { posteres ->
            if (mActivity != null && !isDestroy) {
                setFunctionListAdvertise(posteres)
            }
        }, { s ->
            if (mActivity != null && !isDestroy) {
                // A failed 301 request hides the function list container B.
                dataBindingView!!.B.visibility = View.GONE
            }
        })
    }

    private fun setFirstDefultTopJinGang() {
        // Badge d follows FunctionNotify.hasNewBadge at the moment the defaults are applied.
        if (FunctionNotify.getInstance().hasNewBadge()) {
            dataBindingView!!.d.visibility = View.VISIBLE
        } else {
            dataBindingView!!.d.visibility = View.GONE
        }
        dataBindingView!!.i.setBackgroundResource(R.drawable.a)
        dataBindingView!!.L.text = getString(R.string.l)

        //点击事件
        dataBindingView!!.A.setOnClickListener { v: View? ->
            UMAnalyticsHelper.reportEvent(
                    activity,
                    "my_tab",
                    "点击成就徽章"
            )
            // Clearing the stored badge before navigating keeps it hidden when the defaults are
            // applied again.
            FunctionNotify.getInstance().clearBadge()
            dataBindingView!!.d.visibility = View.GONE
            RouterConstants.openUrl(activity, "/rating/check_in")
        }
    }

    private fun setSecondDefultTopJinGang() {
        dataBindingView!!.q.setBackgroundResource(R.mipmap.c)
        dataBindingView!!.U.text = getString(R.string.i)
        // Same route and extras as the x branch in onClick; following counts default to 0 without
        // a profile.
        dataBindingView!!.C.setOnClickListener {
            UMAnalyticsHelper.reportEvent(
                    activity,
                    "my_tab",
                    "点击我关注的老师"
            )
            val mProfile = mProfile
            val followingstu = mProfile?.followingStu ?: 0
            val followingtea = mProfile?.followingTea ?: 0
            ARouter
                .getInstance()
                .build("/profile/activity/my/focus")
                .withInt(
                    "followingstu",
                    followingstu
                )
                .withInt(
                    "followingtea",
                    followingtea
                )
                .navigation()
        }
    }

    private fun setThirdDefultTopJinGang() {
        dataBindingView!!.r.setBackgroundResource(R.drawable.c)
        dataBindingView!!.V.text = getString(R.string.j)
        dataBindingView!!.D.setOnClickListener {
            UMAnalyticsHelper.reportEvent(
                    activity,
                    "ranking_list_student",
                    "页面进入"
            )
            val param = Param()
            // The web page receives a right-side image resource and a URL to go with it.
            param.put("right_data_res", R.drawable.b)
            param.put(
                "right_data_url",
                RendaVelAppUrlSuffix.kKnowRankingList.value()
            )
            // kRankingList is filled in this order: app id, app type code, user id or null,
            // language code of the default locale, and the constant 1.
            RouterConstants.openWebPage(
                    activity,
                    String.format(
                            RendaVelAppUrlSuffix.kRankingList.value(),
                            AppInstanceHelper.getInstance().getAppId(),
                            BaseApp.getAppTypeCode(),
                            if (mAccount != null) mAccount!!.userId else null,
                            Locale.getDefault().language,
                            1
                    ),
                    param
            )
        }
    }

    private fun setFunctionListAdvertise(posteres: ArrayList<Poster>) {
        // An empty list hides B and returns before any layout manager or adapter is set.
        if (posteres.isEmpty()) {
            dataBindingView!!.B.visibility = View.GONE
            return
        }
        dataBindingView!!.F.layoutManager = LinearLayoutManager(context)
        // The posters are copied into a new ObservableArrayList for the adapter, so the list from
        // the callback is not shared with it.
        val posters = ObservableArrayList<Poster>()
        posters.addAll(posteres)
        dataBindingView!!.F.adapter =
                FunctionListAdvertiseAdapter(context!!, posters, object :
                        ItemClickPresenter<Poster> {
                    override fun onItemClick(view: View, item: Poster) {
                        // Each item click opens that poster's route through the hosting activity.
                        RouterConstants.openUrl(mActivity, item.route)
                    }
                })
        dataBindingView!!.B.visibility = View.VISIBLE
    }

    /**
     * Clears both the visible prompt and the stored settings badge after starting the settings
     * route.
     */
    private fun onNavBarRightViewClick() {
        RouterConstants.openUrl(mActivity, "/settings", Param())
        //一旦执行这个操作，则清除状态
        dataBindingView!!.v.setRightPromptVisible(false)
        CheckUpdateManagerWrapper.getInstance().clearSettingBadge()
    }

    /**
     * Each listed view sends taps to onClick. The account and profile listeners are added only
     * when those singletons exist, matching the removals in onDestroy.
     */
    private fun registerListeners() {
        dataBindingView!!.k0.setOnClickListener(this)
        dataBindingView!!.h0.setOnClickListener(this)
        dataBindingView!!.i0.setOnClickListener(this)
        dataBindingView!!.M.setOnClickListener(this)
        dataBindingView!!.d0.setOnClickListener(this)
        dataBindingView!!.w.setOnClickListener(this)
        dataBindingView!!.b0.setOnClickListener(this)
        dataBindingView!!.e0.setOnClickListener(this)
        dataBindingView!!.f0.setOnClickListener(this)
        dataBindingView!!.g0.setOnClickListener(this)
        dataBindingView!!.Z.setOnClickListener(this)
        dataBindingView!!.c0.setOnClickListener(this)
        dataBindingView!!.b.setOnClickListener(this)
        dataBindingView!!.y.setOnClickListener(this)
        dataBindingView!!.j0.setOnClickListener(this)
        dataBindingView!!.z.setOnClickListener(this)
        if (mAccount != null) {
            mAccount!!.addOnMemberInfoUpdateListener(this)
        }
        if (mProfile != null) {
            mProfile!!.addListener(this)
        }
    }

    /**
     * Guests go to the login entry with the same flags as checkLogin; everyone else, including a
     * null account, opens the account info screen.
     */
    private fun onUserInfoClick() {
        if (mAccount != null && mAccount!!.isGuest()) {
            ARouter.getInstance().build(BaseAppHelper.getLoginEntryRoutePath())
                .withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation()
        } else {
            ARouter.getInstance().build("/junior_setting/student/account/info").navigation()
        }
    }

    companion object {
        /**
         * Same codes that getHomeAdvertise passes as literals for the top slots and the function
         * list.
         */
        private const val TYPE_JINGANG_ADVERTISE = 303
        private const val TYPE_FUNCTION_LIST_ADVERTISE = 301
    }
}
