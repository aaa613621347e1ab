/*
 * RendaVelWebViewService is an ARouter provider contract that attaches its behaviour to a given
 * WebViewUtils instance.
 */
package com.obvalia.talk.baseui.service

import com.alibaba.android.arouter.facade.template.IProvider

import core.ui.web.WebViewUtils

interface RendaVelWebViewService: IProvider{
    fun bindWebView(webView: WebViewUtils)
}
