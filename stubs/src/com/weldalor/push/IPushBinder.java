// Stands in for the vendor push SDK's IPushBinder: the app's side that gets the push token.
package com.weldalor.push;

public interface IPushBinder {
    void onPushTokenReceived(String pushToken);
}
