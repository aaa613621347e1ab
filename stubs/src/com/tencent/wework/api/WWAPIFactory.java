// Stands in for the WeCom (WeChat Work) open SDK (com.tencent.wework.api, not served by Maven Central).
// WeCom cannot be reached here: the api reports it as not installed and sends nothing.
package com.tencent.wework.api;

import android.content.Context;

import com.tencent.wework.api.model.WWBaseMessage;

public final class WWAPIFactory {
    private WWAPIFactory() {
    }

    public static IWWAPI createWWAPI(Context context) {
        return new IWWAPI() {
            @Override
            public boolean registerApp(String schema) {
                return schema != null && !schema.isEmpty();
            }

            @Override
            public boolean isWWAppInstalled() {
                return false;
            }

            @Override
            public boolean sendMessage(WWBaseMessage message) {
                return false;
            }

            @Override
            public boolean sendMessage(WWBaseMessage message, IWWAPIEventHandler handler) {
                return false;
            }
        };
    }
}
