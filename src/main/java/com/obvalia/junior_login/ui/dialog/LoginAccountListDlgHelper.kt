/*
 * Chooses phone or pad sizing for the account list popup, then builds and shows it. The last built
 * popup is kept in a shared companion field. showLoginAccountListDialog starts a Builder with the
 * callback and numbers, and one config method fills in margins, shadow and text padding from
 * resources. Building happens only after that, because build copies the values once. The two
 * configs differ only in their margins; the shadow, colors and text padding come from the same
 * resources in both.
 */
package com.obvalia.junior_login.ui.dialog

import android.app.Activity

import cn.cydevex.ResourcesUtils

import com.obvalia.junior_login.R

class LoginAccountListDlgHelper {
    companion object {
        /**
         * Shared by all callers and overwritten by each show call, so it refers only to the most
         * recent popup. Nothing here clears it.
         */
        var dialog: LoginAccountListDlg? = null

        /**
         * isPad alone chooses between the two configs. The numbers list is passed through by
         * reference.
         */
        fun showLoginAccountListDialog(activity: Activity, onAccountClick: LoginAccountListDlg.OnAccountClick, phoneNumbers: ArrayList<String>, isPad: Boolean) {
            val builder =
                    LoginAccountListDlg.Builder().setAccountClick(onAccountClick).setPhoneNumbers(phoneNumbers)
            if (isPad) {
                PadConfig(activity, builder)
            } else {
                PhoneConfig(activity, builder)
            }
            // Built after the config call, so the copied values include the margins, shadow and
            // text padding.
            dialog = builder.build()
            dialog?.showDlg(activity)
        }

        /**
         * The left and right margins both come from dimen e, the top margin from dimen d, and the
         * bottom margin is 0. Each getDimension result is cut to whole pixels by toInt, so 12.7
         * becomes 12.
         */
        private fun PhoneConfig(activity: Activity, builder: LoginAccountListDlg.Builder) {
            builder.setMargin(
                    ResourcesUtils.getDimension(
                            activity,
                            R.dimen.e
                    ).toInt(),
                    ResourcesUtils.getDimension(
                            activity,
                            R.dimen.d
                    ).toInt(),
                    ResourcesUtils.getDimension(
                            activity,
                            R.dimen.e
                    ).toInt(),
                    0
            )
                    .setShadow(
                            ResourcesUtils.getDimension(
                                    activity,
                                    R.dimen.c
                            ).toInt(),
                            ResourcesUtils.getDimension(
                                    activity,
                                    R.dimen.b
                            ).toInt(),
                            ResourcesUtils.getColor(
                                    activity,
                                    R.color.a
                            ),
                            ResourcesUtils.getColor(
                                    activity,
                                    R.color.m
                            ),
                            0,
                            ResourcesUtils.getDimension(
                                    activity,
                                    R.dimen.a
                            ).toInt()
                    )
                    .setTextLeftMargin(
                            ResourcesUtils.getDimension(
                                    activity,
                                    R.dimen.g
                            ).toInt()
                    )
        }

        /**
         * Sets only a top margin, from dimen f, with the side and bottom margins at 0; that is the
         * only way it differs from the phone config.
         */
        private fun PadConfig(activity: Activity, builder: LoginAccountListDlg.Builder) {
            builder.setMargin(
                    0, ResourcesUtils.getDimension(
                    activity,
                    R.dimen.f
            ).toInt(),
                    0, 0
            )
                    .setShadow(
                            ResourcesUtils.getDimension(
                                    activity,
                                    R.dimen.c
                            ).toInt(),
                            ResourcesUtils.getDimension(
                                    activity,
                                    R.dimen.b
                            ).toInt(),
                            ResourcesUtils.getColor(
                                    activity,
                                    R.color.a
                            ),
                            ResourcesUtils.getColor(
                                    activity,
                                    R.color.m
                            ),
                            0,
                            ResourcesUtils.getDimension(
                                    activity,
                                    R.dimen.a
                            ).toInt()
                    )
                    .setTextLeftMargin(
                            ResourcesUtils.getDimension(
                                    activity,
                                    R.dimen.g
                            ).toInt()
                    )
        }
    }

}
