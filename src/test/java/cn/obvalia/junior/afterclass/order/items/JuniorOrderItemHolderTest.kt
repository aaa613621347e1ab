/*
 * Drives JuniorOrderItemHolder under Robolectric. Each test parses a JuniorOrder from inline JSON,
 * binds it with setData, and then checks one outcome. The first test clicks the homework button
 * and reads the intent recorded by the activity's shadow. The second reads the share animation's
 * visibility straight after binding, without idling any looper.
 */
package cn.obvalia.junior.afterclass.order.items

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.order.model.JuniorOrder
import com.alvevel.reading.product.ui.pages.PictureBookPagesActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A lesson row's exercise entry: with no exercise of the classroom, the order's picture book opens for reading. */
@RunWith(RobolectricTestRunner::class)
class JuniorOrderItemHolderTest {

    @Test
    fun theExerciseOfAPictureBookProductOpensItsPages() {
        // setup() takes the activity through create, start and resume, so the holder has a live
        // context to inflate views in and start activities from.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val holder = JuniorOrderItemHolder(activity, FrameLayout(activity), false)
        // There is no exercise field here, only a homework type, picturebookproductid 42 and a
        // picturebook object; the 42 must reach the started intent as productId.
        val order = JuniorOrder().parse(JSONObject("""{"orderid":1,"lessonid":11,"coursewareid":21,"homeworktype":1,
            "picturebookproductid":42,"picturebook":{"bookid":9,"orientation":1}}"""))
        holder.setData(order, false, false, "", 0, "A")

        // The click must come after setData, because the button acts on the bound order.
        holder.itemView.findViewById<android.view.View>(R.id.homeworkButton).performClick()

        // nextStartedActivity pops the latest recorded intent; if the click started nothing it is
        // null, and the next line throws.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PictureBookPagesActivity::class.java.name, started.component?.className)
        // The default of -1 makes a missing mode extra fail instead of matching the expected 0.
        assertEquals(0, started.getIntExtra("mode", -1))
        // The default of 0 likewise tells a missing productId apart from the expected 42.
        assertEquals(42L, started.getLongExtra("productId", 0))
    }

    @Test
    fun theShareEffectFollowsItsOwnFlagWhenSharingEarnsNoStarCoins() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val holder = JuniorOrderItemHolder(activity, FrameLayout(activity), false)
        // This order has no picture book, only its ids and a homework type.
        val order = JuniorOrder().parse(JSONObject("""{"orderid":1,"lessonid":11,"coursewareid":21,"homeworktype":1}"""))
        // Unlike the first test, the second argument is true and the fifth is 5; these are the
        // inputs whose effect on the share animation is checked.
        holder.setData(order, true, false, "", 5, "A")

        // Visibility is read at once, so the animation view has to be made visible during setData
        // itself.
        assertEquals(android.view.View.VISIBLE, holder.itemView.findViewById<android.view.View>(R.id.shareAnimation).visibility)
    }
}
