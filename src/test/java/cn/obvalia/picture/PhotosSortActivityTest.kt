/*
 * Checks that PhotosSortActivity, started through its start helper with three photos and request
 * code 7, works on the caller's own list: after the adapter's moveItem, the test reads the new
 * order back from the caller's photos. The started intent is taken from the caller's shadow and
 * used to build the sort screen.
 */
package cn.obvalia.picture

import android.app.Activity
import com.obvalia.account.image.InnerPhoto
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Waits on the cluster (BaseApp, RendaVelBaseActivity): move to src/test/java once it builds.
@RunWith(RobolectricTestRunner::class)
class PhotosSortActivityTest {

    @Test
    fun aMoveReordersTheCallersOwnList() {
        val photos = arrayListOf(InnerPhoto("a", "a", false), InnerPhoto("b", "b", false), InnerPhoto("c", "c", false))
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        PhotosSortActivity.start(caller, photos, 7)
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(PhotosSortActivity::class.java, intent).setup().get()

        val grid = activity.findViewById<cn.obvalia.picture.widget.SortableGridView>(R.id.sortable_grid_view)
        val adapter = grid.adapter as PhotosSortAdapter
        assertEquals(3, adapter.itemCount)
        // Moving index 0 to index 2 turns a,b,c into b,c,a: the first photo goes last and the
        // other two shift up by one.
        adapter.moveItem(0, 2)
        assertEquals(listOf("b", "c", "a"), photos.map { it.originPath() })
    }
}
