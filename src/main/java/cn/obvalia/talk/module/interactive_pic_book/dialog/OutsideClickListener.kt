package cn.obvalia.talk.module.interactive_pic_book.dialog

import android.view.View
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker

/**
 * Passes the clicked view to ClickTracker and nothing else; one shared instance serves every view.
 */
internal object OutsideClickListener : View.OnClickListener {
    @AutoClick
    override fun onClick(v: View?) {
        ClickTracker.trackClick(v)
    }
}
