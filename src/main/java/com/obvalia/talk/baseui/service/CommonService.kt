/*
 * CommonService is an ARouter provider contract that opens a page in a context, chosen by an id
 * and a type.
 */
package com.obvalia.talk.baseui.service

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

interface CommonService : IProvider {
    fun openPage(context: Context, id: Long, type: Int)

}
