/*
 * Drives the moment editor as ARouter opens it for an article. It checks the bar texts and the
 * hint, and that publishing is refused first for empty text and then for a missing photo. It also
 * checks that the grid's add cell starts the local picture picker, and that a back request with
 * text shows a dialog without finishing. AppUnderTest supplies the server and launches the
 * activity the router started, so the router call must come before nextStartedActivity.
 */
package cn.obvalia.moments.create

import android.app.Activity
import android.view.View
import android.widget.EditText
import cn.obvalia.moments.R
import cn.obvalia.moments.model.Podcast
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import start.StartCommand.AppUnderTest

/** The moment editor as the add-moment dialog opens it: what it asks for before posting, and before leaving. */
@RunWith(RobolectricTestRunner::class)
class MomentCreateActivityTest {

    /**
     * Reads the latest toast's text by walking its view depth first and taking the first TextView;
     * returns null when no toast was shown or it has no text view.
     */
    private fun toastText(): String? {
        fun find(v: View?): String? = when (v) {
            is android.widget.TextView -> v.text.toString()
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(ShadowToast.getLatestToast()?.view)
    }

    @Test
    fun anArticleNeedsTextAndAPhotoAndAnEditAsksBeforeLeaving() {
        val api = AppUnderTest.server()
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The type extra picks the article form, and navigation with a request code starts the
        // editor for a result from the plain host activity.
        ARouter.getInstance().build("/moments/moments/create")
            .withInt("ExtraKeyType", Podcast.Type.kArticle.value())
            .navigation(from, 7)
        val screen = AppUnderTest.launch(AppUnderTest.nextStartedActivity()) as MomentCreateActivity
        // Lets posted setup work run before any view is checked.
        ShadowLooper.idleMainLooper()
        // An article has no voice part.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.voice_record_entry).visibility)

        // The bar shows its title and its publish text, which posts.
        val bar = screen.findViewById<com.obvalia.talk.baseui.widgets.NavigationBarNew>(R.id.navBar)
        val publish = bar.findViewById<android.widget.TextView>(com.obvalia.talk.baselogic.R.id.p1)
        assertTrue(publish.isShown)
        assertEquals("Publish", publish.text.toString())
        assertEquals("Post a moment", bar.findViewById<android.widget.TextView>(com.obvalia.talk.baselogic.R.id.o1).text.toString())
        assertEquals("Write something…", screen.findViewById<EditText>(R.id.et_content).hint.toString())
        publish.performClick()
        // Each publish click is checked against the latest toast, so the second check sees the
        // photo message only because text was typed in between.
        assertEquals(screen.getString(R.string.moment_content_empty), toastText())
        screen.findViewById<EditText>(R.id.et_content).setText("Hello")
        publish.performClick()
        assertEquals(screen.getString(R.string.moment_photo_empty), toastText())

        // The photo grid's add cell says so and opens the picker.
        val grid = screen.findViewById<android.widget.GridView>(R.id.gv_photos)
        // Position 0 is asked from the grid adapter directly; with no photos yet it is the add
        // cell.
        val add = grid.adapter.getView(0, null, grid).findViewById<View>(cn.obvalia.picture.R.id.iv_photo)
        assertEquals("Add a photo", add.contentDescription.toString())
        add.performClick()
        assertEquals(cn.obvalia.picture.local.SelectLocalPicturesActivity::class.java.name,
            AppUnderTest.nextStartedActivity()!!.component!!.className)

        // Leaving with text asks first and stays.
        assertTrue(screen.onBackNavigationRequested())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(screen.isFinishing)
        api.close()
    }
}
