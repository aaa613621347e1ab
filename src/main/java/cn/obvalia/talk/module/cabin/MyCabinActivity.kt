/*
 * Runs a screen where the user dresses up a cabin by picking goods on two tabbed pages, then
 * either saves the outfit or shares a picture of it. Selection events change the shared goods
 * list. Each change pushes the list to the CabinGoodsContainer preview and flips the saveEnabled
 * and needConfirm flags. The single save view reads saveEnabled: when false it prices the unbought
 * goods and saves through CabinService, asking GoodsBuyDialog first if anything costs, and when
 * true it composes a share image and hands it to ShareDialog. initViews and registerListeners use
 * the fields that initData fills, and the gender dialog decides when the pager and goods list
 * load.
 */
package cn.obvalia.talk.module.cabin

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.q
import androidx.viewpager.widget.ViewPager
import base.app.talk.R
import base.app.talk.stats.event.EventTracker
import base.push.client.message.MessageHandler
import base.ui.ResourceUtils
import base.ui.image.ImageLoader
import base.ui.web.WebViewUtils
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.cabin.dialog.GenderSetDialog
import cn.obvalia.talk.module.cabin.dialog.GoodsBuyDialog
import cn.obvalia.talk.module.cabin.fragment.CabinGoodsFragment
import cn.obvalia.talk.module.cabin.model.GoodsModel
import cn.obvalia.talk.module.cabin.service.CabinService
import cn.obvalia.talk.module.cabin.widgets.SprayView
import cn.obvalia.talk.module.web.WebViewActivity
import cn.obvalia.talk.module.web.WebViewOption
import com.obvalia.talk.baseui.dialog.ConfirmDialog
import com.obvalia.talk.baseui.utils.SoundPlayer
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator
import com.obvalia.talk.profile.account.AccountListener
import com.obvalia.talk.profile.account.CustomerProfile
import com.obvalia.utils.BitmapUtil
import com.obvalia.utils.EventMessage
import com.obvalia.utils.ui.ToastUtil
import common.lib.account.AccountManager
import common.lib.kit.core.share.ShareDialog
import common.lib.kit.core.url.WebUrlType
import common.lib.share.ShareChannel
import java.io.File
import java.util.Locale
import org.json.JSONObject

