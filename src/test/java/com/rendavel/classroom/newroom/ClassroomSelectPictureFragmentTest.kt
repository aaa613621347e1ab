/*
 * Adds ClassroomSelectPictureFragment to a bare FragmentActivity with a two-picture JSON list,
 * then checks what it hosts and how its navigation bar reports back. The fragment is expected to
 * nest exactly one SelectRemotePicturesFragment as its child. Clicks on the right text of
 * NavigationBarNew go to the SelectLocalImageCallback. Clicks on its H view report through
 * OnCoursePhotoSelected with no photo and position -1.
 */
package com.rendavel.classroom.newroom

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.obvalia.picture.callback.OnCoursePhotoSelected
import cn.obvalia.picture.remote.SelectRemotePicturesFragment
import com.obvalia.account.image.InnerPhoto
import com.obvalia.talk.baseui.widgets.NavigationBarNew
import com.rendavel.classroom.R
import com.rendavel.classroom.newroom.interfaces.SelectLocalImageCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The classroom's course-picture picker: the course's pictures, back reports no choice, the right text asks for a local picture. */
@RunWith(RobolectricTestRunner::class)
class ClassroomSelectPictureFragmentTest {
    @Test
    fun showsThePicturesAndRelaysBackAndLocalPicking() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The pictures are passed in as a JSON array string of objects that each have a url.
        val fragment = ClassroomSelectPictureFragment.getInstance("[{\"url\":\"https://p.example/1.jpg\"},{\"url\":\"https://p.example/2.jpg\"}]")
        val chosen = ArrayList<Pair<InnerPhoto?, Int>>()
        var localAsked = 0
        fragment.setOnPhotoSelected(object : OnCoursePhotoSelected {
            override fun onSinglePhotoSelected(photo: InnerPhoto?, selectedPosition: Int) {
                chosen.add(photo to selectedPosition)
            }
        })
        fragment.setSelectLocalImageCallback(object : SelectLocalImageCallback {
            override fun selectLocalImage() {
                localAsked++
            }
        })
        // Both callbacks are set before the fragment is attached. commitNow adds the fragment at
        // once, and idling the looper lets the nested child fragment's transaction run.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()

        val picker = fragment.childFragmentManager.fragments.single() as SelectRemotePicturesFragment
        assertTrue(picker.isAdded)
        val navBar = fragment.view!!.findViewById<NavigationBarNew>(R.id.navBar)
        // p1 and H come from the navigation bar's own module, not from this module's R.
        val right = navBar.findViewById<TextView>(com.obvalia.talk.baselogic.R.id.p1)
        assertEquals(activity.getString(R.string.E0), right.text.toString())
        assertTrue(right.isShown)
        right.performClick()
        // One click gives one request, and the photo callback is not called for it.
        assertEquals(1, localAsked)
        assertTrue(navBar.findViewById<View>(com.obvalia.talk.baselogic.R.id.H).isShown)
        navBar.findViewById<View>(com.obvalia.talk.baselogic.R.id.H).performClick()
        // Going back is reported as a selection with a null photo and position -1.
        assertEquals(listOf<Pair<InnerPhoto?, Int>>(null to -1), chosen)
    }
}
