/*
 * Keys for storing the push token and push client id in shared preferences.
 */
package com.rendavel.app.common

class Constants {
    companion object {
        const val K_SHARE_PREFERENCE_KEY_FIRE_BASE_TOKEN = "os_gcm_token"
        const val K_SHARE_PREFERENCE_KEY_PUSH_BINDER_CLIENT_ID = "PushBinder.ClientID"
    }
}
