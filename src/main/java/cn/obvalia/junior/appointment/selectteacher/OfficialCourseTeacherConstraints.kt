/*
 * Lays out a teacher filter panel in a Compose ConstraintLayout and binds it to three filter
 * states owned by the caller: gender, nation and voice. invoke clears the scope, creates every
 * reference and places each title and option chip through the fragment's GetFilterItem and
 * GetActionButton helpers. Each row is linked below the one before it, so the visible rows depend
 * on course type and student kind. Save sends the current state values to fragment.save and then
 * calls gotoPurchaseCourse. A change in the scope's helper hash after layout triggers
 * onHelpersChanged.
 */
package cn.obvalia.junior.appointment.selectteacher

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope

import cn.cydevex.ResourcesUtils

import com.obvalia.baselogic.arse.InterStudentHelper
import com.obvalia.talk.baseservice.course.KidDefinition

import cn.obvalia.junior.appointment.R

/**
 * The three MutableState fields are the only record of the selections: chips read them to decide
 * what is selected, and the click lambdas write them, which triggers recomposition.
 */
class OfficialCourseTeacherConstraints(
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val fragment: OfficialCourseTeacherFilterFragment,
    private val genderFilter: MutableState<Int>,
    private val nationFilter: MutableState<String>,
    private val voiceFilter: MutableState<Int>
) {
    @Composable
    operator fun invoke() {
        // The hash is read before reset, so the check at the end can tell whether this pass
        // produced different constraint helpers than the last one.
        val hashCodeStart = scope.helpersHashCode
        // Reset clears the references from the previous composition, so the createRefs calls below
        // start fresh on every recomposition.
        scope.reset()

        with(scope) {
            // Every reference is created on each pass, even for rows that are skipped below; a
            // skipped reference is simply never constrained.
            val (genderTitle, nationTitle, voiceTitle) = scope.createRefs()
            val (resetButton, saveButton) = scope.createRefs()
            val (sexBoy, sexGirl) = scope.createRefs()
            val (nationCN, nationFRN) = scope.createRefs()
            val (voiceSlow, voiceQuick) = scope.createRefs()
            val (horizontalDivider, arrowButton) = scope.createRefs()

            Text(
                text = stringResource(id = R.string.Y0),
                color = Color(ResourcesUtils.getColor(fragment.context, R.color.l)),
                fontSize = 15.sp,
                modifier = Modifier.constrainAs(genderTitle) {
                    top.linkTo(parent.top, 15.dp)
                    start.linkTo(parent.start, 15.dp)
                },
            )
            fragment.GetFilterItem(
                scope,
                sexBoy,
                {
                    // The chip's top sits 3dp above the title's top and starts 15dp after the
                    // title's end. The second chip in the row is pinned to the parent's end
                    // instead.
                    top.linkTo(genderTitle.top, (-3).dp)
                    start.linkTo(genderTitle.end, 15.dp)
                },
                genderFilter.value == 1,
                stringResource(id = R.string.d1),
                {
                    // Gender uses 0 for none, 1 for this chip and 2 for the other chip. Tapping
                    // the selected chip clears it to 0, and tapping the other chip switches the
                    // value: for example, 2 becomes 1. So at most one gender chip is ever
                    // selected.
                    genderFilter.value = if (genderFilter.value == 1) 0 else 1
                }
            )

            fragment.GetFilterItem(
                scope,
                sexGirl,
                {
                    top.linkTo(genderTitle.top, (-3).dp)
                    end.linkTo(parent.end, 15.dp)
                },
                genderFilter.value == 2,
                stringResource(id = R.string.c1),
                {
                    genderFilter.value = if (genderFilter.value == 2) 0 else 2
                }
            )

            // Nation and voice filters are only offered for course type 1
            if (KidDefinition.getCourseType(fragment.kid) == 1) {
                // Inter students get no nation row, and the voice title below uses the same check
                // to choose its anchor.
                if (!InterStudentHelper.isInterStudent()) {
                    Text(
                        text = stringResource(R.string.Z0),
                        color = Color(ResourcesUtils.getColor(fragment.context, R.color.l)),
                        fontSize = 15.sp,
                        modifier = Modifier.constrainAs(nationTitle) {
                            top.linkTo(sexBoy.bottom, 32.dp)
                            start.linkTo(parent.start, 15.dp)
                        },
                    )

                    fragment.GetFilterItem(
                        scope,
                        nationCN,
                        {
                            top.linkTo(nationTitle.top, (-3).dp)
                            start.linkTo(nationTitle.end, 15.dp)
                        },
                        nationFilter.value == "CN",
                        stringResource(id = R.string.e1),
                        {
                            // Nation uses "" for none, "CN" or "FOREIGN", with the same toggle
                            // rule as gender: tapping "CN" while it is selected returns the value
                            // to "".
                            nationFilter.value = if (nationFilter.value == "CN") "" else "CN"
                        }
                    )

                    fragment.GetFilterItem(
                        scope,
                        nationFRN,
                        {
                            top.linkTo(nationTitle.top, (-3).dp)
                            end.linkTo(parent.end, 15.dp)
                        },
                        nationFilter.value == "FOREIGN",
                        stringResource(id = R.string.f1),
                        {
                            nationFilter.value = if (nationFilter.value == "FOREIGN") "" else "FOREIGN"
                        }
                    )
                }

                Text(
                    text = stringResource(R.string.b1),
                    color = Color(ResourcesUtils.getColor(fragment.context, R.color.l)),
                    fontSize = 15.sp,
                    modifier = Modifier.constrainAs(voiceTitle) {
                        // This condition mirrors the one that hides the nation row, so the voice
                        // title only links to nationCN when that chip has been placed. Otherwise
                        // it sits 32dp under the gender row.
                        if (InterStudentHelper.isInterStudent()) {
                            top.linkTo(sexBoy.bottom, 32.dp)
                        } else {
                            top.linkTo(nationCN.bottom, 32.dp)
                        }
                        start.linkTo(parent.start, 15.dp)
                    },
                )

                fragment.GetFilterItem(
                    scope,
                    voiceSlow,
                    {
                        top.linkTo(voiceTitle.top, (-3).dp)
                        start.linkTo(voiceTitle.end, 15.dp)
                    },
                    voiceFilter.value == 1,
                    stringResource(id = R.string.i1),
                    {
                        voiceFilter.value = if (voiceFilter.value == 1) 0 else 1
                    }
                )

                fragment.GetFilterItem(
                    scope,
                    voiceQuick,
                    {
                        top.linkTo(voiceTitle.top, (-3).dp)
                        end.linkTo(parent.end, 15.dp)
                    },
                    voiceFilter.value == 2,
                    stringResource(id = R.string.h1),
                    {
                        voiceFilter.value = if (voiceFilter.value == 2) 0 else 2
                    }
                )

                // Both branches constrain the same horizontalDivider reference, so the buttons
                // below can link to it whichever rows were shown.
                Divider(
                    modifier = Modifier.constrainAs(horizontalDivider) {
                        top.linkTo(voiceSlow.bottom, 32.dp)
                    },
                    thickness = 0.5.dp,
                    color = Color(ResourcesUtils.getColor(fragment.context, R.color.B))
                )
            }else{
                // Without the nation and voice rows, the divider follows the gender row directly.
                Divider(
                    modifier = Modifier.constrainAs(horizontalDivider) {
                        top.linkTo(sexBoy.bottom, 32.dp)
                    },
                    thickness = 0.5.dp,
                    color = Color(ResourcesUtils.getColor(fragment.context, R.color.B))
                )
            }

            fragment.GetActionButton(
                scope,
                resetButton,
                {
                    top.linkTo(horizontalDivider.bottom, 27.dp)
                    end.linkTo(parent.end, 15.dp)
                },
                false,
                stringResource(id = R.string.a1),
                {
                    // Reset clears all three states, including nation when its row is hidden. It
                    // does not call save, so nothing is sent until Save is pressed.
                    genderFilter.value = 0
                    voiceFilter.value = 0
                    nationFilter.value = ""
                },
            )

            fragment.GetActionButton(
                scope,
                saveButton,
                {
                    top.linkTo(horizontalDivider.bottom, 27.dp)
                    start.linkTo(parent.start, 15.dp)
                },
                true,
                stringResource(id = R.string.X0),
                {
                    // The argument order is voice, gender, nation, which differs from the
                    // constructor's order of gender, nation, voice.
                    fragment.save(voiceFilter.value, genderFilter.value, nationFilter.value)
                    fragment.gotoPurchaseCourse()
                },
            )

            // The arrow ignores the current selections and saves the cleared values (0, 0, "")
            // before moving on to purchase. Because indication is null, a tap shows no ripple.
            Image(
                painter = painterResource(id = R.drawable.r0),
                "button arrow",
                modifier = Modifier
                    .constrainAs(arrowButton) {
                        top.linkTo(saveButton.bottom, 22.dp)
                        end.linkTo(parent.end)
                        // Linking both start and end to the parent centres the arrow horizontally.
                        start.linkTo(parent.start)
                    }
                    .padding(dimensionResource(id = R.dimen.d))
                    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null,
                        onClick = {
                            fragment.save(0, 0, "")
                            fragment.gotoPurchaseCourse()
                        }),
            )
        }

        // The owner is notified only when the helper hash differs from the value taken before
        // reset.
        if (scope.helpersHashCode != hashCodeStart) {
            onHelpersChanged()
        }
    }
}
