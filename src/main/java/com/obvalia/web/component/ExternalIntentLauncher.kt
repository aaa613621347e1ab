/*
 * Opens URLs in other apps by building an Intent, either from a plain view URL or from an intent:
 * URI, and passing it through an ExternalIntentGate. Both entry points share one gate setup. It
 * clears the explicit component and selector. It adds NEW_TASK when no owner Activity is found.
 * The package manager must report at least one matching activity, and then the context starts it.
 */
package com.obvalia.web.component

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import cn.cydevex.util.ContextUtil

internal class ExternalIntentLauncher(private val context: Context) {
    fun openViewUrl(url: String?): Boolean =
        createGate { rawUrl ->
            Intent(Intent.ACTION_VIEW, Uri.parse(rawUrl)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addCategory(Intent.CATEGORY_DEFAULT)
            }
        }.launch(url)

    fun openIntentUrl(url: String?): Boolean =
        createGate { rawUrl ->
            Intent.parseUri(rawUrl, Intent.URI_INTENT_SCHEME).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
            }
        }.launch(url)

    private fun createGate(parser: (String) -> Intent): ExternalIntentGate<Intent> =
        ExternalIntentGate<Intent>(
            ownerUsable = ::isOwnerUsable,
            parser = parser,
            sanitizer = { intent ->
                // Drop explicit targets so the intent is only resolved through its filters.
                intent.component = null
                intent.selector = null
                if (ownerActivity() == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent
            },
            canLaunch = ::canLaunch,
            launcher = context::startActivity,
        )

    @SuppressLint("QueryPermissionsNeeded")
    private fun canLaunch(intent: Intent): Boolean =
        context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()

    private fun isOwnerUsable(): Boolean {
        // With no Activity behind the context there is no lifecycle to check, so the owner counts
        // as usable.
        val activity = ownerActivity() ?: return true
        return !activity.isFinishing && !activity.isDestroyed
    }

    private fun ownerActivity(): Activity? = ContextUtil.getActivity(context)
}
