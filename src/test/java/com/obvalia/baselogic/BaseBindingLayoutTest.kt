/*
 * Checks the baselogic module's generated data-binding mapper. It maps the base layout's tag to
 * its id, binds the loading cover and container, and binds every view field of several module
 * layouts. It also returns null for a layout owned by another module.
 */
package com.obvalia.baselogic

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import com.obvalia.talk.baselogic.DataBinderMapperImpl
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baselogic.databinding.BaseActivityBaseBindingBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Each layout is inflated without a parent and bound through the mapper directly, with no
 * data-binding setup in the app.
 */
@RunWith(RobolectricTestRunner::class)
class BaseBindingLayoutTest {

    @Test
    fun baseLayoutBindsItsContainerAndLoadingCover() {
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = LayoutInflater.from(activity).inflate(R.layout.base_activity_base_binding, null, false)
        val mapper = DataBinderMapperImpl()
        // The key is the tag data binding writes on a layout root, and the mapper turns it back
        // into the layout id.
        assertEquals(R.layout.base_activity_base_binding, mapper.getLayoutId("layout/base_activity_base_binding_0"))

        val binding = mapper.getDataBinder(null, root, R.layout.base_activity_base_binding) as BaseActivityBaseBindingBinding
        assertEquals(root, binding.root)
        // The loading cover starts hidden, and the container accepts child views.
        assertEquals(View.GONE, binding.loadingLayout.visibility)
        binding.container.addView(View(activity))
        assertEquals(1, binding.container.childCount)
        binding.loadingView.stopAnimation()

        // Each layout of the module inflates into its binding with every bound view found.
        for (layout in intArrayOf(R.layout.d, R.layout.base_fragment_video_player, R.layout.item_share,
                R.layout.T, R.layout.U, R.layout.V)) {
            // For each layout, the generated Impl binding extends the binding class, so the view
            // fields are declared on the superclass.
            val page = LayoutInflater.from(activity).inflate(layout, null, false)
            val bound = mapper.getDataBinder(null, page, layout)!!
            // Only fields of View type are checked, and the field name is the failure message when
            // one is null.
            for (field in bound.javaClass.superclass.declaredFields) {
                if (View::class.java.isAssignableFrom(field.type)) assertNotNull(field.name, field.get(bound))
            }
        }

        // Layouts of other modules are left to their own mappers.
        assertNull(mapper.getDataBinder(null, root, R.layout.baselogic_simple_alert))
    }
}
