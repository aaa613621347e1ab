/*
 * Routes a web view's navigation and load events. PDF addresses are diverted to a native download;
 * special link prefixes become app actions, intents or package downloads; other links go to the
 * browser route or are opened externally. Load failures are logged and passed to WebViewStatics,
 * with each address first run through WebDiagnosticSanitizer. PDF handling starts from
 * onPageStarted, shouldOverrideUrlLoading or shouldInterceptRequest, and all three meet in
 * handlePdfUrl. The intercept path records its URL in pendingPdfInterceptUrl under
 * pdfInterceptLock and posts the work to the view; each later navigation clears that field, so a
 * queued intercept for an abandoned URL does nothing.
 */
package com.obvalia.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.rendavel.web.RendavelWebView;
import com.rendavel.web.utils.WebViewStatics;
import com.rendavel.web.webkit.SslError;
import com.rendavel.web.webkit.SslErrorHandler;
import com.rendavel.web.webkit.WebResourceError;
import com.rendavel.web.webkit.WebResourceRequest;
import com.rendavel.web.webkit.WebResourceResponse;
import com.rendavel.web.webkit.WebViewClient;
import com.obvalia.baselogic.PackageDownload;
import com.obvalia.baselogic.model.Action;
import com.obvalia.baselogic.web.UrlInterceptorManager;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.talk.baseservice.route.RouteResult;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.web.callbacks.OnPageFinished;
import com.obvalia.web.component.ExternalIntentLauncher;
import com.obvalia.web.component.WebActivityOwner;
import com.obvalia.web.component.WebDiagnosticSanitizer;
import com.obvalia.web.utils.PdfDocumentUtil;
import com.obvalia.web.utils.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

class MyWebViewClient extends WebViewClient {
    private static final String URL = "url";
    private final RendaVelWebView rendaVelWebView;
    private final Context mContext;
    private final ExternalIntentLauncher externalIntentLauncher;
    /**
     * Guards pendingPdfInterceptUrl, which shouldInterceptRequest, the posted runnable and both
     * navigation callbacks all touch. A null value means no main-frame PDF intercept is waiting.
     */
    private final Object pdfInterceptLock = new Object();
    private String pendingPdfInterceptUrl;

    MyWebViewClient(RendaVelWebView rendaVelWebView, Context context) {
        this.rendaVelWebView = rendaVelWebView;
        mContext = context;
        this.externalIntentLauncher = new ExternalIntentLauncher(context);
    }

    @Override
    public void onDetectedBlankScreen(String url, int blankType) {
        super.onDetectedBlankScreen(url, blankType);
        Param param = new Param();
        param.put("method", "onDetectedBlankScreen");
        param.put("errorCode", blankType);
        param.put(URL, WebDiagnosticSanitizer.sanitizeUrl(url));
        logE(param);
    }

    @Override
    public void onPageFinished(RendavelWebView webView, String url) {
        super.onPageFinished(webView, url);
        String sanitizedUrl = WebDiagnosticSanitizer.sanitizeUrl(url);
        Param param = new Param();
        param.put("method", "onPageFinished");
        param.put(URL, sanitizedUrl);
        logD(param);

        // Statistics get the sanitized address, as in every other WebViewStatics call in this
        // class.
        WebViewStatics.onPageFinished(webView, sanitizedUrl);

        // This runs again on every finished load, so the share settings follow the page that just
        // loaded rather than an earlier one.
        rendaVelWebView.mBridge.evaluateJs("rendavel.configShareData(JSON.stringify(document.shareObject))");

        // The field is read once into a local, so a reset between the null check and the call
        // cannot lead to a null dereference.
        OnPageFinished onPageFinished = rendaVelWebView.mOnPageFinished;
        if (onPageFinished != null) {
            onPageFinished.onPageFinished();
        }
    }

