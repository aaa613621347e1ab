/*
 * Describes the selectable virtual backgrounds and loads the chosen one as a bitmap, keeping at
 * most one decoded bitmap in a companion field shared by all callers. The list is rebuilt on every
 * call. Lookup is by display name: the previous bitmap is recycled, then the match is decoded
 * unless it is marked empty. The saved choice is read from the key-value store under SAVED_KEY.
 */
package com.rendavel.classroom.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.rendavel.classroom.R
import com.obvalia.utils.storage.AppKeyValueStore

data class VirtualBackground(
    val resourceID: Int,
    val iconResourceId: Int,
    val name: String,
    val isEmpty: Boolean = false) {

    companion object {
        const val SAVED_KEY = "classroom_selected_virtual_background"

        /**
         * Holds the last bitmap this companion decoded, so the next lookup or recycleCurrent can
         * free it.
         */
        private var currentBitmap: Bitmap? = null

        fun getVirtualBackgroundList(context: Context): List<VirtualBackground> {
            return listOf(
                    VirtualBackground(
                            R.drawable.C0,
                            R.drawable.D0,
                            context.getString(R.string.U0)
                    ),

                    VirtualBackground(
                            R.drawable.A0,
                            R.drawable.B0,
                            context.getString(R.string.V0)
                    ),

                    VirtualBackground(
                            R.drawable.v0,
                            R.drawable.w0,
                            context.getString(R.string.X0)
                    ),

                    VirtualBackground(
                        R.drawable.x0,
                        R.drawable.x0,
                        context.getString(R.string.W0),
                        isEmpty = true
                    ) /*close background*/
            )
        }

        /**
         * Any bitmap returned by an earlier call is recycled here, so callers must stop using it
         * before asking again. A null or unknown name, or the empty entry, yields null.
         */
        fun getVirtualBackgroundBitmap(context: Context, name: String?): Bitmap? {
            recycleCurrent()

            // If two entries ever share a name, the last one in the list wins.
            val selectedVirtualBackground = getVirtualBackgroundList(context).findLast {
                it.name == name
            }

            if (selectedVirtualBackground == null || selectedVirtualBackground.isEmpty) {
                currentBitmap = null
            } else {
                currentBitmap = BitmapFactory.decodeResource(context.resources, selectedVirtualBackground.resourceID)
            }

            return currentBitmap
        }

        /**
         * Falls back to an empty string both when nothing is stored and when the store returns
         * null.
         */
        fun getSavedVirtualBackgroundName(): String {
            return AppKeyValueStore.getString(SAVED_KEY, "") ?: ""
        }

        fun recycleCurrent() {
            currentBitmap?.run {
                if (!isRecycled) {
                    recycle()
                }
            }
            // Cleared even when already recycled, so the field never points at a freed bitmap.
            currentBitmap = null
        }
    }
}
