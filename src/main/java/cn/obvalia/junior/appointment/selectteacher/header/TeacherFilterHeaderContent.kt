/*
 * Builds the Compose header for picking an appointment slot: a horizontal date strip, a grid of
 * time slots, optional filter rows, an expand/collapse toggle, and reset and query buttons. Date,
 * time and selection values come from LiveData on the view, and the teacher count comes from the
 * view model. Filter choices live in remembered Compose state inside Content and reach the view
 * model only through the two buttons. Query packs the selected date, time and filter indices into
 * a Triple for viewModel.setFilterTriple, while reset restores defaults and sends Triple(0, 0L,
 * null).
 */
package cn.obvalia.junior.appointment.selectteacher.header

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.selectteacher.header.views.GetFixAppointmentSetter
import cn.obvalia.junior.appointment.selectteacher.header.views.GetTeacherFilter
import cn.obvalia.junior.appointment.selectteacher.model.TeacherFilterData
import cn.obvalia.junior.appointment.selectteacher.viewmodel.SelectTeacherViewModel
import com.obvalia.baselogic.arse.InterStudentHelper
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.talk.baseservice.course.KidDefinition
import kotlin.Triple

/**
 * Holds what Content reads and writes: view supplies the date and time LiveData and the slot
 * check, viewModel receives the filter Triple, context resolves resources and must be an Activity
 * for the reset dialog, and courseId decides which filter rows appear.
 */
