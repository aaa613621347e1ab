/*
 * Shows a web page in a WebView under the given title. When a Banner is passed, it also adds a
 * share action and, for banners of type 1, a button for the linked system user. launch packs the
 * title, URL and banner into extras; initParams reads them, initViews binds the views and the
 * share helper, and initData configures and loads the page. The back key walks the page history
 * before leaving, and prepareShareContent builds the share payload from the banner.
 */
package cn.obvalia.talk.ui.utils.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.obvalia.talk.R;
import cn.obvalia.talk.common.banner.Banner;
import cn.obvalia.talk.common.util.AppConfig;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.ShareHelper;

public class WebViewActivity extends BaseActivity {
    private String title;
    private String url;
    private WebView webView;
    private Button systemUserButton;
    ProgressBar progressBar;
    Banner banner;

    private ShareHelper shareHelper;

    public static void start(Context context, String title, String url, Banner banner) {
        launch(context, title, url, banner, -1);
    }

    public static void launch(Context context, String title, String url, Banner banner, int requestCode) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("banner", banner);
        // A negative requestCode, as passed by start, or a non-Activity context falls back to a
        // plain startActivity, and then no result is delivered.
        if (0 <= requestCode
                && context instanceof Activity) {
            ((Activity)context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected boolean initParams() {
        title = this.getIntent().getStringExtra("title");
        url = this.getIntent().getStringExtra("url");
        banner = (Banner)this.getIntent().getSerializableExtra("banner");
        return true;
    }

    @Override
    protected void initViews() {
        shareHelper = new ShareHelper(this);

        navBar.setLeftText(title);
        webView = (WebView)findViewById(R.id.wvWebPage);
        progressBar = (ProgressBar)findViewById(R.id.pBar);
        systemUserButton = (Button)this.findViewById(R.id.btnSystemUser);
    }

    @Override
    protected void initData() {
        // Without a banner the page shows neither the share icon nor the system-user button.
        if (null != banner) {
            navBar.setRightImageResource(R.drawable.img_navbar_share);
            if (banner.getType() == 1) { //有关联系统账号
                systemUserButton.setVisibility(View.VISIBLE);
                if (null != banner.getSystemUser()) {
                    systemUserButton.setText(banner.getSystemUser().getName());
                } else {
                    // Falls back to the name stored on the banner when no system user object is
                    // attached.
                    systemUserButton.setText(banner.getSystemUserName());
                }
                systemUserButton.setOnClickListener(new SystemUserClickListener(this));
            }
        }

        WebSettings websettings = webView.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setDefaultTextEncodingName("UTF-8");
        websettings.setDomStorageEnabled(true);
        websettings.setAllowFileAccess(true);
        websettings.setAppCacheEnabled(true);
        // LOAD_NO_CACHE fetches every resource from the network instead of the cache; the wide
        // viewport together with overview mode scales the page to the screen width.
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websettings.setUseWideViewPort(true);
        websettings.setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new WebClient(this));
        webView.loadUrl(url);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history and leaves the activity only once there is
        // nothing left to go back to.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void prepareShareContent() {
        super.prepareShareContent();

        // Requires a non-null banner; the share title falls back to the page title when the
        // banner's share title is empty.
        shareHelper.setShareContent(TextUtils.isEmpty(banner.getShareTitle()) ? title : banner.getShareTitle(), banner.getShareContent(), url,
                BitmapFactory.decodeResource(getResources(), R.drawable.share_logo), AppConfig.kShareLogoUrl.value(), true);
        shareHelper.setShareTitle(title, false);
        EventTracker.onEvent(this, "banner", "点击分享所有渠道");
    }
}
