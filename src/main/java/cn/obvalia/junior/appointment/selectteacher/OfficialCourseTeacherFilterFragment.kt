/*
 * Renders a full-screen filter panel for official-course teachers and writes the chosen filter
 * back to a SelectTeacherViewModel. On first composition SetComposeContent seeds local states for
 * gender, voice and a nation choice from the view model's teacherFilterData, with "NONE" meaning
 * no nation restriction. The two helper composables draw rounded options and action buttons whose
 * colours switch on an isOn flag. Taps only change local state until Save copies gender, voice and
 * the nation choice into the filter object, hands it to setTeacherFilterData and runs the close
 * action, while Reset only returns the local states to their defaults.
 */
package cn.obvalia.junior.appointment.selectteacher

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.databinding.ViewDataBinding

import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.selectteacher.viewmodel.SelectTeacherViewModel

import com.obvalia.baselogic.base.BaseApp
import com.obvalia.compose.fragment.RendaVelBaseComposeFragment
import com.obvalia.compose.theme.GlobalTheme
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

/**
 * 官方课老师筛选
 */
class OfficialCourseTeacherFilterFragment(val kid: Long) : RendaVelBaseComposeFragment<ViewDataBinding>() {

    /**
     * Built lazily, so the view model is first fetched when SetComposeContent reads it, after the
     * fragment has been attached.
     */
    val mViewModel by lazy {
        // The hosting activity is passed as both owner arguments when there is one, and the
        // fragment itself otherwise.
        RendaVelViewModel.instance(
            BaseApp.getApplication(),
            activity ?: this,
            SelectTeacherViewModel::class.java,
            activity ?: this
        )
    }

    /** Saving closes the filter panel. */
    private val doOnBack: () -> Unit = CloseFilterDialogAction(this)

    /**
     * Draws a 48 dp high pill with a 24 dp corner radius; when isOn is true it uses colours h and
     * b0 for background and text, otherwise G and p.
     */
    @Composable
    fun ConstraintLayoutScope.GetActionButton(
        item: ConstrainedLayoutReference,
        constrainBlock: ConstrainScope.() -> Unit,
        isOn: Boolean,
        text: String,
        click: () -> Unit
    ) {
        // The interaction source is remembered so every recomposition reuses the same one, and the
        // null indication means no press effect is drawn.
        Box(modifier = Modifier.constrainAs(item, constrainBlock).height(48.dp).width(158.dp).clickable(remember {
            MutableInteractionSource()
        }, null) {
            click.invoke()
        }.background(
            color = Color(
                ResourcesUtils.getColor(
                    context, if (isOn) {
                        R.color.h
                    } else {
                        R.color.G
                    }
                )
            ), shape = RoundedCornerShape(
                topStart = 24.dp,
                topEnd = 24.dp,
                bottomStart = 24.dp,
                bottomEnd = 24.dp
            )
        ), contentAlignment = Alignment.Center) {
            Text(
                text = text,
                modifier = Modifier.wrapContentSize(),
                color = Color(
                    ResourcesUtils.getColor(
                        context, if (isOn) {
                            R.color.b0
                        } else {
                            R.color.p
                        }
                    )
                ), fontSize = 16.sp
            )
        }
    }

    /**
     * Draws a 44 dp high option with a 12 dp corner radius, using colours z and h when isOn is
     * true and G and l otherwise.
     */
    @Composable
    fun ConstraintLayoutScope.GetFilterItem(
        item: ConstrainedLayoutReference,
        constrainBlock: ConstrainScope.() -> Unit,
        isOn: Boolean,
        text: String,
        click: () -> Unit
    ) {
        // As in GetActionButton, the tap runs click with no visible press feedback.
        Box(modifier = Modifier.constrainAs(item, constrainBlock).height(44.dp).width(158.dp).clickable(remember {
            MutableInteractionSource()
        }, null) {
            click.invoke()
        }.background(
            color = Color(
                ResourcesUtils.getColor(
                    context, if (isOn) {
                        R.color.z
                    } else {
                        R.color.G
                    }
                )
            ), shape = RoundedCornerShape(
                topStart = 12.dp,
                topEnd = 12.dp,
                bottomStart = 12.dp,
                bottomEnd = 12.dp
            )
        ), contentAlignment = Alignment.Center) {
            Text(
                text = text,
                modifier = Modifier.wrapContentSize(),
                color = Color(
                    ResourcesUtils.getColor(
                        context, if (isOn) {
                            R.color.h
                        } else {
                            R.color.l
                        }
                    )
                ), fontSize = 14.sp
            )
        }
    }

