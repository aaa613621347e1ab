/*
 * Exercises the teacher salary account screens, each opened by route with per-path replies on the
 * server handle from serverAndSignIn. Some pickers run for real: the platform and location
 * pickers, and the bank form's pickers through pick. The platform choice for the editor is skipped
 * instead, since editorWith hands the editor a result intent directly. The bank card test also
 * sets shared state by hand before and after the editor opens, because the ID-type list, the
 * online config and the known countries outlive a single screen. toastText and rows read the
 * latest toast and the list rows in the form the assertions need.
 */
package com.obvalia.wallet.salary

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import com.obvalia.baselogic.country.model.Country
import com.obvalia.baselogic.country.model.CountryDataManager
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.pay.coupon.MyCouponActivityTest.open
import com.obvalia.pay.coupon.MyCouponActivityTest.serverAndSignIn
import com.obvalia.pay.coupon.MyCouponActivityTest.waitFor
import com.obvalia.wallet.R
import com.obvalia.wallet.salary.model.AccountCreateLocation
import com.obvalia.wallet.salary.model.AccountPlatform
import com.obvalia.wallet.salary.model.identity.IdentityDataManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn

/**
 * The teacher's salary account: the payout-platform and bank-location pickers, the editor with its
 * bank card, Payoneer and Airwallex forms (SettingsEditSalaryAccountBankFragment,
 * SettingsEditSalaryAccountPayonnerFragment, SettingsEditSalaryAccountAirWallex2Fragment, with the
 * bank, city and ID-type pickers), and the viewer with its SettingsViewSalaryAccountBankFragment,
 * SettingsViewSalaryAccountPayonnerFragment and SettingsViewSalaryAccountAirWallex2Fragment.
 */
@RunWith(RobolectricTestRunner::class)
class SalaryAccountScreensTest {
    private companion object {
        /**
         * Marks a back press in pick's row list; row positions are never negative, so it cannot
         * clash with a row.
         */
        const val BACK = -1
    }

    /**
     * Returns the text of the first TextView found depth-first in the latest toast's view, or null
     * when no toast was shown or it holds no text.
     */
    private fun toastText(): String? {
        fun find(v: View?): String? = when (v) {
            is TextView -> v.text.toString()
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(ShadowToast.getLatestToast()?.view)
    }

    /**
     * Builds every row afresh through the adapter and takes the TextView under R.id.J from each;
     * the tests tap rows by clicking these views.
     */
    private fun rows(list: ListView): List<TextView> =
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById(R.id.J) }

    @Test
    fun thePlatformPickerHandsBackTheTappedPlatformButNotTheNoteRow() {
        serverAndSignIn().reply("/klian/finance/basepay/teacher/account/payout/type/list", "{\"ret\":0,\"ent\":["
                + "{\"pay_type\":1,\"pay_type_name\":\"Payoneer\"},{\"pay_type\":3,\"pay_type_name\":\"Bank card\"}]}")
        val screen = open("/wallet/salary/account/selectplatform")
        val list = screen.findViewById<ListView>(R.id.b)
        // Three rows come from two served platforms: the third is the note row the test name
        // refers to, and tapping it leaves the picker open.
        waitFor { list.adapter?.count == 3 }
        val rows = rows(list)
        assertEquals(listOf("Payoneer", "Bank card"), rows.take(2).map { it.text.toString() })
        rows[2].performClick()
        assertFalse(screen.isFinishing)
        // The second row is the platform served with pay_type 3, so the result carries platformId
        // 3.
        rows[1].performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(3, (shadowOf(screen).resultIntent.getSerializableExtra("account_platform") as AccountPlatform).platformId)
    }

    @Test
    fun theLocationPickerNamesALocationByItsAreaWhenItHasNoCountryName() {
        serverAndSignIn().reply("/klian/finance/basepay/currencyconf/get", "{\"ret\":0,\"ent\":["
                + "{\"areaOfBank\":\"HK\",\"currency\":\"HKD\"},{\"areaOfBank\":\"US\",\"currency\":\"USD\",\"country\":\"United States\"}]}")
        val screen = open("/wallet/salary/account/selectlocation")
        val list = screen.findViewById<ListView>(R.id.b)
        waitFor { list.adapter?.count == 2 }
        val rows = rows(list)
        // The first location has no country, so its row falls back to its area, HK; the second
        // shows its country name.
        assertEquals(listOf("HK", "United States"), rows.map { it.text.toString() })
        rows[1].performClick()
        // The second row hands back its currency, USD, inside the result's AccountCreateLocation.
        assertEquals("USD", (shadowOf(screen).resultIntent.getSerializableExtra("account_create_location") as AccountCreateLocation).currency)
    }

