/*
 * Drives an edit page built on BaseEditTextActivity through its lifecycle, along with the advert
 * pop-up shown over it. The EditPage subclass fills the page's texts in initData, seeds the input
 * in setupExtraViews and collects submitted text. That lets the tests check how the base classes
 * wire texts, the confirm button, the loading cover and the app-wide close event. setUp repeats
 * the start-up that pages rely on, including adding this module's data-binding mapper so page
 * bindings can be inflated.
 */
package com.obvalia.baselogic.activity

import android.app.Application
import android.view.View
import com.obvalia.baselogic.advertise.AdvertisePopUpDlg
import com.obvalia.baselogic.advertise.model.Advertise
import com.obvalia.baselogic.constants.BaseEventType
import com.obvalia.talk.baselogic.R
import com.obvalia.utils.Event
import de.greenrobot.event.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.databinding.DataBindingUtil
import androidx.databinding.MergedDataBinderMapper
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.talk.baselogic.DataBinderMapperImpl
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.datastore.IDataStoreOwner
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The base screens as the app's pages use them: BaseEditTextActivity on BaseBindingActivity on
 * RendaVelBaseActivity, and the advert pop-up shown over such a page. Waits for the cluster (BaseApp,
 * RendaVelBaseActivity) to build; move to src/test/java then.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseActivitiesTest {

    @Before
    fun setUp() {
        // What the app's start sets up before any page opens.
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        IDataStoreOwner.setApplication(app)
        AccountHelper.getAccount()
        ARouter.init(app)
        // DataBindingUtil keeps its mapper in a private static field. This module's mapper is
        // added there so layouts from this module can be bound.
        val field = DataBindingUtil::class.java.getDeclaredField("sMapper")
        field.isAccessible = true
        (field.get(null) as MergedDataBinderMapper).addMapper(DataBinderMapperImpl())
    }

    /**
     * Test page: texts are set in initData, the input is seeded in setupExtraViews and submissions
     * are recorded. dataOk lets a test make initData fail.
     */
    class EditPage : BaseEditTextActivity() {
        val submitted = mutableListOf<String>()
        var dataOk = true
        override fun initData(): Boolean {
            hint = "H"; content = "C"; buttonText = "OK"
            return dataOk
        }
        override fun setupExtraViews() {
            mBindingView.etInput.setText("ab")
        }
        override fun onSubmitText(content: String) {
            submitted.add(content)
        }
    }

    @Test
    fun editPageShowsItsTextsAndSubmitsTheInput() {
        val page = Robolectric.buildActivity(EditPage::class.java).setup().get()
        assertEquals("OK", page.mBindingView.btnConfirm.text.toString())
        assertEquals("C", page.mBindingView.tvPrompt.text.toString())
        // The page sits in the base layout, under the loading cover.
        assertTrue(page.findViewById<View>(R.id.container) != null)
        // The base class leaves the cursor after the seeded "ab", at position 2.
        assertEquals(2, page.mBindingView.etInput.selectionStart)

        page.mBindingView.etInput.setText("new name")
        // The click submits whatever the input holds at that moment, not the seeded text.
        page.mBindingView.btnConfirm.performClick()
        assertEquals(listOf("new name"), page.submitted)

        page.showLoading()
        // While loading, the page's own view is hidden; hiding the loader shows it again.
        assertEquals(View.GONE, page.mBindingView.root.visibility)
        page.hideLoading()
        assertEquals(View.VISIBLE, page.mBindingView.root.visibility)

        // Every open page closes on DESTROY_ALL_ACTIVITIES.
        EventBus.getDefault().post(Event(BaseEventType.DESTROY_ALL_ACTIVITIES))
        assertTrue(page.isFinishing)
    }

    @Test
    fun pageWhoseDataFailsClosesAtOnce() {
        val controller = Robolectric.buildActivity(EditPage::class.java)
        // dataOk is set on the created activity before setup runs the lifecycle that calls
        // initData.
        controller.get().dataOk = false
        val page = controller.setup().get()
        assertTrue(page.isFinishing)
        // A page that closes during setup is not left registered on the EventBus.
        assertFalse(EventBus.getDefault().isRegistered(page))
    }

    @Test
    fun advertPopUpReportsWhichControlWasTapped() {
        val page = Robolectric.buildActivity(EditPage::class.java).setup().get()
        val chosen = mutableListOf<Boolean>()
        // The JSON carries no route or share image, which decides what a tap on the advert does.
        val ad = Advertise().parse(JSONObject("{\"name\":\"n\",\"url\":\"https://img/1\",\"length\":400,\"height\":500}"))
        // The callback receives true when the advert is chosen and false when the R.id.z control
        // is tapped.
        AdvertisePopUpDlg(page, ad) { chosen.add(it) }.show()
        ShadowLooper.idleMainLooper()

        val dialog = ShadowDialog.getLatestDialog()
        // The advert without a route or share image: a tap reports it chosen and closes.
        dialog.findViewById<View>(R.id.G).performClick()
        assertEquals(listOf(true), chosen)
        assertFalse(dialog.isShowing)

        AdvertisePopUpDlg(page, ad) { chosen.add(it) }.show()
        ShadowLooper.idleMainLooper()
        // The R.id.z control reports false, so the list grows to true, false.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.z).performClick()
        assertEquals(listOf(true, false), chosen)
    }
}