    /**
     * All edits stay in the remembered states below; the view model is only written when Save is
     * tapped.
     */
    @Composable
    override fun SetComposeContent() {
        // A null filter object or null gender falls back to 0, the same value Reset restores; the
        // remember block runs only on first composition.
        val genderFilter = remember { mutableStateOf(mViewModel.teacherFilterData.value?.gender ?: 0) }
        val voiceFilter = remember { mutableStateOf(mViewModel.teacherFilterData.value?.voice ?: 0) }
        // A null filter object or null list gives an empty list here, which makes the nation
        // choice below start as "NONE".
        val countries = mViewModel.teacherFilterData.value?.countries ?: ArrayList()
        // Example: if countries holds two entries A and B, nationFilter starts as A and the 国籍
        // option shows as on; if countries is empty it starts as "NONE" and 全部老师 shows as on.
        val nationFilter = remember {
            mutableStateOf(
                if (countries.isEmpty()) {
                    "NONE"
                } else {
                    // The !! requires a non-null first element, otherwise it throws a
                    // NullPointerException.
                    countries[0]!!
                }
            )
        }
        GlobalTheme {
            // The full-screen background takes taps through a no-op clickable, so presses outside
            // the panel do nothing.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = Color(ResourcesUtils.getColor(context, R.color.c)))
                    .clickable(remember {
                        MutableInteractionSource()
                    }, null) {

                    },
                contentAlignment = Alignment.TopStart
            ) {
                // The white panel ends in 20 dp rounded bottom corners, and its own no-op
                // clickable keeps taps on empty panel space from reaching the backdrop.
                ConstraintLayout(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .background(
                            color = Color.White, shape = RoundedCornerShape(
                                topStart = 0.dp,
                                topEnd = 0.dp,
                                bottomEnd = 20.dp,
                                bottomStart = 20.dp
                            )
                        )
                        .clickable(remember {
                            MutableInteractionSource()
                        }, null) {

                        }
                ) {

                    // 筛选
                    val (
                        department,
                        resetFilter, nowProduce,
                        caption, saveFilter,
                    ) = createRefs()

                    // This row sits 24 dp below the panel top with 24 dp side margins and holds
                    // the 国籍 and 主教 options.
                    Row(modifier = Modifier.constrainAs(department) {
                        top.linkTo(parent.top, margin = 24.dp)
                        start.linkTo(parent.start, margin = 24.dp)
                        end.linkTo(parent.end, margin = 24.dp)
                    }.height(44.dp).fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // selectG is local to this row and is never written back by Save. The
                        // "主教" item only sets it to true, so once tapped it stays on for this
                        // composition.
                        val selectG = remember { mutableStateOf(false) }
                        // This is read again on every recomposition rather than taken from the
                        // remembered list above, so the 国籍 option follows the view model's current
                        // first country.
                        val firstCountry = mViewModel.teacherFilterData.value?.countries?.firstOrNull()
                        // With no first country the 国籍 option is not drawn, and the row begins
                        // with the spacer.
                        if (firstCountry != null) {
                            this@ConstraintLayout.GetFilterItem(
                                item = this@ConstraintLayout.createRef(),
                                constrainBlock = {
                                    width = Dimension.fillToConstraints
                                },
                                isOn = nationFilter.value == firstCountry,
                                text = "国籍",
                                click = { nationFilter.value = firstCountry }
                            )
                        }
                        Spacer(modifier = Modifier.width(8.dp))
                        this@ConstraintLayout.GetFilterItem(
                            item = this@ConstraintLayout.createRef(),
                            constrainBlock = {
                                width = Dimension.fillToConstraints
                            },
                            isOn = selectG.value,
                            text = "主教", click = { selectG.value = true; }
                        )
                    }

                    // Selecting 全部老师 sets the "NONE" value, which also turns off the 国籍 option
                    // because the two compare nationFilter against different values.
                    GetFilterItem(
                        item = createRef(),
                        constrainBlock = {
                            top.linkTo(department.bottom, margin = 16.dp)
                            start.linkTo(parent.start, margin = 16.dp)
                            end.linkTo(parent.end, margin = 16.dp)
                            width = Dimension.fillToConstraints
                        },
                        isOn = nationFilter.value == "NONE",
                        text = "全部老师",
                        click = { nationFilter.value = "NONE" }
                    )

                    Text(
                        text = "教授看板",
                        modifier = Modifier
                            .wrapContentSize()
                            .constrainAs(caption) {
                                start.linkTo(parent.start, margin = 24.dp)
                                // The 全部老师 option starts 16 dp below the department row and is 44
                                // dp tall, so this 64 dp margin puts the caption 4 dp below that
                                // option (16 + 44 = 60).
                                top.linkTo(department.bottom, margin = 64.dp)
                            }, color = Color(
                            ResourcesUtils.getColor(context, R.color.p)
                        ), fontSize = 14.sp
                    )

                    // This row is positioned below the "教授看板" caption, so it follows the
                    // rows above.
                    Row(modifier = Modifier.constrainAs(nowProduce) {
                        top.linkTo(caption.bottom, margin = 16.dp)
                        start.linkTo(parent.start, margin = 24.dp)
                        end.linkTo(parent.end, margin = 24.dp)
                        width = Dimension.fillToConstraints
                    }.height(44.dp), verticalAlignment = Alignment.CenterVertically) {
                        // This choice starts as false, so 全非整数课节 shows as on at first. It is
                        // neither reset nor saved by the buttons below.
                        val selectAllPlan = remember { mutableStateOf(false) }
                        this@ConstraintLayout.GetFilterItem(
                            item = this@ConstraintLayout.createRef(),
                            constrainBlock = {
                                width = Dimension.fillToConstraints
                            },
                            isOn = selectAllPlan.value,
                            text = "全课节",
                            click = { selectAllPlan.value = true }
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        this@ConstraintLayout.GetFilterItem(
                            item = this@ConstraintLayout.createRef(),
                            constrainBlock = {
                                width = Dimension.fillToConstraints
                            },
                            isOn = !selectAllPlan.value,
                            text = "全非整数课节",
                            click = { selectAllPlan.value = false }
                        )
                    }

                    // Reset sets gender and voice to 0 and the nation choice to "NONE", and writes
                    // each state only when it differs. It leaves selectG and selectAllPlan as they
                    // are and does not touch the view model or close the panel. Its end is linked
                    // to Save's start with an 8 dp gap, so the two buttons share the width between
                    // the 24 dp margins.
                    GetActionButton(
                        item = resetFilter,
                        constrainBlock = {
                            top.linkTo(nowProduce.bottom, margin = 64.dp)
                            start.linkTo(parent.start, margin = 24.dp)
                            end.linkTo(saveFilter.start, margin = 8.dp)
                            width = Dimension.fillToConstraints
                        },
                        isOn = false,
                        text = "重置筛选",
                        click = {
                            if (genderFilter.value != 0) genderFilter.value = 0
                            if (voiceFilter.value != 0) voiceFilter.value = 0
                            if (nationFilter.value != "NONE") {
                                nationFilter.value = "NONE"
                            }
                        }
                    )
                    // This button is positioned beside Reset, vertically centred on it.
                    GetActionButton(
                        item = saveFilter,
                        constrainBlock = {
                            top.linkTo(resetFilter.top, margin = 0.dp)
                            start.linkTo(resetFilter.end, margin = 0.dp)
                            linkTo(resetFilter.top, resetFilter.bottom)
                            end.linkTo(parent.end, margin = 24.dp)
                            width = Dimension.fillToConstraints
                        },
                        isOn = true,
                        text = "保存",
                        click = {
                            mViewModel.setTeacherFilterData(mViewModel.teacherFilterData.value?.apply {
                                // apply changes the existing filter object in place and passes
                                // that same object to setTeacherFilterData; if teacherFilterData
                                // holds null, the block is skipped and null is passed.
                                this.gender = genderFilter.value
                                this.voice = voiceFilter.value
                                // Clearing first means the saved list holds at most one entry. For
                                // example, countries [A, B] with nation choice A becomes [A], and
                                // with "NONE" it becomes empty.
                                this.countries?.clear()
                                if (nationFilter.value != "NONE") this.countries?.add(nationFilter.value)
                            })
                            doOnBack.invoke()
                        }
                    )
                }
            }
        }
    }
}
