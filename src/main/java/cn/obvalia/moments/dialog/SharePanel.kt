/*
 * Shows a drop-down share panel with WeChat chat, WeChat album, copy and cancel buttons. The first
 * three call the caller's listeners by position and then close the panel. Cancel only closes it.
 */
package cn.obvalia.moments.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.obvalia.moments.R
import com.lxj.xpopup.impl.PartShadowPopupView
import com.obvalia.baselogic.social.WeiXinHelper

/**
 * listenerList must hold at least three listeners in the order chat, album, copy. A shorter array
 * throws when the missing button is tapped.
 */
class SharePanel(context: Context, val listenerList: Array<View.OnClickListener>) : PartShadowPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.v
    }

    override fun onCreate() {
        super.onCreate()
        val btnWxChat = findViewById<TextView>(R.id.l1)
        val btnWxAlbum = findViewById<TextView>(R.id.s1)
        val btnCopy = findViewById<TextView>(R.id.B0)
        val btnCancel = findViewById<TextView>(R.id.y0)
        // Both WeChat buttons are hidden when WeChat is not installed. The other branch sets them
        // back to visible explicitly, so the result does not depend on the layout's default.
        if (!WeiXinHelper.isWeiXinInstalled(context)) {
            btnWxChat.visibility = View.GONE
            btnWxAlbum.visibility = View.GONE
        } else {
            btnWxChat.visibility = View.VISIBLE
            btnWxAlbum.visibility = View.VISIBLE
        }
        btnWxChat.setOnClickListener {
            // Each listener gets the tapped view. The panel closes only after the listener
            // returns.
            listenerList[0].onClick(it)
            dismiss()
        }
        btnWxAlbum.setOnClickListener {
            listenerList[1].onClick(it)
            dismiss()
        }
        btnCopy.setOnClickListener {
            listenerList[2].onClick(it)
            dismiss()
        }
        // Cancel calls no listener, so the array needs no entry for it.
        btnCancel.setOnClickListener {
            dismiss()
        }
    }
}