    @Test
    fun theEditorAndItsPickersShowATitledBarWhoseBackCloses() {
        serverAndSignIn()
        for ((path, title) in listOf("/wallet/salary/account/edit" to "Set payout account",
                "/wallet/salary/account/selectplatform" to "Payout platform",
                "/wallet/salary/account/selectlocation" to "Where the account was opened")) {
            val screen = open(path)
            val bar = screen.findViewById<View>(com.obvalia.talk.baselogic.R.id.navBar)
            // Each screen's bar title is compared with the text paired with its route, and tapping
            // the view under H must finish the screen.
            assertEquals(title, bar.findViewById<TextView>(com.obvalia.talk.baselogic.R.id.o1).text.toString())
            bar.findViewById<View>(com.obvalia.talk.baselogic.R.id.H).performClick()
            assertTrue(screen.isFinishing)
        }
    }

    /** The editor with the platform picked through its picker's result. */
    private fun editorWith(platform: AccountPlatform): Activity {
        val editor = open("/wallet/salary/account/edit")
        // The platform field starts the picker; its intent is taken and answered at once, so the
        // picker never runs.
        editor.findViewById<View>(R.id.tv_account_platform).performClick()
        val picker = AppUnderTest.nextStartedActivity()
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("account_platform", platform))
        return editor
    }

    /**
     * Runs a picker the bank form opened, taps the given rows in turn (BACK presses back) and hands
     * its result back; gives the bar's title before each step.
     */
    private fun pick(editor: Activity, field: Int, vararg rows: Int): List<String> {
        editor.findViewById<View>(field).performClick()
        val intent = AppUnderTest.nextStartedActivity()
        // The picker class comes from the intent's component name, so one helper can run the bank,
        // city and ID-type pickers.
        val picker = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
        val list = picker.findViewById<ListView>(R.id.b)
        val title = picker.findViewById<View>(com.obvalia.talk.baselogic.R.id.navBar).findViewById<TextView>(com.obvalia.talk.baselogic.R.id.o1)
        // The title is read before each step acts, so the list records the bar as each row met it:
        // for the cities, rows 0, BACK, 0, 1 give Province, City, Province, City.
        val titles = rows.map { row ->
            title.text.toString().also { if (row == BACK) picker.onBackPressed() else list.performItemClick(null, row, 0) }
        }
        // The picker's own result code and intent are handed back, so the editor receives a
        // back-out or a choice exactly as the picker set it.
        shadowOf(editor).receiveResult(intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return titles
    }

    @Test
    fun theBankCardFormTakesThePickersChoicesAndSavesTheAccount() {
        val api = serverAndSignIn()
        api.reply("/klian/appconfig/dynamic/get", "{\"ret\":0,\"ent\":{\"config\":{\"identity_types\":[{\"type\":1,\"name\":\"ID card\"},"
                + "{\"type\":2,\"name\":\"Passport\"}],\"salary_banks\":[\"Bank A\",\"Bank B\"],"
                + "\"salary_provinces\":[{\"name\":\"P1\",\"cities\":[\"C1\",\"C2\"]}]}}}")
        // A first start: the editor reads the ID types before the online config holding them has arrived.
        (IdentityDataManager::class.java.getDeclaredField("identities").apply { isAccessible = true }.get(IdentityDataManager) as MutableList<*>).clear()
        OnlineConfig.getInstance().getConfig().remove("identity_types")
        val editor = editorWith(AccountPlatform("Bank card", 3, ""))
        // The update fetches the dynamic config replied above, which brings the ID types, banks
        // and provinces after the editor has opened.
        OnlineConfig.getInstance().update()
        // The known countries as the area-code list gives them (set directly: an update would tell the
        // earlier tests' screens too).
        CountryDataManager::class.java.getDeclaredField("countries").apply { isAccessible = true }
            .set(CountryDataManager.getInstance(), listOf(Country.parse(JSONObject("{\"abbr\":\"CN\",\"code\":\"86\",\"name\":\"China\"}"))))
        // Waits until the banks are in the config before the bank pickers are used.
        waitFor { OnlineConfig.getInstance().getConfig().has("salary_banks") }
        api.reply("/klian/financeklapi/finance/accumulus/contract/status/fetch", "{\"ret\":0,\"ent\":{\"status\":2}}")
        api.reply("/klian/trade/withdraw/account/set", "{\"ret\":0}")

        waitFor { editor.findViewById<View>(R.id.tv_bank_name) != null }
        // The extra info title shows on the bank card form; the platform-1 test below finds it
        // hidden.
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.v_extra_info_title).visibility)
        editor.findViewById<View>(R.id.btn_save).performClick()
        // Saving an empty form shows the user-name-empty toast.
        assertEquals(editor.getString(R.string.salary_account_user_name_empty), toastText())

        // Each picker's bar names what it picks; back from the cities returns to the provinces.
        assertEquals(listOf("Bank"), pick(editor, R.id.tv_bank_name, 1))
        assertEquals(listOf("Province", "City", "Province", "City"), pick(editor, R.id.tv_bank_city, 0, BACK, 0, 1))
        // Row 0 is the ID card type, 1. Choosing it shows that the ID types reached the picker,
        // although they were cleared before the config arrived.
        assertEquals(listOf("ID type"), pick(editor, R.id.tv_identity_type, 0))
        editor.findViewById<View>(R.id.tv_country).performClick()
        // The country picker's result is only the abbreviation CN; the wait below gives the field
        // time to fill in.
        shadowOf(editor).receiveResult(AppUnderTest.nextStartedActivity(), Activity.RESULT_OK, Intent().putExtra("country", "CN"))
        editor.findViewById<TextView>(R.id.et_user_name).text = "Li Lei"
        editor.findViewById<TextView>(R.id.et_bank_account).text = "6222 0001"
        editor.findViewById<TextView>(R.id.et_sub_bank).text = "Main"
        editor.findViewById<TextView>(R.id.et_identity_num).text = "110101"
        waitFor { editor.findViewById<TextView>(R.id.tv_country).text.isNotEmpty() }
        assertEquals("Bank B", editor.findViewById<TextView>(R.id.tv_bank_name).text.toString())
        assertEquals("ID card", editor.findViewById<TextView>(R.id.tv_identity_type).text.toString())
        editor.findViewById<View>(R.id.btn_save).performClick()

        waitFor { api.requests().any { it.path.endsWith("/trade/withdraw/account/set") } }
        val sent = JSONObject(api.requests().last { it.path.endsWith("/trade/withdraw/account/set") }.body)
        // The account was typed as 6222 0001 and is sent with the space removed.
        assertEquals("62220001", sent.getString("account"))
        assertEquals("Bank B", sent.getString("bankname"))
        assertEquals("P1", sent.getString("province"))
        // Province P1 and its second city, C2, come from the city picker steps above.
        assertEquals("C2", sent.getString("city"))
        // certtype is 1, the type served under the name ID card.
        assertEquals(1, sent.getInt("certtype"))
        assertEquals("CN", sent.getString("nationality"))
    }

    @Test
    fun thePayoneerFormAsksForTheAgreementBeforeRegistering() {
        val api = serverAndSignIn()
        api.reply("/klian/trade/payoneer/contractor/protocol", "{\"ret\":0}")
        api.reply("/klian/trade/withdraw/account/payoneer/register", "{\"ret\":0,\"ent\":{\"redirect\":\"https://payoneer.test/reg\"}}")
        val editor = editorWith(AccountPlatform("Payoneer", 1, ""))
        waitFor { editor.findViewById<View>(R.id.register_button) != null }
        assertEquals(View.GONE, editor.findViewById<View>(R.id.v_extra_info_title).visibility)
        editor.findViewById<View>(R.id.register_button).performClick()
        // Registering before the agreement switch is on only shows a toast naming the platform.
        assertTrue(toastText()!!.contains("Payoneer"))

        val agreement = editor.findViewById<Switch>(R.id.contractor_switch)
        agreement.isChecked = true
        // The wait ends when the switch stops being clickable after it has been checked.
        waitFor { !agreement.isClickable }
        editor.findViewById<View>(R.id.register_button).performClick()
        val web = AppUnderTest.nextStartedActivity()
        // With the agreement on, registering opens a page whose url extra is the redirect from the
        // register reply.
        assertEquals("https://payoneer.test/reg", web.getStringExtra("url"))
    }

    @Test
    fun theAirwallexPlatformOpensItsPageAndItsForm() {
        serverAndSignIn()
        // The third AccountPlatform argument is a page address; choosing this platform opens that
        // page straight away.
        val editor = editorWith(AccountPlatform("Airwallex", 2, "https://airwallex.test/form"))
        assertEquals("https://airwallex.test/form", AppUnderTest.nextStartedActivity().getStringExtra("url"))
        waitFor { editor.findViewById<View>(R.id.c) != null }
        // Tapping the view under R.id.c opens the same address again.
        editor.findViewById<View>(R.id.c).performClick()
        assertEquals("https://airwallex.test/form", AppUnderTest.nextStartedActivity().getStringExtra("url"))
    }

    private fun viewer(api: ApiStandIn, account: String): Activity {
        // The account JSON is wrapped as ent.account in the info reply before the viewer opens.
        api.reply("/klian/finance/basepay/teacher/account/info/get", "{\"ret\":0,\"ent\":{\"account\":$account}}")
        return open("/wallet/salary/account/view")
    }

    @Test
    fun theViewerShowsABankAccountWithTheIdHalfHiddenAndFlagsAnUnsignedAgreement() {
        val api = serverAndSignIn()
        // Contract status 1 here, against 2 in the bank card editor test; the label checked at the
        // end depends on it.
        api.reply("/klian/financeklapi/finance/accumulus/contract/status/fetch", "{\"ret\":0,\"ent\":{\"status\":1}}")
        val screen = viewer(api, "{\"pay_type\":3,\"pay_type_name\":\"Bank card\",\"name\":\"Li Lei\",\"account\":\"62220001\","
                + "\"bankname\":\"Bank B\",\"province\":\"P1\",\"city\":\"C2\",\"subbranch\":\"Main\",\"certtype\":1,\"certid\":\"110101\"}")
        val container = screen.findViewById<android.view.ViewGroup>(R.id.b)
        waitFor { container.childCount > 0 }
        val account = container.getChildAt(0)
        assertEquals("Bank card", screen.findViewById<TextView>(R.id.d).text.toString())
        assertEquals("Li Lei", account.findViewById<TextView>(R.id.e).text.toString())
        // The ID number 110101 is shown as ***101: three stars, then its last three digits.
        assertEquals("***101", account.findViewById<TextView>(R.id.c).text.toString())
        // Province and city are joined with an underscore.
        assertEquals("P1_C2", account.findViewById<TextView>(R.id.i).text.toString())
        waitFor { account.findViewById<TextView>(R.id.l).text.toString() == screen.getString(R.string.b) }
        assertEquals(screen.getString(R.string.b), account.findViewById<TextView>(R.id.l).text.toString())
    }

    @Test
    fun theViewerMasksAPayoneerAccountBeforeItsAt() {
        val api = serverAndSignIn()
        val screen = viewer(api, "{\"pay_type\":1,\"pay_type_name\":\"Payoneer\",\"name\":\"Li Lei\",\"account\":\"abcd@mail.test\"}")
        waitFor { screen.findViewById<TextView>(R.id.account_text) != null }
        assertEquals("Li Lei", screen.findViewById<TextView>(R.id.user_name_text).text.toString())
        assertEquals("**cd@mail.test", screen.findViewById<TextView>(R.id.account_text).text.toString())
    }

    @Test
    fun theViewerShowsAnAirwallexAccount() {
        val api = serverAndSignIn()
        val screen = viewer(api, "{\"pay_type\":2,\"pay_type_name\":\"Airwallex\",\"name\":\"Li Lei\",\"account\":\"lilei@mail.test\"}")
        val container = screen.findViewById<android.view.ViewGroup>(R.id.b)
        waitFor { container.childCount > 0 }
        assertEquals("**lei@mail.test", container.getChildAt(0).findViewById<TextView>(R.id.b).text.toString())
    }
}