class MyCabinActivity : BaseActivity(), MessageHandler.MessageListener,
    AccountListener.ProfileUpdateListener, WebViewUtils.WebShareCallback {

    /**
     * Live preview of the selected goods; it receives the whole list on every change and produces
     * the bitmaps shown in the buy dialog and used for sharing.
     */
    private lateinit var goodsContainer: CabinGoodsContainer
    private lateinit var titleIndicator: ViewPagerIndicator
    private lateinit var viewPager: ViewPager
    private lateinit var starCountView: TextView
    private lateinit var saveAndShareText: TextView
    private lateinit var saveView: View
    private lateinit var sprayView: SprayView
    private lateinit var backButton: ImageView
    private lateinit var rightPromptImage: ImageView
    private lateinit var rightButton: TextView

    /**
     * Tab titles; the pager's page count comes from this array's size.
     */
    private lateinit var titles: Array<String>
    /**
     * The two drawable tables line up with the two titles: table 1 highlights the first tab and
     * table 2 the second, and they are swapped as the selected page changes.
     */
    private lateinit var drawablesTable1: Array<Int>
    private lateinit var drawablesTable2: Array<Int>

    private lateinit var profile: CustomerProfile
    private lateinit var account: AccountManager

    private var shareHelper: ShareDialog? = null
    /**
     * Set true whenever the selection changes and cleared only after a save succeeds; while true,
     * a back press asks before leaving.
     */
    private var needConfirm = false

    /**
     * One file per activity instance, named in initData; it is written before each share and
     * deleted when the share returns, so each share reuses the same path.
     */
    private var photoFile: File? = null
    /**
     * Blocks a second paid save from starting while one is running; it is cleared on both success
     * and failure.
     */
    private var saving = false

    /**
     * A push message type compared in onMessage, not a request code for an activity result.
     */
    private val requestCode = 7003
    /**
     * Current selection; loadGoods replaces it with the server's list, and selection events then
     * edit it in place.
     */
    private var goods = ArrayList<GoodsModel>()
    /**
     * True means nothing is unsaved, so the button offers showing off; false means it offers
     * saving.
     */
    private var saveEnabled = true

    override fun getLayoutResId(): Int {
        return R.layout.activity_my_cabin
    }

    override fun getViews() {
        goodsContainer = findViewById<CabinGoodsContainer>(R.id.cbContainer)
        titleIndicator = findViewById<ViewPagerIndicator>(R.id.svpiTitle)
        viewPager = findViewById<ViewPager>(R.id.vpItems)
        starCountView = findViewById<TextView>(R.id.tvStarCount)
        saveAndShareText = findViewById<TextView>(R.id.tvSaveAndShare)
        saveView = findViewById<View>(R.id.viewSave)
        sprayView = findViewById<SprayView>(R.id.sprayView)
        backButton = findViewById<ImageView>(R.id.img_back)
        rightPromptImage = findViewById<ImageView>(R.id.img_right_prompt)
        rightButton = findViewById<TextView>(R.id.text_page_right_button)
    }

    /**
     * Returns false when no profile is available; otherwise it fills the titles, the drawable
     * tables, the share helper and the photo path that later steps use.
     */
    override fun initData(): Boolean {
        profile = AppInstances.getCustomerAccountProfile()
        account = AppInstances.getAccount()
        if (profile == null) {
            return false
        }
        titles = arrayOf(getString(R.string.dress_up_facility_type_1), getString(R.string.dress_up_facility_type_2))
        drawablesTable1 = arrayOf(R.drawable.cabin_tab1_selected, R.drawable.cabin_tab2_unselected)
        drawablesTable2 = arrayOf(R.drawable.cabin_tab1_unselected, R.drawable.cabin_tab2_selected)
        shareHelper = ShareDialog(this, ShareDialog.ShareDialogListener.kImage)
        // The path is built by plain string joining: the cache directory path, then the current
        // millisecond count, then .jpg. The file lands inside the cache directory only if
        // cacheDirPath() ends with a separator.
        photoFile = File(AppInstances.getPathManager().cacheDirPath() + System.currentTimeMillis() + ".jpg")
        return true
    }

    override fun initViews() {
        // The preference defaults to true, so the new-gifts badge shows until
        // onNavBarRightViewClick stores false; onMessage sets it back to true.
        if (AppInstances.getCommonPreferences().getBoolean("junior_star_new_gifts", true)) {
            rightPromptImage.setVisibility(View.VISIBLE)
        }
        // The same formatting is used in onProfileUpdate, so the star count looks the same on
        // first display and after updates.
        val str1 = String.format(Locale.getDefault(), "%d", profile.starCount())
        starCountView.setText(str1)
        titleIndicator.setIndicatorColor(ResourceUtils.getColor(this, R.color.orange))
        titleIndicator.setTitles(titles)
        titleIndicator.setDrawableResources(drawablesTable1)
        updateSaveButton()
        // A gender of 0 is treated as unset. Both the pager fragments and the goods request take
        // account.gender(), so they are set up only after the dialog reports success, and a false
        // result closes the screen.
        if (account.gender() == 0) {
            EventTracker.onEvent(this, "My_Room", "性别弹框弹出")
            GenderSetDialog.show(
                this, account.gender(),
                object : GenderSetDialog.ResultCallback {
                    override fun onResult(success: Boolean) {
                        if (success) {
                            EventTracker.onEvent(
                                this@MyCabinActivity,
                                "My_Room", "性别选择成功"
                            )
                            setupViewPager()
                            loadGoods()
                        } else {
                            finish()
                        }
                    }
                })
        } else {
            setupViewPager()
            loadGoods()
        }
    }

    /**
     * Each back press closes at most one layer, in this order: an open gender dialog, an open buy
     * dialog, then the unsaved-changes prompt. Only when none applies does the activity go back
     * normally.
     */
    override fun onBackPressed() {
        if (GenderSetDialog.dismissExisting(this)) {
            return
        }

        if (GoodsBuyDialog.dismissExisting(this)) {
            return
        }

        if (needConfirm) {
            EventTracker.onEvent(this, "My_Room", "退出二次确认弹框弹出")
            val dialog = ConfirmDialog.Builder(this)
            dialog.setPrompt(getString(R.string.dress_up_save_tip))
            dialog.setCancelText(getString(R.string.dress_up_btn_abandon))
            dialog.setConfirmText(getString(R.string.dress_up_btn_save))
            dialog.setOnStatusListener(object : ConfirmDialog.OnStatusListener {
                override fun onStatus(status: ConfirmDialog.Status) {
                    if (ConfirmDialog.Status.kConfirm == status) {
                        EventTracker.onEvent(this@MyCabinActivity, "My_Room", "退出二次确认确定")
                        // Confirming reuses the save view's own click handler, so it runs the same
                        // cost check and buy dialog as a tap. needConfirm only becomes true
                        // together with saveEnabled false, so this reaches the save branch, not
                        // the share branch.
                        saveView.performClick()
                    } else if (ConfirmDialog.Status.kCancel == status) {
                        // Cancel discards the unsaved selection by closing the screen without
                        // saving.
                        finish()
                    }
                }
            })
            dialog.show()

            return
        }

        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        MessageHandler.unregister(this)
        profile.removeProfileUpdateListener(this)
    }

    /**
     * Both branches mark the outfit as unsaved and push the whole list to the container again, so
     * the preview always mirrors goods.
     */
    override fun onEventMainThread(event: EventMessage) {
        if (event.eventType() == CabinEventType.GoodsSelected) {
            val item = event.data() as GoodsModel
            // an exclusive item replaces the selected one of the same category
            if (item.isExclusive()) {
                val oldItem = goods.firstOrNull { it.category() == item.category() }
                oldItem?.let {
                    goods.remove(it)
                }
            }
            saveEnabled = false
            needConfirm = true
            updateSaveButton()
            // The new item is added after any removal. For example, if exclusive item B arrives
            // while A of the same category is selected, A is removed and B is placed at the end of
            // the list.
            goods.add(item)
            goodsContainer.setGoods(goods)
        } else if (event.eventType() == CabinEventType.GoodsUnSelected) {
            val item = event.data() as GoodsModel
            // Matching is by goodsId, so an event carrying a different instance of the same goods
            // still removes it. If nothing matches, the list stays the same but the flags are
            // still set to unsaved.
            val unselectItem = goods.firstOrNull { it.goodsId() == item.goodsId() }
            unselectItem?.let {
                goods.remove(it)
            }
            saveEnabled = false
            needConfirm = true
            updateSaveButton()
            goodsContainer.setGoods(goods)
        }
    }

    override fun onMessage(type: Int, data: JSONObject) {
        // new gifts available
        if (type == requestCode) {
            // Storing true keeps the badge visible on later visits until the right button is
            // clicked.
            AppInstances.getCommonPreferences().edit()
                .putBoolean("junior_star_new_gifts", true).apply()
            rightPromptImage.setVisibility(View.VISIBLE)
        }
    }

    override fun onNavBarRightViewClick() {
        EventTracker.onEvent(this, "My_Room", "兑换实物点击")
        WebViewActivity.open(this, WebViewOption(WebUrlType.kStarShoppingUrl.value()))
        // Clearing the preference hides the badge both now and on the next initViews, until
        // another message of type requestCode arrives.
        AppInstances.getCommonPreferences().edit().putBoolean("junior_star_new_gifts", false).apply()
        rightPromptImage.setVisibility(View.GONE)
    }

    override fun onProfileUpdate() {
        if (profile != null) {
            val str1 = String.format(Locale.getDefault(), "%d", profile.starCount())
            starCountView.setText(str1)
        }
    }

    override fun onShareClick(channel: ShareChannel?) {

    }

    /**
     * Runs after a share in either outcome; only a success is logged, but the image file is
     * deleted every time.
     */
    @SuppressLint("CommitPrefEdits")
    override fun onShareReturn(success: Boolean, channel: ShareChannel?) {
        if (success) {
            EventTracker.onEvent(
                this@MyCabinActivity, "My_Room",
                "点击底部分享成功"
            )
        }
        if (photoFile?.exists() == true) {
            photoFile?.delete()
        }
    }

    override fun registerListeners() {
        backButton.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                onBackPressed()
            }

        })
        rightButton.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                onNavBarRightViewClick()
            }
        })
        // The profile and message registrations are undone in onDestroy.
        profile.addProfileUpdateListener(this)
        MessageHandler.register(this, this)
        starCountView.setOnClickListener { v ->
            ClickTracker.trackClick(v)
            WebViewActivity.open(this, WebViewOption(WebUrlType.kStarRule.value()))
            EventTracker.onEvent(this@MyCabinActivity, "My_Room", "点击星币问号")
        }
        shareHelper?.setShareListener(this)
        // A single view serves two actions chosen by saveEnabled: the first branch shares the
        // saved outfit and the else branch saves pending changes.
        saveView.setOnClickListener { v ->
            ClickTracker.trackClick(v)
            if (saveEnabled) {
                // The share path is a chain of callbacks: fetch a background URL, load that URL as
                // a bitmap, combine it with the preview, then share. A failed fetch only shows a
                // toast.
                CabinService.getShareBackground(object : CabinService.ShareBackgroundListener {
                    override fun onFailed(msg: String) {
                        ToastUtil.show(msg)
                    }

                    override fun onSuccess(url: String) {
                        AppInstances.getImageLoader().loadBitmap(url, object : ImageLoader.BitmapCallback {
                            override fun onBitmapLoaded(
                                success: Boolean,
                                bmp: Bitmap?,
                                url: String?
                            ) {
                                // The activity may be gone by the time the bitmap arrives, so
                                // views are used only while it is alive; a failed load stops the
                                // chain silently.
                                if (success && !isDestroy) {
                                    val bitmap = goodsContainer.createShareBitmap(bmp)
                                    if (bitmap != null) {
                                        // The composed bitmap is written to photoFile first, so
                                        // the helper gets both a file path and the bitmap, then
                                        // shares to one fixed channel.
                                        BitmapUtil.saveToFile(bitmap, photoFile)
                                        shareHelper?.setImagePath(photoFile?.absolutePath)
                                        shareHelper?.setShareContent("", "", "", bitmap, "")
                                        shareHelper?.shareTo(ShareChannel.kWeiXinCircle)
                                    }
                                }
                            }
                        })
                    }
                })
            } else {
                // cost adds up price() for goods not yet bought, while goodsIds lists every
                // selected goods, so the request saves the whole outfit. For example, goods priced
                // 30 (bought) and 20 (not bought) give cost 20 and two ids.
                var cost = 0
                var goodsIds = ArrayList<Long>()
                for (good in goods) {
                    goodsIds.add(good.goodsId())
                    if (!good.isBought()) {
                        cost += good.price()
                    }
                }
                // Any cost above zero needs the user to confirm in the buy dialog, which shows the
                // cost and the current preview bitmap. A cost of zero saves at once.
                if (cost > 0) {
                    EventTracker.onEvent(
                        this@MyCabinActivity, "My_Room",
                        "保存弹框弹出"
                    )
                    GoodsBuyDialog.show(this@MyCabinActivity, cost, goodsContainer.getBitmap(),
                        object : GoodsBuyDialog.ResultCallback {
                            override fun onResult(success: Boolean) {
                                if (success) {
                                    // ignore repeated confirmations while a save is running
                                    if (saving) {
                                        return
                                    }
                                    saving = true
                                    CabinService.saveGoods(goodsIds,
                                        object : CabinService.SaveGoodsListener {
                                            override fun onSuccess() {
                                                // After destroy nothing is updated. In that case
                                                // saving stays true, but no further clicks can reach
                                                // it.
                                                if (isDestroy) {
                                                    return
                                                }
                                                j.a.a.c.b().i(
                                                    EventMessage(CabinEventType.GoodsSetSuccess)
                                                )
                                                SoundPlayer.play(this@MyCabinActivity, R.raw.share_cabin_success)
                                                // Resetting both flags turns the button back into
                                                // the share action and stops the back-press prompt.
                                                saveEnabled = true
                                                needConfirm = false
                                                updateSaveButton()
                                                sprayView.startSpray()
                                                ToastUtil.showRes(R.string.dress_up_saved_successfully)
                                                saving = false
                                                AppInstances.getUserDataManager().refresh()
                                                EventTracker.onEvent(
                                                    this@MyCabinActivity, "My_Room",
                                                    "保存装扮成功"
                                                )
                                            }

                                            override fun onFailed(msg: String) {
                                                saving = false
                                                ToastUtil.show(msg)
                                            }
                                        })
                                }
                            }
                        })
                } else {
                    // Same success handling as the paid path, except that it does not use the
                    // saving guard and does not ask the user data manager to refresh.
                    CabinService.saveGoods(goodsIds,
                        object : CabinService.SaveGoodsListener {
                            override fun onSuccess() {
                                if (isDestroy) {
                                    return
                                }
                                j.a.a.c.b().i(
                                    EventMessage(CabinEventType.GoodsSetSuccess)
                                )
                                SoundPlayer.play(this@MyCabinActivity, R.raw.share_cabin_success)
                                saveEnabled = true
                                needConfirm = false
                                updateSaveButton()
                                sprayView.startSpray()
                                ToastUtil.showRes(R.string.dress_up_saved_successfully)
                                EventTracker.onEvent(
                                    this@MyCabinActivity, "My_Room",
                                    "保存装扮成功"
                                )
                            }

                            override fun onFailed(msg: String) {
                                ToastUtil.show(msg)
                            }
                        })
                }
            }
        }
    }

    /**
     * On success goods becomes the server's list for this profile id and gender, so the preview
     * starts from that list. A failure only shows a toast and leaves goods unchanged.
     */
    private fun loadGoods() {
        CabinService.getGoodsList(profile.id(), account.gender(), object : CabinService.GoodsListListener {
            override fun onFailed(msg: String) {
                ToastUtil.show(msg)
            }

            override fun onSuccess(giftModels: ArrayList<GoodsModel>) {
                if (isDestroy) {
                    return
                }
                goods = giftModels
                goodsContainer.setGoods(goods)
            }
        })
    }

    /**
     * The page count follows titles. Each page is a CabinGoodsFragment given position + 1 as a
     * Long together with the account gender, so page 0 gets 1 and page 1 gets 2.
     */
    private fun setupViewPager() {
        viewPager.setAdapter(object : q(supportFragmentManager) {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getItem(position: Int): Fragment {
                return CabinGoodsFragment.newInstance((position + 1).toLong(), account.gender())
            }
        })

        viewPager.b(object : ViewPager.OnPageChangeListener {
            // Forwarding the partial offset lets the indicator follow the finger while a swipe is
            // in progress, not only when it ends.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                titleIndicator.setScrollOffset(position, positionOffset)
            }

            // Swaps the drawable table so the tab at the selected position is highlighted and logs
            // the tab entry. Positions other than 0 and 1 change nothing.
            override fun P2(position: Int) {
                if (position == 0) {
                    titleIndicator.setDrawableResources(drawablesTable1)
                    EventTracker.onEvent(this@MyCabinActivity, "My_Room", "装扮 TAB 进入")
                } else if (position == 1) {
                    titleIndicator.setDrawableResources(drawablesTable2)
                    EventTracker.onEvent(this@MyCabinActivity, "My_Room", "场景 TAB 进入")
                }
            }

            override fun y2(state: Int) {
            }
        })

        viewPager.setCurrentItem(0, true)
        titleIndicator.setOnItemClick(object : ViewPagerIndicator.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Clicks on positions at or past the title count are ignored, so the pager is
                // never asked for a page it lacks.
                if (titles.size > position) {
                    viewPager.setCurrentItem(position, true)
                }
            }
        })
    }

    /**
     * Reads saveEnabled only, so callers must change the flag before calling this: green with the
     * show-off text when saved, yellow with the save text when there are pending changes.
     */
    fun updateSaveButton() {
        if (saveEnabled) {
            saveView.setBackgroundResource(R.drawable.bn_green_selector)
            saveAndShareText.setText(getString(R.string.show_off))
        } else {
            saveView.setBackgroundResource(R.drawable.bn_yellow_selector)
            saveAndShareText.setText(getString(R.string.dress_up_save))
        }
    }

    companion object {
        /**
         * Logs the page-entry event before launching, so each start through this helper is counted
         * even if the screen later finishes in initViews.
         */
        fun start(context: Context) {
            EventTracker.onEvent(context, "My_Room", "页面进入")
            context.startActivity(Intent(context, MyCabinActivity::class.java))
        }
    }

}
