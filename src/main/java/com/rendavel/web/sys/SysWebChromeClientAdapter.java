/*
 * Adapts platform WebChromeClient callbacks to a library WebChromeClient, converting platform
 * types into library ones on the way. Each override runs its forward step through the shared
 * lifecycle gate, so after the delegate is destroyed calls are dropped and value-returning ones
 * give their fallback: null for the poster, false for console messages and the file chooser. The
 * RendavelWebView handed to the library client is the one captured at construction, not the
 * WebView argument the platform passes.
 */
package com.rendavel.web.sys;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rendavel.web.RendavelWebView;

import kotlin.Unit;

class SysWebChromeClientAdapter extends WebChromeClient {
    private final RendavelWebView rendavelView;
    private final com.rendavel.web.webkit.WebChromeClient delegateClient;
    private final SysDelegateLifecycleGate lifecycleGate;

    SysWebChromeClientAdapter(final RendavelWebView rendavelView,
                              final com.rendavel.web.webkit.WebChromeClient delegateClient,
                              final SysDelegateLifecycleGate lifecycleGate) {
        this.rendavelView = rendavelView;
        this.delegateClient = delegateClient;
        this.lifecycleGate = lifecycleGate;
    }

    /**
     * Prefers the library client's poster; when it returns null, the platform default is used.
     */
    private Bitmap fallbackVideoPoster() {
        final Bitmap poster = delegateClient.getDefaultVideoPoster();
        return poster != null ? poster : super.getDefaultVideoPoster();
    }

    private boolean forwardConsoleMessage(final ConsoleMessage msg) {
        final com.rendavel.web.model.ConsoleMessage consoleMessage = new com.rendavel.web.model.ConsoleMessage(
                msg != null ? msg.message() : "",
                msg != null ? msg.sourceId() : "",
                msg != null ? msg.lineNumber() : 0,
                SysConsoleLevelMapper.fromOrdinal(msg != null ? msg.messageLevel().ordinal() : 0)
        );
        // The platform's own result is computed first and handed to the library client, whose
        // answer is what the WebView receives.
        final boolean handled = msg != null && super.onConsoleMessage(msg);
        return delegateClient.onConsoleMessage(consoleMessage, handled);
    }

    private void forwardProgress(final int newProgress) {
        delegateClient.onProgressChanged(rendavelView, newProgress);
    }

    private void forwardTitle(final String title) {
        delegateClient.onReceivedTitle(rendavelView, title);
    }

    private void forwardShowCustomView(final CustomViewCallback callback, final View view) {
        // With no platform callback, null is passed to the callback gate instead of a method
        // reference.
        final SysCustomViewCallbackGate callbackGate = new SysCustomViewCallbackGate(
                callback != null ? callback::onCustomViewHidden : null
        );
        delegateClient.onShowCustomView(view, () -> {
            callbackGate.notifyHidden();
            // The library hook is a Kotlin function type, so the lambda must return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }

    private boolean forwardShowFileChooser(final ValueCallback filePathCallback, final FileChooserParams fileChooserParams) {
        return delegateClient.onShowFileChooser(
                rendavelView,
                com.rendavel.web.webkit.ValueCallback.fromAndroid(filePathCallback),
                com.rendavel.web.webkit.FileChooserParams.fromAndroid(fileChooserParams)
        );
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Null once the gate is closed.
        return lifecycleGate.runValueIfActive(this::fallbackVideoPoster, null);
    }

    @Override
    public boolean onConsoleMessage(final ConsoleMessage msg) {
        return lifecycleGate.runBooleanIfActive(() -> forwardConsoleMessage(msg), false);
    }

    @Override
    public void onHideCustomView() {
        // Nothing is forwarded after destroy, even if a custom view was shown earlier.
        lifecycleGate.runIfActive(delegateClient::onHideCustomView);
    }

    @Override
    public void onProgressChanged(final WebView view, final int newProgress) {
        lifecycleGate.runIfActive(() -> forwardProgress(newProgress));
    }

    @Override
    public void onReceivedTitle(final WebView view, final String title) {
        lifecycleGate.runIfActive(() -> forwardTitle(title));
    }

    @Override
    public void onShowCustomView(final View view, final CustomViewCallback callback) {
        lifecycleGate.runIfActive(() -> forwardShowCustomView(callback, view));
    }

    @Override
    public boolean onShowFileChooser(final WebView webView, final ValueCallback filePathCallback, final FileChooserParams fileChooserParams) {
        // False after destroy means this adapter takes no responsibility for calling
        // filePathCallback.
        return lifecycleGate.runBooleanIfActive(() -> forwardShowFileChooser(filePathCallback, fileChooserParams), false);
    }
}
