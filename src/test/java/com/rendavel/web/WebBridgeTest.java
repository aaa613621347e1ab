/*
 * Calls the web bridge as page script would, through the JavaScript interface registered on the
 * platform WebView under RendavelBridgeAndroid, and reads each reply from the last JavaScript the
 * view evaluated. One test covers the domain rule: on a page under an allowed suffix, a registered
 * handler answers, an unknown method gets error code 1, and navigator calls set the back callback
 * and turn off back. A call from a host outside the list is not handled. The other test checks
 * that a recording the recorder refuses answers with the permission tip.
 */
package com.rendavel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.obvalia.log.Param;
import com.rendavel.web.callback.OnStatusChangeListener;
import com.rendavel.web.callback.VoiceRecord;
import com.rendavel.web.model.VoiceRecordError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    /**
     * Idling the main looper after the call lets a reply posted to the main thread be evaluated
     * before the caller reads it.
     */
    private static void call(WebView platform, String json) {
        ((WebBridge.JavascriptInterfaceImpl) shadowOf(platform).getJavascriptInterface("RendavelBridgeAndroid")).call(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answersAllowedPagesAndIgnoresOthers() {
        RendavelWebView view = new RendavelWebView(RuntimeEnvironment.getApplication());
        WebView platform = (WebView) view.getDelegate().getView();
        // The second argument is a comma-separated list of dotted domain suffixes; m.b.example
        // ends with .b.example, so it is allowed.
        WebBridge bridge = new WebBridge(view, ".a.example,.b.example");
        bridge.registerHandler("core", "echo", (param, cb) -> {
            // The echo handler answers v = n + 1, so the call below with n 1 expects v 2 in the
            // response.
            cb.onSuccess(new Param("v", param.getInt("n") + 1));
            return true;
        });

        view.loadUrl("https://m.b.example/p");
        call(platform, "{\"callId\":\"7\",\"module\":\"core\",\"method\":\"echo\",\"param\":{\"n\":1}}");
        assertEquals("RendavelBridgeWeb.response({\"callId\":\"7\",\"data\":{\"v\":2}})",
                shadowOf(platform).getLastEvaluatedJavascript());

        call(platform, "{\"callId\":\"8\",\"module\":\"core\",\"method\":\"nope\",\"param\":{}}");
        assertTrue(shadowOf(platform).getLastEvaluatedJavascript().contains("\"callId\":\"8\",\"error\":{\"domain\":\"core\",\"code\":1"));

        // the page registers its back-key callback and turns the back key off
        call(platform, "{\"callId\":\"9\",\"module\":\"navigator\",\"method\":\"onBackPressed\",\"param\":{}}");
        call(platform, "{\"callId\":\"10\",\"module\":\"navigator\",\"method\":\"enableBack\",\"param\":{\"enable\":false}}");
        assertTrue(bridge.getBackCallback() != null && !bridge.isBackEnabled());

        // evil-b.example.org ends with neither .a.example nor .b.example, so the onForeground call
        // is not handled and no resume callback is set.
        view.loadUrl("https://evil-b.example.org/p");
        call(platform, "{\"callId\":\"11\",\"module\":\"navigator\",\"method\":\"onForeground\",\"param\":{}}");
        assertNull(bridge.getResumeCallback());
    }

    @Test
    public void aRecordingRefusedForPermissionAnswersWithThePermissionTip() {
        RendavelWebView view = new RendavelWebView(RuntimeEnvironment.getApplication());
        WebView platform = (WebView) view.getDelegate().getView();
        WebBridge bridge = new WebBridge(view, ".a.example");
        // The platform's cancel string serves as the tip, so the expected text can be read back
        // from resources.
        bridge.setPermissionTip(android.R.string.cancel);
        bridge.setVoiceRecorder(new VoiceRecord() {
            public void setMaxRecordMills(int maxRecordMills) { }
            public void enableMaxRecordMills(boolean enable) { }
            public void setOnStatusChangeListener(OnStatusChangeListener listener) { }
            public double getDurationSecs() { return 0; }
            public String recordFilePath() { return ""; }
            // The recorder refuses with code 5 and message denied; the reply must keep code 5 but
            // carry the permission tip as msg instead of denied.
            public VoiceRecordError startRecord() { return new VoiceRecordError(5, "denied"); }
            public VoiceRecordError stopRecord() { return null; }
            public void cancel() { }
        });
        // Only .a.example is allowed here, yet an answer is still expected from this local asset
        // page.
        view.loadUrl("file:///android_asset/page.html");
        call(platform, "{\"callId\":\"3\",\"module\":\"audio\",\"method\":\"startRecord\",\"param\":{\"busstype\":\"x\"}}");
        String reply = shadowOf(platform).getLastEvaluatedJavascript();
        String tip = RuntimeEnvironment.getApplication().getString(android.R.string.cancel);
        assertTrue(reply, reply.contains("\"domain\":\"audio\",\"code\":5,\"msg\":\"" + tip + "\""));
    }
}
