/*
 * Shows a dialog listing course options and passes the chosen one, plus an optional K12
 * sub-course, back to the caller. The dialog inflates a layout and fills its ComposeView with a
 * Compose tree through a registered ViewHolder. Two remembered state holders track the current
 * choice. Row views write them through their callbacks, and the rows and the confirm button read
 * them back on recomposition. Confirm acts only once an item is chosen. It shows that item's alert
 * text when the item is marked forbidden, and otherwise dismisses the dialog before calling the
 * listener.
 */
package cn.obvalia.junior.appointment.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.dialog.view.SelectCourseItemView
import cn.obvalia.junior.appointment.dialog.view.SelectK12CourseItemView
import cn.obvalia.junior.appointment.model.K12SubCourse
import cn.obvalia.junior.appointment.model.SelectCourseContent

import com.obvalia.compose.theme.GlobalTheme
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder
import com.obvalia.talk.baseui.toast.RendavelToastUtils

/**
 * The constructor takes the host activity, the entries to list in order, and the listener that
 * receives the confirmed entry and, when a plain row was picked last, a null sub-course.
 */
class SelectCourseTypeDialog(
  private val activity: FragmentActivity,
  private val contentList: List<SelectCourseContent>,
  private val confirmListener: (item: SelectCourseContent, subCourseItem: K12SubCourse?) -> Unit,
) : RendaVelDialog(
  activity,
  R.layout.O,
) {
  init {
    // The Compose tree is attached only when the base dialog hands over the view with this id, so
    // the layout must contain a ComposeView under that id.
    addViewHolder(object : ViewHolder<ComposeView>(R.id.D) {
      override fun onGetView(dialog: RendaVelDialog?, view: ComposeView) {
        view.setContent {
          // Both states are created inside setContent, so no choice is preselected and the confirm
          // button keeps its unselected colour until a row reports a selection.
          val selectedItem = remember { mutableStateOf<SelectCourseContent?>(null) }
          val selectedSubCourse = remember { mutableStateOf<K12SubCourse?>(null) }
          GlobalTheme {
            Column(
              modifier = Modifier.fillMaxSize(),
              verticalArrangement = Arrangement.Center,
              horizontalAlignment = Alignment.CenterHorizontally,
            ) {
              // The surrounding Column centres this card vertically, and constraints place the
              // close icon, title, list and confirm button relative to the card and to each other.
              ConstraintLayout(
                modifier = Modifier
                  .fillMaxWidth()
                  .padding(horizontal = dimensionResource(id = R.dimen.v))
                  .background(
                    color = colorResource(id = R.color.b0),
                    shape = RoundedCornerShape(dimensionResource(id = R.dimen.t)),
                  ),
              ) {
                val (
                  closeIv,
                  titleIv,
                  listView,
                  confirmBtn,
                ) = createRefs()
                Image(
                  painter = painterResource(id = R.drawable.f0),
                  contentDescription = "close button",
                  modifier = Modifier
                    .constrainAs(closeIv) {
                      top.linkTo(parent.top, margin = 30.dp)
                      end.linkTo(parent.end, margin = 18.dp)
                    }
                    .size(dimensionResource(id = R.dimen.m))
                    .clickable(
                      interactionSource = remember { MutableInteractionSource() },
                      indication = null, // 去除点击效果
                    ) {
                      // Closing here never calls confirmListener, so the caller receives no
                      // selection.
                      dismiss(true)
                    },
                )

                Text(
                  stringResource(id = R.string.V0),
                  Modifier.constrainAs(titleIv) {
                    // Linking both start and end with equal margins centres the title horizontally
                    // within the card.
                    top.linkTo(parent.top, margin = 32.dp)
                    start.linkTo(parent.start, margin = 20.dp)
                    end.linkTo(parent.end, margin = 20.dp)
                  },
                  colorResource(id = R.color.o),
                  fontSize = 20.sp,
                  textAlign = TextAlign.Center,
                )

                // The list sits between the bottom of the title and the top of the confirm button.
                // heightIn caps its height at a dimension resource, so a long list scrolls instead
                // of pushing the button off the card.
                LazyColumn(
                  modifier = Modifier
                    .constrainAs(listView) {
                      top.linkTo(titleIv.bottom, margin = 24.dp)
                      start.linkTo(parent.start, margin = 20.dp)
                      end.linkTo(parent.end, margin = 20.dp)
                      bottom.linkTo(confirmBtn.top, margin = 24.dp)
                    }.heightIn(max = dimensionResource(id = R.dimen.D)),
                  verticalArrangement = Arrangement
                    .spacedBy(dimensionResource(id = R.dimen.i)),
                ) {
                  items(
                    count = contentList.size,
                  ) {
                    val currentItem = contentList[it]
                    // A positive k12Grade picks the sub-course row, and zero or a negative value
                    // picks the plain row. For grades 0, 3, 0, the second row is a K12 row and the
                    // other two are plain.
                    if (currentItem.k12Grade > 0) {
                      // The K12 row is given the selected sub-course to mark, and its callback
                      // stores both the item and the sub-course it reports.
                      SelectK12CourseItemView(
                        context = activity,
                        info = contentList[it],
                        current = selectedSubCourse.value,
                        callback = { item, subCourseItem ->
                          selectedItem.value = item
                          selectedSubCourse.value = subCourseItem
                        },
                      )
                    } else {
                      // The plain row compares itself against the selected item. Choosing it
                      // clears any sub-course, so a K12 sub-course is never carried over with a
                      // plain choice.
                      SelectCourseItemView(
                        context = activity,
                        info = contentList[it],
                        current = selectedItem.value,
                        callback = { item ->
                          selectedItem.value = item
                          selectedSubCourse.value = null
                        },
                      )
                    }
                  }
                }

                Box(
                  modifier = Modifier
                    .constrainAs(confirmBtn) {
                      bottom.linkTo(parent.bottom, margin = 24.dp)
                      start.linkTo(parent.start)
                      end.linkTo(parent.end)
                    }
                    .height(dimensionResource(id = R.dimen.I))
                    .fillMaxWidth()
                    .padding(horizontal = dimensionResource(id = R.dimen.p))
                    .background(
                      color = colorResource(
                        id = if (selectedItem.value != null) R.color.h else R.color.x,
                      ),
                      shape = RoundedCornerShape(dimensionResource(id = R.dimen.q)),
                    ).clickable(
                      interactionSource = remember { MutableInteractionSource() },
                      indication = null, // 去除点击效果
                    ) {
                      // With nothing selected, run is skipped and the tap does nothing.
                      selectedItem.value?.run {
                        // A forbidden entry keeps the dialog open and toasts its alert text, so
                        // the user can pick another entry.
                        if (this.fixedforbid) {
                          RendavelToastUtils.showLENGTH_SHORT(this.fixedforbidalert)
                        } else {
                          // The dialog is dismissed before the listener runs. The listener gets
                          // the current item and the sub-course, which is null when a plain row
                          // was picked last.
                          dismiss(true)
                          confirmListener.invoke(
                            selectedItem.value!!,
                            selectedSubCourse.value,
                          )
                        }
                      }
                    }.wrapContentHeight(align = Alignment.CenterVertically),
                ) {
                  Text(
                    text = stringResource(id = R.string.n),
                    modifier = Modifier
                      .fillMaxWidth(),
                    colorResource(R.color.b0),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                  )
                }
              }
            }
          }
        }
      }
    })
      .setCancelAble(true)
      .setCancelableOutSide(true)
  }
}
