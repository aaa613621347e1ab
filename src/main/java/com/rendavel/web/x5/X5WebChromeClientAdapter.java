/*
 * Converts X5 chrome callbacks into calls on a Rendavel WebChromeClient, translating console
 * messages, file chooser callbacks and custom view callbacks into Rendavel types. Each public
 * override passes one private forward helper to the shared gate, and the helpers pass the
 * RendavelWebView captured at construction rather than the X5 view argument.
 */
package com.rendavel.web.x5;

import android.graphics.Bitmap;
import android.view.View;

import com.rendavel.web.RendavelWebView;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import kotlin.Unit;

/**
 * Forwards X5 chrome callbacks to the Rendavel client while the gate is open. After destroy each
 * returns its fallback: null, false, or nothing.
 */
class X5WebChromeClientAdapter extends WebChromeClient {
    /**
     * Copied from the delegate when the adapter is built; it may be null if no view had been
     * attached yet.
     */
    private final RendavelWebView webView;
    private final com.rendavel.web.webkit.WebChromeClient delegate;
    private final X5DelegateLifecycleGate lifecycleGate;
    X5WebChromeClientAdapter(
        RendavelWebView webView,
        com.rendavel.web.webkit.WebChromeClient delegate,
        X5DelegateLifecycleGate lifecycleGate
    ) {
        this.webView = webView;
        this.delegate = delegate;
        this.lifecycleGate = lifecycleGate;
    }
    private Bitmap defaultPosterOrSuper() {
        Bitmap poster = delegate.getDefaultVideoPoster();
        // A null poster from the client falls back to X5's default, so the client only overrides
        // it when it has a bitmap.
        return poster != null ? poster : super.getDefaultVideoPoster();
    }
    private boolean forwardConsoleMessage(ConsoleMessage consoleMessage) {
        com.rendavel.web.model.ConsoleMessage rendavelMessage = new com.rendavel.web.model.ConsoleMessage(
                consoleMessage != null ? consoleMessage.message() : "",
                consoleMessage != null ? consoleMessage.sourceId() : "",
                consoleMessage != null ? consoleMessage.lineNumber() : 0,
                X5ConsoleLevelMapper.toLevel(consoleMessage != null ? consoleMessage.messageLevel().ordinal() : 0)
        );
        boolean handled = consoleMessage != null && super.onConsoleMessage(consoleMessage);
        return delegate.onConsoleMessage(rendavelMessage, handled);
    }
    private void forwardProgress(int progress) {
        delegate.onProgressChanged(webView, progress);
    }
    private void forwardTitle(String title) {
        delegate.onReceivedTitle(webView, title);
    }
    private void forwardCustomView(IX5WebChromeClient.CustomViewCallback callback, View view) {
        // The hide notice sent to the client goes through an X5CustomViewCallbackGate built from
        // X5's callback, or from null when X5 gave none; this path is not checked against the
        // lifecycle gate.
        X5CustomViewCallbackGate gate = new X5CustomViewCallbackGate(
                callback != null ? callback::onCustomViewHidden : null
        );
        // The client receives a function returning Kotlin's Unit, so a Java lambda here must
        // return Unit.INSTANCE.
        delegate.onShowCustomView(view, () -> {
            gate.notifyHidden();
            return Unit.INSTANCE;
        });
    }
    private boolean forwardFileChooser(
        ValueCallback<android.net.Uri[]> filePathCallback,
        FileChooserParams fileChooserParams
    ) {
        return delegate.onShowFileChooser(
                webView,
                com.rendavel.web.webkit.ValueCallback.fromX5(filePathCallback),
                com.rendavel.web.webkit.FileChooserParams.fromX5(fileChooserParams)
        );
    }
    private void forwardOpenFileChooser(ValueCallback<android.net.Uri> uploadFile, String acceptType, String capture) {
        delegate.openFileChooser(com.rendavel.web.webkit.ValueCallback.fromX5(uploadFile), acceptType, capture);
    }
    @Override
    public Bitmap getDefaultVideoPoster() {
        // After destroy this returns null, which skips both the client and X5's default poster.
        return (Bitmap) lifecycleGate.runValueUnlessDestroyed(this::defaultPosterOrSuper, null);
    }
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return lifecycleGate.runBooleanUnlessDestroyed(() -> forwardConsoleMessage(consoleMessage), false);
    }
    @Override
    public void onHideCustomView() {
        lifecycleGate.runUnlessDestroyed(delegate::onHideCustomView);
    }
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        lifecycleGate.runUnlessDestroyed(() -> forwardProgress(newProgress));
    }
    @Override
    public void onReceivedTitle(WebView view, String title) {
        lifecycleGate.runUnlessDestroyed(() -> forwardTitle(title));
    }
    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        lifecycleGate.runUnlessDestroyed(() -> forwardCustomView(callback, view));
    }
    @Override
    public boolean onShowFileChooser(
        WebView webView,
        ValueCallback<android.net.Uri[]> filePathCallback,
        FileChooserParams fileChooserParams
    ) {
        // Because the helper reads the field, the client receives the RendavelWebView, not this
        // method's X5 webView parameter that shadows it; after destroy this returns false and
        // filePathCallback is never used.
        return lifecycleGate.runBooleanUnlessDestroyed(
                () -> forwardFileChooser(filePathCallback, fileChooserParams),
                false
        );
    }
    @Override
    public void openFileChooser(
        ValueCallback<android.net.Uri> valueCallback,
        String acceptType,
        String capture
    ) {
        lifecycleGate.runUnlessDestroyed(
                () -> forwardOpenFileChooser(valueCallback, acceptType, capture)
        );
    }
}
