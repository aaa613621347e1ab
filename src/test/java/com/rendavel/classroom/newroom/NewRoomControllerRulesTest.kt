/*
 * Calls the new room's controller objects directly, giving them plain values and lambdas instead
 * of an activity, and checks their decisions. The user-view rules cover whether a uid counts as
 * another user, what role it has, when a country is named and when a user view may be installed.
 * The result rule routes activity results to ResultActions by request and result code. The
 * abnormality rule builds a list of types from the latest readings.
 */
package com.rendavel.classroom.newroom

import android.app.Activity
import android.content.Intent
import com.rendavel.classroom.model.NetWorkStatus
import com.rendavel.classroom.newroom.controller.NewRoomAbnormalController
import com.rendavel.classroom.newroom.controller.NewRoomActivityResultController
import com.rendavel.classroom.newroom.controller.NewRoomSingleUserInstallGuardController
import com.rendavel.classroom.newroom.controller.NewRoomUserViewDecisionController
import com.rendavel.classroom.newroom.controller.NewRoomUserViewPostBindController
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The new room's rules: who is shown and with what, which user views get installed, how results and abnormalities are sorted. */
@RunWith(RobolectricTestRunner::class)
class NewRoomControllerRulesTest {

    @Test
    fun theSignedInUserIsNotShownAsAnotherUserAndGetsTheLocalRole() {
        // The signed-in uid from AccountImpl is the reference. The same uid is not another user
        // and has role 1, while uid + 7 is another user with role 0.
        val self = com.obvalia.account.AccountImpl.getImpl().userId
        assertFalse(NewRoomUserViewDecisionController.isOtherUserShown(self))
        assertTrue(NewRoomUserViewDecisionController.isOtherUserShown(self + 7))
        assertEquals(1, NewRoomUserViewDecisionController.getUserRole(self, self))
        assertEquals(0, NewRoomUserViewDecisionController.getUserRole(self, self + 7))
    }

    @Test
    fun aShownUsersCountryIsNamedUnlessEmptyOrChina() {
        val named = mutableListOf<String>()
        val installed = mutableListOf<String>()
        // bind gets uid 7, player 3 and the name Amy. The country comes from a lambda and is
        // reported through the naming callback as name/country.
        fun bind(shown: Boolean, country: String) = NewRoomUserViewPostBindController.bind(
            7, 3, "Amy", null, shown, { country }, { name, c -> named += "$name/$c" },
            { uid, _ -> installed += "view $uid" }, { uid, player -> installed += "media $uid $player" })
        bind(true, "Canada")
        bind(true, "China")
        bind(false, "Canada")
        // Only the shown user with Canada is named. China is skipped, and a hidden user is not
        // named whatever the country.
        assertEquals(listOf("Amy/Canada"), named)
        // Every user's view still goes to the player and gets its media.
        assertEquals(3, installed.count { it == "view 7" })
        assertEquals(3, installed.count { it == "media 7 3" })
    }

    @Test
    fun aUserWithAViewOrNoDataIsNotInstalledAgain() {
        val user = JSONObject("""{"uid":7}""")
        // check takes the user JSON and a lambda that says whether a uid already has a view. The
        // uid is read as a Long, so the lambda receives 7L.
        assertTrue(NewRoomSingleUserInstallGuardController.check(user) { false }.canInstall)
        assertFalse(NewRoomSingleUserInstallGuardController.check(user) { it == 7L }.canInstall)
        // A null user can never be installed.
        assertFalse(NewRoomSingleUserInstallGuardController.check(null) { false }.canInstall)
    }

    @Test
    fun resultsGoToTheirHandlersAndARefusedCaptureFallsBackToTheViews() {
        val seen = mutableListOf<String>()
        val actions = object : NewRoomActivityResultController.ResultActions {
            override fun onCourseLevelSelected(resultData: Intent?) { seen += "level" }
            override fun onPictureSelectResult(resultData: Intent?) { seen += "picture" }
            override fun onChatResult(resultData: Intent?) { seen += "chat" }
            override fun onScreenCaptureResult(resultData: Intent?) { seen += "grant" }
            override fun onLocalPictureResult(resultData: Intent?) { seen += "local" }
            override fun onCaptureScreen() { seen += "views" }
        }
        // The result codes and the five request codes are passed in, so the controller holds none
        // of its own.
        fun handle(request: Int, result: Int, data: Intent?) = NewRoomActivityResultController.handle(request, result, data,
            NewRoomActivityResultController.ResultCodes(Activity.RESULT_OK, Activity.RESULT_CANCELED),
            NewRoomActivityResultController.RequestCodes(3000, 3001, 3002, 14325, 2), actions)
        // 3001 with OK is expected to deliver the grant to onScreenCaptureResult. 3001 when
        // canceled is expected to fall back to onCaptureScreen.
        assertTrue(handle(3001, Activity.RESULT_OK, Intent()))
        assertTrue(handle(3001, Activity.RESULT_CANCELED, null))
        assertTrue(handle(3000, Activity.RESULT_CANCELED, null))
        assertTrue(handle(14325, Activity.RESULT_OK, Intent()))
        // An unknown request code is left unhandled and returns false.
        assertFalse(handle(99, Activity.RESULT_OK, Intent()))
        // Four results are claimed but only three actions are recorded, so one claimed result
        // calls no action.
        assertEquals(listOf("grant", "views", "chat"), seen)
    }

    @Test
    fun abnormalitiesAreRecomputedFromTheLatestReadings() {
        // Starting from null builds a fresh state, and these readings are expected to yield types
        // 1, 3, 4 and 5.
        var abnormal = NewRoomAbnormalController.update(null, true, 500.0, 0.0, 0.9, NetWorkStatus.bad)
        assertEquals("{\"types\":[1,3,4,5]}", abnormal.toParam().toString())
        // Passing the previous state with all readings calm clears every type. This shows the
        // types are recomputed each time rather than kept from earlier readings.
        abnormal = NewRoomAbnormalController.update(abnormal, false, 100.0, 10.0, 0.1, NetWorkStatus.good)
        assertEquals("{\"types\":[]}", abnormal.toParam().toString())
    }
}
