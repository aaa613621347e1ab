/*
 * Shows one group announcement in a Compose fragment reached through an ARouter route. The page
 * has a navigation bar, a divider and a content area with the author's avatar, name, a formatted
 * time and the scrollable announcement text. The two fields are marked for ARouter injection from
 * the route arguments, and the content area draws nothing unless both are set. initData reports
 * whether both are present, and loadData is empty, so everything shown comes from those fields.
 * When checkGroupManager() allows it, the bar shows an edit action that opens the
 * create-announcement route with the current text as a draft.
 */
package com.rendavel.chat.groupannouncement

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.databinding.ViewDataBinding
import coil.compose.rememberAsyncImagePainter
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.chat.R
import com.rendavel.chat.groupannouncement.model.GroupAnnouncement
import com.rendavel.chat.groupannouncement.model.GroupAnnouncementUser
import com.rendavel.chat.groupannouncement.util.checkGroupManager
import com.rendavel.chat.groupannouncement.util.formatUpdateTime
import com.obvalia.baselogic.fragment.FragmentTransactorOwner
import com.obvalia.compose.fragment.RendaVelBaseComposeFragment
import com.obvalia.compose.theme.GlobalTheme
import com.obvalia.compose.widget.NavigationBar
import kotlin.jvm.JvmField

/**
 * Other code opens this screen by this exact path string, so changing it breaks every caller that
 * builds this route.
 */
@Route(path = "/message/fragment/group/announcement/detail")
class GroupAnnouncementDetailFragment : RendaVelBaseComposeFragment<ViewDataBinding>() {

    @Autowired(name = "announcement")
    @JvmField
    var announcement: GroupAnnouncement? = null

    /**
     * Filled from the "user" route argument and supplies the avatar and name in the header.
     */
    @Autowired(name = "user")
    @JvmField
    var user: GroupAnnouncementUser? = null

    @Composable
    override fun SetComposeContent() {
        GlobalTheme {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.k)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The endContent slot is empty unless checkGroupManager() returns true, so only
                // then can the edit action be reached.
                NavigationBar(
                    title = stringResource(R.string.O),
                    showBack = true,
                    backgroundColor = Color.White,
                    endContent = {
                        if (checkGroupManager()) {
                            // Padding comes before clickable in the chain, so the padding lies
                            // outside the touch area and only the icon and label respond to taps.
                            Row(
                                modifier = Modifier
                                    .padding(
                                        horizontal = dimensionResource(R.dimen.d)
                                    )
                                    .clickable { handleEditClick() },
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.i),
                                    contentDescription = "Edit",
                                    modifier = Modifier
                                        .size(dimensionResource(R.dimen.b))
                                )
                                Spacer(modifier = Modifier.width(dimensionResource(R.dimen.o)))
                                Text(
                                    text = stringResource(R.string.E),
                                    color = Color(0xff555555),
                                    fontSize = 14.sp
                                )
                            }
                        }
                    },
                    onBackClick = {
                        val currentActivity = activity
                        if (currentActivity is FragmentTransactorOwner) {
                            // If the activity is a FragmentTransactorOwner but its
                            // fragmentTransactor is null, the safe call does nothing and the
                            // activity is not finished.
                            currentActivity.fragmentTransactor?.transactBack()
                        } else {
                            // When the fragment is detached, activity is null and the back tap has
                            // no effect.
                            currentActivity?.finish()
                        }
                    }
                )
                Divider(
                    thickness = dimensionResource(R.dimen.s),
                    color = colorResource(R.color.i)
                )
                // weight(1f) gives the content the height left below the bar and divider, which
                // bounds the height the inner weighted text needs in order to scroll.
                AnnouncementContent(modifier = Modifier.weight(1f))
            }
        }
    }

    @Composable
    private fun AnnouncementContent(modifier: Modifier = Modifier) {
        // Either early return leaves the weighted area blank, which matches initData returning
        // false.
        val announcement = this.announcement ?: return
        val user = this.user ?: return
        // Remembered so the text's scroll offset survives recomposition.
        val scrollState = rememberScrollState()
        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(dimensionResource(R.dimen.d)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Coil loads user.avatar asynchronously and shows the placeholder drawable until
                // it arrives, cropped into a 40dp circle over a grey background.
                Image(
                    painter = rememberAsyncImagePainter(
                        model = user.avatar,
                        placeholder = painterResource(R.drawable.o)
                    ),
                    contentDescription = "User Avatar",
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(Color(0xffd9d9d9)),
                    contentScale = ContentScale.Crop
                )
                Spacer(modifier = Modifier.width(10.dp))
                // Takes whatever row width is left after the 40dp avatar and the 10dp spacer, so a
                // long name wraps inside that space instead of pushing the row wider.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = user.name,
                        color = Color(0xff333333),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // The raw ut value of the announcement is turned into display text by
                    // formatUpdateTime.
                    Text(
                        text = formatUpdateTime(announcement.ut),
                        color = Color(0xff999999),
                        fontSize = 13.sp
                    )
                }
            }
            Divider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 15.dp),
                thickness = 0.5.dp,
                color = Color(0xfff0f0f0)
            )
            // weight(1f) fills the height left after the header and divider, and verticalScroll
            // lets text longer than that scroll within it.
            Text(
                text = announcement.content,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(scrollState),
                color = Color(0xFF555555),
                fontSize = 16.sp,
                lineHeight = 26.sp
            )
        }
    }

    /**
     * Navigates to the create-announcement route so a manager can edit the text shown here.
     */
    private fun handleEditClick() {
        // Despite its name, dialogId holds the whole announcement; if none was injected, the tap
        // does nothing.
        val dialogId = announcement ?: return
        // The announcement's dialogid is passed as the Long "dialogId" and its content as the
        // "draftContent" string.
        ARouter.getInstance()
            .build("/message/activity/group/announcement/create")
            .withLong("dialogId", dialogId.dialogid)
            .withString("draftContent", dialogId.content)
            .navigation()
    }

    /**
     * Returns true only when both injected fields are non-null.
     */
    override fun initData(): Boolean {
        return announcement != null && user != null
    }

    /**
     * Nothing is fetched here, because the screen shows only the injected announcement and user.
     */
    override fun loadData() {}

}