    @Override
    public void onPageStarted(
            RendavelWebView webView,
            String url,
            Bitmap favicon) {
        // Any pending intercept belongs to an earlier navigation. Clearing it first means a
        // runnable already posted by shouldInterceptRequest finds no match and exits.
        clearPendingPdfIntercept();
        // An address that isUrlPdf accepts returns here, before super, the intercept check and
        // statistics run. For example, a started load of a .pdf address never reaches
        // WebViewStatics.onPageStarted, whether or not its download was already active.
        if (handlePdfUrl(url, true)) {
            return;
        }
        // This is reached only for non-PDF pages. Any running PDF download for this view is
        // cancelled and its views released, so PDF state from a previous page does not carry over.
        PdfDocumentUtil.INSTANCE.cancelPdfRequest(rendaVelWebView);
        rendaVelWebView.releasePdfViews();

        // An intercepted URL finishes the attached activity, if there is one, but the code below
        // still runs, so the start is still passed to super and counted.
        if (UrlInterceptorManager.INSTANCE.checkIntercept(url)) {
            Activity activity = WebActivityOwner.fromAttached(rendaVelWebView);
            if (activity != null) {
                activity.finish();
            }
        }
        super.onPageStarted(webView, url, favicon);
        // Callbacks are reset after super, so each new page starts without those of the previous
        // one.
        rendaVelWebView.resetCallbacks();
        String sanitizedUrl = WebDiagnosticSanitizer.sanitizeUrl(url);

        Param param = new Param();
        param.put("method", "onPageStarted");
        param.put("url", sanitizedUrl);
        logD(param);

        WebViewStatics.onPageStarted(webView, sanitizedUrl);
    }

    @Override
    public void onReceivedError(RendavelWebView webView, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        Param param = new Param();
        param.put("method", "onReceivedError");
        param.put("errorCode", errorCode);
        param.put("description", description);
        String sanitizedUrl = WebDiagnosticSanitizer.sanitizeUrl(failingUrl);
        param.put(URL, sanitizedUrl);
        logE(param);

        WebViewStatics.onReceivedError(webView, sanitizedUrl, errorCode, description);
    }

    @Override
    public void onReceivedError(final RendavelWebView webView, final WebResourceRequest request,
                                final WebResourceError error) {
        super.onReceivedError(webView, request, error);
        Param param = new Param();
        param.put("method", "onReceivedError");
        String sanitizedUrl = WebDiagnosticSanitizer.sanitizeUrl(request.getUrl().toString());
        param.put(URL, sanitizedUrl);
        param.put("errorCode", error.getErrorCode());
        param.put("description", error.getDescription());
        logE(param);

        WebViewStatics.onReceivedError(webView,
                sanitizedUrl,
                error.getErrorCode(), error.getDescription().toString());
    }

