/*
 * A Compose screen for writing and publishing a group announcement. Routing injects dialogId and
 * draftContent, initData accepts the page only when dialogId is positive, and loadData passes both
 * values to the view model. The view model holds the content, isContentValid and isSubmitting
 * state flows, and the input field and publish button collect them so the UI redraws from them.
 * Publishing always asks for confirmation first. Going back asks only when non-blank text is
 * present. A successful publish or a confirmed exit ends in finishPage.
 */
package com.rendavel.chat.groupannouncement

import android.app.Activity
import android.app.Application

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.databinding.ViewDataBinding

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.chat.groupannouncement.viewmodel.GroupAnnouncementCreateViewModel
import com.obvalia.baselogic.fragment.FragmentTransactorOwner
import com.obvalia.compose.fragment.RendaVelBaseComposeFragment
import com.obvalia.compose.theme.GlobalTheme
import com.obvalia.compose.widget.NavigationBar
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.dialog.SDAlertDlg

/**
 * 群公告发布页面
 */
@Route(path = "/message/fragment/group/announcement/create")
class GroupAnnouncementCreateFragment : RendaVelBaseComposeFragment<ViewDataBinding>() {

    /**
     * Stays 0 when the route does not supply it, and initData rejects that value.
     */
    @JvmField
    @Autowired(name = "dialogId")
    var dialogId: Long = 0L

    /**
     * Nullable; passed unchanged to the view model, which decides how to seed the text from it.
     */
    @JvmField
    @Autowired(name = "draftContent")
    var draftContent: String? = null

    /**
     * Lazy, so the view model is built on first use. The activity!! call throws if that first use
     * happens while the fragment is detached.
     */
    private val viewModel: GroupAnnouncementCreateViewModel by lazy {
        RendaVelViewModel.instance(
            ContextUtil.getContext() as Application,
            this.activity!!,
            GroupAnnouncementCreateViewModel::class.java,
            this.activity
        )
    }

    override fun initData(): Boolean {
        // 要求 dialogId 有效
        return dialogId > 0
    }

    /**
     * Runs only after initData has accepted a positive dialogId, so the view model always receives
     * a usable id here.
     */
    override fun loadData() {
        viewModel.initData(dialogId, draftContent)
    }

    @Composable
    override fun SetComposeContent() {
        GlobalTheme {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(com.rendavel.chat.R.color.k))
            ) {
                NavigationBar(
                    title = stringResource(com.rendavel.chat.R.string.z),
                    immersion = true,
                    showBack = true,
                    backgroundColor = Color.White,
                    onBackClick = {
                        handleBackClick()
                    },
                    endContent = {
                        PublishButton()
                    }
                )
                AnnouncementInputField()
            }
        }
    }

    @Composable
    fun PublishButton() {
        // Both flows are collected as Compose state, so the button redraws whenever the view model
        // changes either flag.
        val isSubmitting by viewModel.isSubmitting.collectAsState()
        val isContentValid by viewModel.isContentValid.collectAsState()
        // A single condition drives the background, the click enablement and the text colour. With
        // valid content and isSubmitting true, the button is disabled, which blocks a second
        // publish while one is running.
        Box(
            modifier = Modifier
                .padding(end = 15.dp)
                .background(
                    if (isContentValid && !isSubmitting) colorResource(com.rendavel.chat.R.color.p)
                    else colorResource(com.rendavel.chat.R.color.i),
                    shape = RoundedCornerShape(6.dp)
                )
                .clickable(enabled = isContentValid && !isSubmitting) {
                    handlePublishClick()
                }
                .padding(horizontal = 13.dp, vertical = 8.dp)
        ) {
            // The label swaps to a different string while a submission is in flight.
            Text(
                text = if (isSubmitting) stringResource(com.rendavel.chat.R.string.N)
                else stringResource(com.rendavel.chat.R.string.K),
                fontSize = 14.sp,
                color = if (isContentValid && !isSubmitting) colorResource(com.rendavel.chat.R.color.w)
                else colorResource(com.rendavel.chat.R.color.g)
            )
        }
    }

    @Composable
    private fun AnnouncementInputField() {
        val content by viewModel.content.collectAsState()
        // The field shows the flow's value, so typed text appears only after updateContent emits
        // it back through content.
        TextField(
            value = content,
            onValueChange = { viewModel.updateContent(it) },
            placeholder = { Text("") },
            colors = TextFieldDefaults.textFieldColors(
                backgroundColor = Color.Transparent,
                cursorColor = Color(0xFFFF6600),
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            ),
            modifier = Modifier
                .fillMaxSize()
                .padding(15.dp),
            textStyle = TextStyle(
                fontSize = 16.sp,
                color = Color(0xFF555555),
                lineHeight = 26.sp
            )
        )
    }

    private fun handleBackClick() {
        // Trimming makes whitespace-only input count as empty. Text like "   " therefore exits
        // without a prompt.
        val content = viewModel.content.value.trim()
        if (content.isNotEmpty()) {
            // Without a context, no dialog is shown and the page stays open. The cast assumes the
            // context is an Activity.
            if (this.context != null) {
                SDAlertDlg.show(
                    this.getString(com.rendavel.chat.R.string.G),
                    this.context as Activity
                ) { isOK ->
                    if (isOK) {
                        // Cancelling the dialog keeps the page and the typed text.
                        finishPage()
                    }
                }
                    .setConfirmText(this.getString(com.rendavel.chat.R.string.F))
                    .setCancelText(this.getString(com.rendavel.chat.R.string.x))
            }
        } else {
            finishPage()
        }
    }

    /**
     * Submission happens only through the dialog's OK callback, never directly from the button
     * click.
     */
    private fun handlePublishClick() {
        if (this.context != null) {
            SDAlertDlg.show(
                this.getString(com.rendavel.chat.R.string.L),
                this.context as Activity
            ) { isOK ->
                if (isOK) {
                    submitAnnouncement()
                }
            }
                .setConfirmText(this.getString(com.rendavel.chat.R.string.K))
                .setCancelText(this.getString(com.rendavel.chat.R.string.x))
        }
    }

    private fun submitAnnouncement() {
        // On error, the page shows the message and stays open, so the user can publish again.
        viewModel.submitAnnouncement(
            onSuccess = {
                RendavelToastUtils.showLENGTH_SHORT(getString(com.rendavel.chat.R.string.M))
                finishPage()
            },
            onError = { msg ->
                RendavelToastUtils.showLENGTH_SHORT(msg)
            }
        )
    }

    private fun finishPage() {
        val activity = this.activity
        // The page is popped through the host's fragment transactor when one exists. Otherwise, it
        // falls back to finishing the whole activity.
        if (activity is FragmentTransactorOwner) {
            val transactor = (activity as FragmentTransactorOwner).getFragmentTransactor()
            if (transactor != null) {
                transactor.transactBack()
                return
            }
            activity.finish()
        } else {
            activity?.finish()
        }
    }
}
