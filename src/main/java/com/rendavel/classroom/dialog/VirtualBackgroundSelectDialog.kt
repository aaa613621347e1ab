/*
 * Shows a two-column grid of virtual backgrounds that the user can tap, and reports the choice
 * through a callback. The current choice is held in one MutableLiveData, which starts from the
 * value stored in AppKeyValueStore under "classroom_selected_virtual_background". Tapping a tile
 * only updates that LiveData, and the Compose content observes it to redraw the marker icons. The
 * store changes only when the second bottom button is pressed: it saves the choice, calls the
 * callback with it and false, then dismisses. The first bottom button dismisses first, then calls
 * the callback with an empty name and true, and leaves the store unchanged.
 */
package com.rendavel.classroom.dialog

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.MutableLiveData
import com.rendavel.classroom.R
import com.rendavel.classroom.model.VirtualBackground
import com.obvalia.compose.theme.GlobalTheme
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder
import com.obvalia.utils.storage.AppKeyValueStore

/**
 * Takes the activity that hosts the dialog, the backgrounds to list and a callback that receives a
 * background name and a flag that is true only when the first bottom button is used. All view
 * setup happens in the init block, so the dialog is fully built once it is constructed.
 */
class VirtualBackgroundSelectDialog(
    private val activity: Activity,
    private val mBackgroundList: List<VirtualBackground>,
    callback: (String, Boolean) -> Unit,
) : RendaVelDialog(activity, R.layout.y) {

    /**
     * Holds the name chosen in this dialog instance and starts as the stored name, or "" when none
     * was stored; both the tile clicks and the second button use it. Each instance reads the store
     * only here, so a choice that was changed but never saved is not seen by a later instance.
     */
    private val mSelectedBackground = MutableLiveData(
        AppKeyValueStore.getString("classroom_selected_virtual_background", "")
    )

    /**
     * Registers the single view holder, then makes the dialog cancelable by the system and by
     * touching outside it. Those dismissals go through neither bottom button, so this code neither
     * invokes the callback nor writes the store for them.
     */
    init {
        // The Compose content is attached when the base dialog supplies the ComposeView with id
        // R.id.q from layout R.layout.y. The dialog argument may be null, so both buttons dismiss
        // through a safe call.
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ComposeView>(R.id.q) {
            override fun onGetView(dialog: RendaVelDialog?, view: ComposeView) {
                view.setContent {
                    GlobalTheme {
                        // Observing the LiveData here recomposes the grid each time a tile click
                        // writes a new name, which moves the marker onto the newly chosen tile.
                        val selectedBackground= mSelectedBackground.observeAsState()
                        val screenHeightDp = LocalConfiguration.current.screenHeightDp
                        // Caps the grid at 60 percent of the screen height so the title and
                        // buttons stay on screen. For example, an 800 dp tall screen gives a 480
                        // dp cap, and a longer list scrolls inside the grid.
                        val maxHeight = (screenHeightDp * 0.6f).dp
                        // Base spacing in dp. The grid top padding, the button row side padding
                        // and the gap between the buttons all use padding - 5, which is 15 dp.
                        val padding = 20
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight()
                                .padding(
                                    horizontal = dimensionResource(id = R.dimen.l),
                                )
                                .background(
                                    color = colorResource(id = R.color.O),
                                    shape = RoundedCornerShape(dimensionResource(id = R.dimen.f)),
                                )
                                .padding(top = padding.dp, bottom = padding.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                text = stringResource(id = R.string.Y0),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = padding.dp),
                                color = colorResource(id = R.color.j),
                                fontSize = 18.sp,
                                textAlign = TextAlign.Center,
                            )
                            // Uses two fixed columns filled left to right, so a list with an odd
                            // number of items leaves one tile alone in the last row.
                            LazyVerticalGrid(
                                modifier = Modifier
                                    .padding(
                                        top = (padding - 5).dp,
                                    )
                                    .padding(
                                        horizontal = dimensionResource(id = R.dimen.f),
                                    )
                                    .heightIn(max = maxHeight)
                                    .wrapContentWidth(),
                                columns = GridCells.Fixed(2),
                                verticalArrangement = Arrangement.spacedBy(
                                    dimensionResource(id = R.dimen.g),
                                ),
                                horizontalArrangement = Arrangement.spacedBy(
                                    dimensionResource(id = R.dimen.g),
                                ),
                            ) {
                                // Each tile is the list element at the same index, so the grid
                                // keeps the order of mBackgroundList. An empty list shows only the
                                // title and the buttons.
                                items(mBackgroundList.size) { index ->
                                    val background = mBackgroundList[index]
                                    Box(
                                        modifier = Modifier.wrapContentSize(),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        // Together with indication = null below, the tile shows no
                                        // ripple when pressed; the overlay icon is the only visual
                                        // feedback for selection.
                                        val interactionSource = remember { MutableInteractionSource() }
                                        // The image itself is the click target. A tap writes the
                                        // tile's name only when it differs from the current one,
                                        // so tapping the selected tile again changes nothing and
                                        // never clears the selection.
                                        Image(
                                            painter = painterResource(id = background.iconResourceId),
                                            contentDescription = "icon",
                                            modifier = Modifier
                                                .size(
                                                    dimensionResource(id = R.dimen.c),
                                                )
                                                .clip(
                                                    RoundedCornerShape(
                                                        dimensionResource(id = R.dimen.b),
                                                    )
                                                )
                                                .clickable(
                                                    interactionSource = interactionSource,
                                                    indication = null,
                                                    onClick = {
                                                        if (mSelectedBackground.value != background.name) {
                                                            mSelectedBackground.value = background.name
                                                        }
                                                    }
                                                ),
                                            contentScale = ContentScale.Crop,
                                        )
                                        // Draws an overlay on a tile that is selected or has
                                        // isEmpty set. The selected tile gets R.drawable.z0, an
                                        // unselected isEmpty tile gets R.drawable.y0, and other
                                        // unselected tiles get no overlay. Both images are centred
                                        // in the same Box, and the overlay is drawn on top of the
                                        // tile.
                                        if (background.isEmpty || selectedBackground.value == background.name) {
                                            Image(
                                                painter = painterResource(id = if (selectedBackground.value == background.name) R.drawable.z0 else R.drawable.y0),
                                                contentDescription = "icon",
                                            )
                                        }
                                    }
                                }
                            }

                            // Lays out two buttons of the same size side by side, centred, with
                            // the Spacer below between them.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        start = (padding - 5).dp,
                                        top = 22.dp,
                                        end = (padding - 5).dp
                                    ),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.Top,
                            ) {
                                val interactionSource = remember { MutableInteractionSource() }
                                // First button: dismisses with true before calling the callback
                                // with "" and true. It reads neither mSelectedBackground nor the
                                // store, so any tile taps in this dialog are dropped.
                                Box(
                                    modifier = Modifier
                                        .height(dimensionResource(id = R.dimen.m))
                                        .width(dimensionResource(id = R.dimen.e))
                                        .background(
                                            color = colorResource(id = R.color.L),
                                            shape = RoundedCornerShape(
                                                dimensionResource(id = R.dimen.h),
                                            )
                                        )
                                        .clickable(
                                            interactionSource = interactionSource,
                                            indication = null,
                                            onClick = {
                                                dialog?.dismiss(true)
                                                callback("", true)
                                            }
                                        )
                                        .wrapContentSize(Alignment.Center),
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    Text(
                                        text = stringResource(id = R.string.t),
                                        modifier = Modifier.fillMaxWidth(),
                                        color = colorResource(id = R.color.K),
                                        fontSize = 18.sp,
                                        textAlign = TextAlign.Center,
                                    )
                                }

                                Spacer(modifier = Modifier.width((padding - 5).dp))

                                val interactionSource2 = remember { MutableInteractionSource() }
                                // Second button: saves the current name, calls the callback with
                                // it, then dismisses with false, so the stored value is already
                                // updated when the callback runs. The ?: "" passes an empty name
                                // if the LiveData holds null.
                                Box(
                                    modifier = Modifier
                                        .height(dimensionResource(id = R.dimen.m))
                                        .width(dimensionResource(id = R.dimen.e))
                                        .background(
                                            color = colorResource(id = R.color.H),
                                            shape = RoundedCornerShape(
                                                dimensionResource(id = R.dimen.h),
                                            )
                                        )
                                        .clickable(
                                            interactionSource = interactionSource2,
                                            indication = null,
                                            onClick = {
                                                AppKeyValueStore.putString("classroom_selected_virtual_background", mSelectedBackground.value)
                                                callback(mSelectedBackground.value ?: "", false)
                                                dialog?.dismiss(false)
                                            }
                                        )
                                        .wrapContentSize(Alignment.Center),
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    Text(
                                        text = stringResource(id = R.string.x0),
                                        modifier = Modifier.fillMaxWidth(),
                                        color = colorResource(id = R.color.O),
                                        fontSize = 18.sp,
                                        textAlign = TextAlign.Center,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }).setCancelAble(true)
            .setCancelableOutSide(true)

    }
}