    @Override
    public void onReceivedHttpError(RendavelWebView webView, WebResourceRequest request,
                                    WebResourceResponse errorResponse) {
        super.onReceivedHttpError(webView, request, errorResponse);

        Param param = new Param();
        param.put("method", "onReceivedHttpError");
        param.put("statusCode", errorResponse.getStatusCode());
        param.put("description", errorResponse.getReasonPhrase());
        String sanitizedUrl = WebDiagnosticSanitizer.sanitizeUrl(request.getUrl().toString());
        param.put(URL, sanitizedUrl);

        logE(param);

        WebViewStatics.onReceivedError(webView, sanitizedUrl,
                errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
    }

    @Override
    public void onReceivedSslError(RendavelWebView webView, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(webView, handler, error);
        Param param = new Param();
        param.put("method", "onReceivedSslError");
        param.put("primaryError", error.getPrimaryError());
        String sanitizedUrl = WebDiagnosticSanitizer.sanitizeUrl(webView.getUrl());
        param.put(URL, sanitizedUrl);

        logE(param);

        WebViewStatics.onReceivedError(webView, sanitizedUrl,
                error.getPrimaryError(), "SslError");
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(RendavelWebView webView, WebResourceRequest request) {
        // Main-frame PDF requests are handed over to the UI thread, once per URL.
        if (request != null && request.isForMainFrame()) {
            Uri uri = request.getUrl();
            String url = uri == null ? null : uri.toString();
            PdfDocumentUtil pdfDocumentUtil = PdfDocumentUtil.INSTANCE;
            // Only a PDF main-frame address with no download already active for it is taken. A
            // second request for the same URL while the first is still pending makes
            // markPendingPdfIntercept return false, so the work is not posted twice.
            if (pdfDocumentUtil.isUrlPdf(url, null, null)
                    && !pdfDocumentUtil.isPdfRequestActive(rendaVelWebView, url)) {
                if (!markPendingPdfIntercept(url)) {
                    return null;
                }
                // If the view refuses the post, the mark is removed, but only while it still names
                // this URL, so a newer pending URL is kept. Every path returns null, so the
                // request itself is never answered from here.
                if (!rendaVelWebView.post(() -> runPendingPdfIntercept(url))) {
                    clearPendingPdfIntercept(url);
                }
            }
        }
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(RendavelWebView webView, String url) {
        // A pending bridge task and any waiting PDF intercept are dropped before the new URL is
        // examined, because a new navigation supersedes them.
        rendaVelWebView.mBridge.getPendingTask().cancel();
        clearPendingPdfIntercept();
        // Unlike onPageStarted, loading is not stopped here; the URL is instead reported as
        // handled by returning true.
        if (handlePdfUrl(url, false)) {
            return true;
        }

        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("rendavel-link://?json=")) {
                try {
                    JSONObject jsonObject = new JSONObject(
                            URLDecoder.decode(
                                    url.substring(url.indexOf("json=") + 5),
                                    "utf-8"));

                    Action action = new Action().parse(jsonObject);
                    Action.Companion.doAction(mContext, action);
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith("weldalor://app.example/applinks")) {
                Action.Companion.handleUriFromWeb(mContext, Uri.parse(url));
                return true;
            } else if (url.startsWith("rendavel-read://app.example/applinks")) {
                // These two branches return the launcher's own result, unlike the neighbouring
                // branches, which always report the URL as handled.
                return externalIntentLauncher.openViewUrl(url);
            } else if (url.startsWith("intent://")) {
                return externalIntentLauncher.openIntentUrl(url);
            } else if (UrlUtil.INSTANCE.isAppQQSimpleLink(url)) {
                // A link whose package name is empty is still reported as handled, just without a
                // download.
                String pkgName = UrlUtil.INSTANCE.getAppQQSimplePackage(url);
                if (!TextUtils.isEmpty(pkgName)) {
                    PackageDownload.INSTANCE.downloadPackage(mContext, pkgName);
                }

                return true;
            } else if (UrlUtil.INSTANCE.isForbiddenUrl(url)) {
                // Forbidden URLs are reported as handled with no other action.
                return true;
            } else {
                // Without an attached activity there is nothing to route from, so the URL is left
                // to the web view.
                Activity activity = WebActivityOwner.fromAttached(rendaVelWebView);
                if (activity == null) {
                    return false;
                }
                Param startParam = new Param();
                startParam.put("method", "openInBrowser");
                startParam.put(URL, url);
                // The route's boolean result for the openInBrowser method decides which branch
                // below runs.
                boolean openInBrowser = RouterConstants.INSTANCE.openUrl(activity,
                        "/app/web/open/in/browser", startParam).getResult();
                // An http or https URL that the route declines is sent back with method
                // validateUrl. A replacement in the answer's url field is loaded in this web view,
                // while a failed or empty answer returns false. Other schemes, and web URLs the
                // route accepts, go to openUrlExternally.
                if ((url.startsWith("http:") || url.startsWith("https:")) && !openInBrowser) {
                    Param validateParam = new Param();
                    validateParam.put("method", "validateUrl");
                    validateParam.put(URL, url);
                    RouteResult result = RouterConstants.INSTANCE.openUrl(activity,
                            "/app/web/open/in/browser", validateParam);
                    String newUrl = result.getData().optString(URL);
                    if (!result.getResult() || TextUtils.isEmpty(newUrl)) {
                        return false;
                    }
                    webView.loadUrl(newUrl);
                } else {
                    try {
                        // A failed external open returns false instead of propagating the
                        // exception.
                        AndroidPlatformUtil.openUrlExternally(mContext, url);
                    } catch (Exception ex) {
                        return false;
                    }
                }
                return true;
            }
        }

        // A null or empty URL is never handled here.
        return false;
    }

    /**
     * Returns true for every PDF URL, whether it starts a download or finds one already active;
     * only non-PDF URLs return false. shouldStopLoading is true from onPageStarted and the posted
     * intercept, where loading has already begun, and false from shouldOverrideUrlLoading.
     */
    private boolean handlePdfUrl(String url, boolean shouldStopLoading) {
        if (!PdfDocumentUtil.INSTANCE.isUrlPdf(url, null, null)) {
            return false;
        }

        // An active request for this URL means another path already began its download, so nothing
        // is repeated and the caller still treats it as handled.
        if (PdfDocumentUtil.INSTANCE.isPdfRequestActive(rendaVelWebView, url)) {
            return true;
        }

        if (shouldStopLoading) {
            rendaVelWebView.stopLoading();
        }
        // Views and callbacks from any previous PDF or page are released before the new download
        // starts.
        rendaVelWebView.releasePdfViews();
        rendaVelWebView.resetCallbacks();

        PdfDocumentUtil.INSTANCE.downloadPdfDocument(mContext, rendaVelWebView, url);
        return true;
    }

    private void logD(Param param) {
        log(param, false);
    }

    private void logE(Param param) {
        log(param, true);
    }

    /**
     * Errors go to Log.e and everything else to TKLog.debug. Both use the runtime class's simple
     * name as the tag, so a subclass would log under its own name.
     */
    private void log(Param param, boolean isError) {
        if (param == null) {
            return;
        }

        String tag = this.getClass().getSimpleName();
        if (isError) {
            Log.e(tag, param.toString());
        } else {
            TKLog.debug(tag, param.toString());
        }
    }

    /**
     * Runs from the view's queue and proceeds only if this URL is still pending; a newer
     * navigation or a refused post would have reset it. Consuming the mark also lets a later
     * request for the same URL be posted again.
     */
    private void runPendingPdfIntercept(String url) {
        if (!consumePendingPdfIntercept(url)) {
            return;
        }

        // The view may have been destroyed between the post and this run.
        if (rendaVelWebView.isDestroyed()) {
            return;
        }
        handlePdfUrl(url, true);
    }

    /**
     * Returns false for a URL that is already pending. For example, two intercepts of a.pdf before
     * the first post runs: the second is dropped. A different URL replaces the pending one, which
     * makes the older runnable's consume fail.
     */
    private boolean markPendingPdfIntercept(String url) {
        synchronized (pdfInterceptLock) {
            if (TextUtils.equals(pendingPdfInterceptUrl, url)) {
                return false;
            }
            pendingPdfInterceptUrl = url;
            return true;
        }
    }

    private boolean consumePendingPdfIntercept(String url) {
        synchronized (pdfInterceptLock) {
            if (TextUtils.equals(pendingPdfInterceptUrl, url)) {
                pendingPdfInterceptUrl = null;
                return true;
            }
            return false;
        }
    }

    private void clearPendingPdfIntercept(String url) {
        synchronized (pdfInterceptLock) {
            // Clears only while this URL is still the pending one, leaving a newer mark alone.
            if (TextUtils.equals(pendingPdfInterceptUrl, url)) {
                pendingPdfInterceptUrl = null;
            }
        }
    }

    /**
     * The unconditional form, used when a new navigation starts.
     */
    private void clearPendingPdfIntercept() {
        synchronized (pdfInterceptLock) {
            pendingPdfInterceptUrl = null;
        }
    }
}
