/*
 * Shows a permission explanation dialog built from a list of PermissionInfo entries. The entry
 * named "title" supplies the header text, and every other entry becomes a row in a RecyclerView
 * through PermissionInfoAdapter. Each view is wired in the init block by a ViewHolder keyed to a
 * layout id, and its onGetView fills that view. Two buttons, hidden together when permissionStatus
 * is -1, each dismiss the dialog and then invoke callback. The second button first opens the app's
 * system settings page.
 */
package com.obvalia.permission

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.utils.permission.PermissionInfo
import com.obvalia.permission.adapter.PermissionInfoAdapter
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.widgets.NoShadowButton
import com.obvalia.utils.AndroidPlatformUtil

class PermissionTipDialog(
    val mContext: Activity,
    private val permissionStatus: Int,
    val infos: ObservableArrayList<PermissionInfo>,
    val callback: () -> Unit
) :
    RendaVelDialog(mContext, R.layout.a) {

    /**
     * Passed to PermissionInfoAdapter as its backing list, so refilling it below changes the rows
     * that adapter holds.
     */
    private var lists = ObservableArrayList<PermissionInfo>()
    private val TITLE = "title"

    init {
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.g) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // Uses the tip of the first entry named TITLE, and falls back to getDefaultTip()
                // when there is no such entry or its tip is null.
                view.text =
                    infos.find {
                        it.name == TITLE
                    }?.tip ?: getDefaultTip()
            }
        })

        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<RecyclerView>(R.id.f) {
            override fun onGetView(dialog: RendaVelDialog?, view: RecyclerView) {
                // Rows stack vertically in portrait and run side by side in any other orientation.
                if (mContext.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    view.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
                } else {
                    view.layoutManager =
                        LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
                }
                view.adapter = PermissionInfoAdapter(mContext, lists)
                // Cleared before refilling so a repeated onGetView call does not append duplicate
                // rows; the TITLE entry is left out because it already fills the header.
                lists.clear()
                lists.addAll(infos.filter {
                    it.name != TITLE
                })
            }
        })

        addViewHolder(object :
            RendaVelDialog.Companion.ViewHolder<NoShadowButton>(R.id.a) {
            override fun onGetView(dialog: RendaVelDialog?, view: NoShadowButton) {
                view.visibility =
                    if (permissionStatus == -1) {
                        View.GONE
                    } else View.VISIBLE

                view.setOnClickListener {
                    dialog?.dismiss(true)
                    callback()
                }
            }
        })

        addViewHolder(object :
            RendaVelDialog.Companion.ViewHolder<NoShadowButton>(R.id.b) {
            override fun onGetView(dialog: RendaVelDialog?, view: NoShadowButton) {
                view.visibility =
                    if (permissionStatus == -1) {
                        View.GONE
                    } else View.VISIBLE

                view.text = mContext.resources.getString(R.string.h)
                // Opens settings before dismissing with false, then runs the same callback the
                // other button runs after dismissing with true.
                view.setOnClickListener {
                    jump()
                    dialog?.dismiss(false)
                    callback()
                }
            }
        })
        setCancelAble(true)
    }

    /**
     * Picks one of two string resources depending on whether BaseApp reports a standard release.
     */
    private fun getDefaultTip(): String {
        return mContext.resources.getString(
            if (BaseApp.isStandardRelease()) {
                R.string.a
            } else R.string.b
        )
    }

    private fun jump() {
        try {
            AndroidPlatformUtil.jumpToAppSettings(this.mContext)
        } catch (e: Exception) {
            // fall back to the system app details page
            val intent = Intent()
            // The fallback builds a package URI from this app's package name so that the system
            // details page opens for this app.
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", mContext.packageName, null)
            mContext.startActivity(intent)
        }
    }
}