class TeacherFilterHeaderContent(
    private val view: TeacherFilterHeaderView,
    private val viewModel: SelectTeacherViewModel,
    private val context: Context,
    private val courseId: Long
) {

    /**
     * All UI choices (filter indices, fix-appointment choice, expanded flag) are kept with
     * remember, so they last only as long as this composition and start at their defaults when it
     * is created again.
     */
    @Composable
    fun Content() {
        //日期选择列表
        val timeList = view.timeList2.observeAsState()
        // dateList and selectedDate feed the date strip; selectedDate's dateMills also keys the
        // grid scroll effect and forms part of the query timestamp.
        val dateList = view.dateList2.observeAsState()
        val selectedDate = view.selectedDate2.observeAsState()
        // selectedTime is read both by the slot grid and, as a raw value, by the query button.
        val selectedTime = view.selectedTime2.observeAsState()
        //老师列表数量
        val teacherListSize = viewModel.teacherListSize.observeAsState()

        // rollBack drives the expanded layout: when true the grid uses the h height, and the
        // fix-appointment setter and filter rows are shown; when false the grid uses H and those
        // rows are hidden.
        val rollBack = remember { mutableStateOf(false) }
        // Re-runs each time the teacher count changes. Only a count below 4 (for example 3) sets
        // rollBack to true. A null count, or 4 and above, leaves it as it is, so this effect never
        // collapses the header.
        LaunchedEffect(teacherListSize.value) {
            val size = teacherListSize.value
            if (size != null && size < 4) {
                rollBack.value = true
            }
        }

        // filterIndex1, filterIndex2 and filterIndex3 hold the chosen option of each filter row,
        // with 0 as the default that reset restores; filterIndex2 becomes TeacherFilterData's
        // first argument and filterIndex1 its second.
        val filterIndex1 = remember {
            mutableStateOf(0)
        }

        val filterIndex2 = remember {
            mutableStateOf(0)
        }

        //3 countryCode
        val filterIndex3 = remember {
            mutableStateOf(0)
        }

        // Choice made in GetFixAppointmentSetter; it is passed to view.checkTimeAndType and sent
        // as the first element of the filter Triple.
        val fixAppointmentSelected = remember {
            mutableStateOf(0)
        }

        // Shared with the scroll effect below so scrollTimeGrid can move the grid from code.
        val gridState = rememberLazyGridState()

        // Re-runs whenever the selected date or the time list changes and scrolls the grid to the
        // first peak-hour slot, else the first slot. A null list does not scroll.
        LaunchedEffect(key1 = selectedDate.value?.dateMills, key2 = timeList.value) {
            scrollTimeGrid(timeList, gridState)
        }

        // The hosting Android view is used both for the nested scroll connection and to reach its
        // parent during grid gestures.
        val androidView = LocalView.current

        // Keyed on the hosting Android view, so the connection is rebuilt only when that view
        // changes.
        val gridNestedScrollConnection =
            remember(androidView) { GridNestedScrollConnection(androidView) }

        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(id = R.dimen.p))
            )

            //顶部日期选择
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(
                    dimensionResource(id = R.dimen.m)
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = dimensionResource(id = R.dimen.i))
            ) {
                // A null date list renders no items. Each index is drawn by TeacherDateItem, which
                // receives the whole list and the selected-date state rather than a single item.
                items(dateList.value?.size ?: 0) {
                    TeacherDateItem(it, context, dateList, selectedDate, view)
                }
            }

            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(id = R.dimen.p))
            )

            //时间选择 进行网格排列 横屏4列 竖屏3列
            LazyVerticalGrid(
                columns = GridCells.Fixed(
                    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                        4
                    else
                        3
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = dimensionResource(id = R.dimen.i))
                    .height(if (rollBack.value) dimensionResource(id = R.dimen.h) else dimensionResource(id = R.dimen.H))
                    .nestedScroll(gridNestedScrollConnection)
                    .pointerInput(Unit) {
                        // Runs for every gesture on the grid. Each pointer event in the Main pass
                        // is consumed, and the parent of the hosting view is asked not to
                        // intercept touches; this repeats until no pointer is pressed, so the
                        // outer Android container does not take over drags that start on the grid.
                        awaitEachGesture {
                            do {
                                val event = awaitPointerEvent(PointerEventPass.Main)
                                event.changes.forEach(PointerInputChange::consume)

                                androidView.parent?.requestDisallowInterceptTouchEvent(true)
                            } while (event.changes.any { it.pressed })
                        }
                    },
                verticalArrangement = Arrangement.spacedBy(
                    dimensionResource(id = R.dimen.f)
                ),
                horizontalArrangement = Arrangement.spacedBy(
                    dimensionResource(id = R.dimen.f)
                ),
                state = gridState
            ) {
                // TimeSlotItemContent returns a function that is invoked with the grid item scope
                // and the slot index; a null time list gives an empty grid.
                items(timeList.value?.size ?: 0) {
                    TimeSlotItemContent(timeList, selectedTime, view)(this, it)
                }
            }

            // The fix-appointment setter appears only in the expanded layout, above the filter
            // rows.
            if (rollBack.value) {
                Spacer(
                    modifier = Modifier.height(dimensionResource(id = R.dimen.i))
                )
                // The setter reads the current state and writes the new choice back through the
                // callback.
                GetFixAppointmentSetter(fixAppointmentSelected) {
                    fixAppointmentSelected.value = it
                }
            }
            //收回时候显示
            if (rollBack.value) {
                Column(
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(
                        modifier = Modifier.height(dimensionResource(id = R.dimen.i))
                    )
                    // Shown for every course type whenever the header is expanded; its choice
                    // lands in filterIndex1.
                    GetTeacherFilter(
                        stringResource(id = R.string.Y0),
                        FilterStruct(
                            stringResource(id = R.string.g0),
                            stringResource(id = R.string.f0)
                        ),
                        filterIndex1
                    ) {
                        filterIndex1.value = it
                    }


                    // Only course type 1 shows the extra rows: the filterIndex3 row, skipped when
                    // InterStudentHelper reports an inter student, and the filterIndex2 row. For
                    // other types these indices stay hidden, but query still sends their current
                    // values.
                    if (KidDefinition.getCourseType(courseId) == 1) {
                        if (!InterStudentHelper.isInterStudent()) {
                            Spacer(
                                modifier = Modifier.height(dimensionResource(id = R.dimen.i))
                            )

                            GetTeacherFilter(
                                stringResource(id = R.string.Z0),
                                FilterStruct(
                                    stringResource(id = R.string.e1),
                                    stringResource(id = R.string.f1)
                                ),
                                filterIndex3
                            ) {
                                filterIndex3.value = it
                            }
                        }

                        Spacer(
                            modifier = Modifier.height(dimensionResource(id = R.dimen.i))
                        )

                        GetTeacherFilter(
                            stringResource(id = R.string.b1),
                            FilterStruct(
                                stringResource(id = R.string.i1),
                                stringResource(id = R.string.h1)
                            ),
                            filterIndex2
                        ) {
                            filterIndex2.value = it
                        }
                    }
                }
            }


            //展开与收起
            Row(
                modifier = Modifier
                    .wrapContentSize()
                    .clickable(
                        interactionSource = remember {
                            MutableInteractionSource()
                        },
                        indication = null
                    ) {
                        // A tap flips rollBack both ways, independent of the teacher-count effect;
                        // indication = null removes the ripple.
                        rollBack.value = !rollBack.value
                    }
                    .padding(vertical = dimensionResource(id = R.dimen.i)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon and the label both follow rollBack, so they always match the current
                // expanded state.
                Image(
                    painter = painterResource(
                        id = if (rollBack.value) R.drawable.m0 else R.drawable.l0
                    ),
                    contentDescription = "箭头"
                )

                Spacer(
                    modifier = Modifier.width(dimensionResource(id = R.dimen.N))
                )

                Text(
                    text =
                    if (rollBack.value)
                        stringResource(id = R.string.E1)
                    else
                        stringResource(id = R.string.F1),
                    style = TextStyle(
                        color = Color(0xFFA9ACB2),
                        fontSize = (12).sp,
                        fontWeight = FontWeight(400),

                        lineHeight = (18).sp,
                    )
                )
            }

            //重置与查询
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = dimensionResource(id = R.dimen.i)),
                verticalAlignment = Alignment.Top
            ) {
                //重置

                Box(
                    modifier = Modifier
                        .height(dimensionResource(id = R.dimen.J))
                        .width(dimensionResource(id = R.dimen.l))
                        .clickable(
                            interactionSource = remember {
                                MutableInteractionSource()
                            },
                            indication = null
                        ) {
                            // context is cast to Activity to build the dialog, so this class must
                            // be given an Activity context. Nothing is reset unless the confirm
                            // button is chosen.
                            SimpleAlert.Builder(context as Activity)
                                .setMessage(context.getString(R.string.H1))
                                .setCancelText(context.getString(R.string.I))
                                .setConfirmText(context.getString(R.string.a1))
                                .setOnSimpleAlert {
                                    if (it == SimpleAlert.SimpleAlertStatus.kConfirm) {
                                        // Picks the first date marked selectAble. If the list is
                                        // null or no date is selectable, let still runs and posts
                                        // null. postValue applies later on the main thread, so the
                                        // new date arrives after this handler returns and then
                                        // re-keys the grid scroll effect.
                                        view.dateList2.value?.firstOrNull { item ->
                                            item.selectAble
                                        }.let {
                                            view.selectedDate2.postValue(it)
                                        }
                                        // Every local choice returns to 0 and the header
                                        // collapses, matching the state of a fresh composition.
                                        fixAppointmentSelected.value = 0

                                        filterIndex1.value = 0

                                        filterIndex2.value = 0

                                        filterIndex3.value = 0

                                        rollBack.value = false

                                        // Sends the default Triple: type 0, timestamp 0L and no
                                        // TeacherFilterData.
                                        viewModel.setFilterTriple(Triple(0, 0L, null))
                                    }
                                }.show()
                        }
                        .background(
                            colorResource(id = R.color.b0),
                            shape = RoundedCornerShape(dimensionResource(id = R.dimen.r))
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The reset button label uses the same string, a1, as the dialog's confirm
                    // text.
                    Text(
                        text = stringResource(id = R.string.a1),
                        modifier = Modifier.wrapContentSize(),
                        style = TextStyle(
                            color = colorResource(id = R.color.l),
                            fontSize = (16).sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = (20).sp
                        )
                    )
                }
                Spacer(
                    modifier = Modifier.width(dimensionResource(id = R.dimen.i))
                )

                //查询
                Box(
                    modifier = Modifier
                        .height(dimensionResource(id = R.dimen.J))
                        .width(dimensionResource(id = R.dimen.l))
                        .clickable(
                            interactionSource = remember {
                                MutableInteractionSource()
                            },
                            indication = null
                        ) {
                            // Sends a query only if view.checkTimeAndType accepts the time (a
                            // missing time is passed as -1L) and the fix-appointment choice. The
                            // date's dateMills is added to the selected time and the sum is
                            // divided by 1000. For example, 86_400_000 plus 36_000_000 gives
                            // 122_400_000, which is sent as 122_400. Both values are read with !!,
                            // so they must be set once the check passes. filterIndex3 set to 1
                            // puts "CN" in the first list only, 2 puts it in the second list only,
                            // and 0 leaves both lists empty.
                            if (view.checkTimeAndType(
                                    view.selectedTime2.value ?: -1L,
                                    fixAppointmentSelected.value
                                )
                            ) {
                                //触发检索
                                viewModel.setFilterTriple(
                                    Triple(
                                        fixAppointmentSelected.value,
                                        (view.selectedDate2.value!!.dateMills + view.selectedTime2.value!!) / 1000,
                                        TeacherFilterData(
                                            filterIndex2.value,
                                            filterIndex1.value,
                                            if (filterIndex3.value == 1) arrayListOf("CN") else arrayListOf(),
                                            if (filterIndex3.value == 2) arrayListOf("CN") else arrayListOf()
                                        )
                                    )
                                )
                            }
                        }
                        .background(
                            Color(0xFFEAFAFE),
                            shape = RoundedCornerShape(dimensionResource(id = R.dimen.r))
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(id = R.string.X0),
                        modifier = Modifier.wrapContentSize(),
                        style = TextStyle(
                            color = colorResource(id = R.color.h),
                            fontSize = (16).sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = (20).sp
                        )
                    )
                }
            }

            // Bottom spacing matches the top spacer, so the header is padded evenly.
            Spacer(
                modifier = Modifier.height(dimensionResource(id = R.dimen.p))
            )
        }
    }
}
