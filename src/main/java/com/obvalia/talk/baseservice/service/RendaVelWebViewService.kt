/*
 * Registers a web bridge, and a progress-reporting download interface on a nullable bridge, which
 * is later unregistered without arguments.
 */
package com.obvalia.talk.baseservice.service

import com.alibaba.android.arouter.facade.template.IProvider
import com.rendavel.web.IWebBridge

interface RendaVelWebViewService : IProvider {
    fun registerBridge(webBridge: IWebBridge)

    //注册资源下载接口
    fun registerDownloadResourceWithProgress(webBridge: IWebBridge?)

    //注销资源下载接口
    fun unregisterDownloadResourceWithProgress()
}
