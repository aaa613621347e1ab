/*
 * Builds the final page URL from fragment arguments and query flags, then loads it in one of three
 * ways and wires the page's share, progress and close events back to this fragment. initData must
 * run before initViews, because initViews reads mUrl, sourceType, postUrlParams and
 * mBackGroundColor. Share requests from the page end up in one ShareDialog, which is filled once
 * the images have loaded. Visibility and lifecycle changes are passed on to the web view, and
 * onDestroy clears it so that later callbacks see null and return early.
 */
package cn.obvalia.talk.module.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.common.HttpRequester;
import cn.obvalia.talk.module.homepage.HomePageEvent;
import cn.obvalia.talk.module.message.model.ChatMessage;
import cn.obvalia.talk.module.order.ShareStarEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.dialog.WxDialogHelper;
import com.obvalia.talk.baseui.utils.FeatureFlags;
import com.obvalia.utils.EventMessage;

import common.chat.api.model.EventType;
import common.talk.app.R;
import common.talk.app.stats.tracker.EventTracker;
import common.web.kit.WebViewUtils;

import lib.util.net.HttpResponse;
import lib.util.net.ImageDownloadTask;
import lib.util.route.RouteManager;
import lib.util.social.ShareChannel;
import lib.util.ui.kit.fragment.BaseDataBindingFragment;
import lib.util.ui.kit.model.ShareActionParser;
import lib.util.ui.kit.share.ShareContent;
import lib.util.ui.kit.share.ShareDialog;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts a RendaVelWebView in a fragment. The K_* arguments choose the URL, how it is loaded and the
 * title. An optional chat card also makes the page shareable.
 */
@Route(path = "/talk/module/web/fragment/palfishwebview")
public class RendaVelWebViewFragment extends BaseDataBindingFragment
        implements RendaVelWebView.OnJsShareListener,
        WebViewUtils.OnWebShareListener, WebViewUtils.OnWebPageListener {

    /**
     * Query key that turns on immersive mode. It counts only when its value is "1" and an activity
     * is attached.
     */
    public static final String RENDAVEL_IMMERSIVE = "rendavel_immersive";
    public static final String WEB_VIEW_BACK_GROUND = "bg_color";

    /**
     * Added to the query of URLs that WebViewUtils.isRendavelUrl does not recognise, when
     * in_rendavel is true. True is also the default when the argument is absent.
     */
    private static final String RENDAVEL_LINK_TAG_IN = "inpalfish=1";

    /**
     * Argument keys read in initData. Each one is optional except the url.
     */
    static final String K_MARK_IN_PALFHS = "in_rendavel";
    static final String K_OBJECT_TITLE = "title";
    static final String K_OBJECT_URL = "url";
    static final String K_OBJECT_RIGHT_DATA = "right_data";
    static final String K_OBJECT_CARD = "card";
    static final String K_SOURCE_TYPE = "source_type";
    static final String K_POST_URL_PARAM = "post_param";
    static final String AND_MARK = "&";
    static final String NUMBER_ONE = "1";
    static final String QUESTION_MARK = "?";

    /**
     * Defaults to white in initData. It changes only when the URL query carries a bg_color that
     * Color.parseColor accepts.
     */
    private int mBackGroundColor;
    private ChatMessage mCard;
    private RendaVelWebView wvWebPage;
    private WebViewActivity.RightTopCornerClickData mData;
    private ShareDialog mViewShare;
    private ProgressBar pBar;
    private String mUrl;
    private String mTitle;
    private boolean bMarkInpalfish;
    private ImageView imvClose;
    private ImageDownloadTask mDownloadTask;
    /**
     * 1001 when the argument is missing. 1002 and 1003 pick the post and html loading paths in
     * initViews.
     */
    private int sourceType;
    private String postUrlParams;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_webview;
    }

    /**
     * Returns false to stop setup when there is no URL, or when the URL only asked to open an
     * in-app route and that route opened. Otherwise it rewrites mUrl for the test host and the
     * in_rendavel tag and returns true.
     */
    @Override
    protected boolean initData() {
        mBackGroundColor = Color.WHITE;
        Bundle args = getArguments();
        if (null != args) {
            bMarkInpalfish = args.getBoolean(K_MARK_IN_PALFHS, true);
            mTitle = args.getString(K_OBJECT_TITLE);
            mUrl = args.getString(K_OBJECT_URL);
            mData = (WebViewActivity.RightTopCornerClickData) args.getSerializable(K_OBJECT_RIGHT_DATA);
            sourceType = args.getInt(K_SOURCE_TYPE, 1001);
            postUrlParams = args.getString(K_POST_URL_PARAM);
        }
        // If arguments are missing, mUrl stays null and setup stops here. That is why
        // getArguments() is not checked for null further down.
        if (TextUtils.isEmpty(mUrl)) {
            return false;
        }
        // The test-host swap runs before the route check. In a test build, a www host URL is
        // therefore already on the test host when the route host is compared.
        if (HttpRequester.isTestEnvironment()) {
            if (mUrl.contains("m.learning.example")) {
                mUrl = mUrl.replace("m.learning.example", "test.learning.example");
            } else if (mUrl.contains("www.learning.example")) {
                mUrl = mUrl.replace("www.learning.example", "test.learning.example");
            }
        }
        if (mUrl.contains(QUESTION_MARK)) {
            Map<String, String> params = splitQuery(mUrl.substring(mUrl.indexOf(QUESTION_MARK) + 1));
            // A route jump happens only when "route" is the single parameter and the host is one
            // of the two learning hosts. If openRoute fails, the page loads as a normal web page.
            if (params.size() == 1 && params.containsKey("route")) {
                Uri uri = Uri.parse(mUrl);
                String route = params.get("route");
                if ("m.learning.example".equals(uri.getHost())
                        || "test.learning.example".equals(uri.getHost())) {
                    boolean ret = RouteManager.getInstance().openRoute(getMActivity(), route);
                    if (ret) {
                        return false;
                    }
                }
            }
            // A bad value such as "bg_color=blue1" makes parseColor throw, and the colour falls
            // back to white.
            if (params.containsKey("bg_color")) {
                try {
                    mBackGroundColor = Color.parseColor(params.get("bg_color"));
                } catch (IllegalArgumentException e) {
                    mBackGroundColor = Color.WHITE;
                }
            }

            // Immersive mode needs the value "1". A bare "rendavel_immersive" with no '=' also
            // counts, since splitQuery gives it "1".
            if (params.containsKey(RENDAVEL_IMMERSIVE)
                    && getMActivity() != null
                    && TextUtils.equals("1", params.get(RENDAVEL_IMMERSIVE))) {
                FeatureFlags.DeviceInfo.setImmersive(getMActivity(), false, true);
            }
        }

        if (bMarkInpalfish && !WebViewUtils.isRendavelUrl(mUrl)) {
            if (mUrl.contains(QUESTION_MARK)) {
                mUrl += AND_MARK;
                mUrl += RENDAVEL_LINK_TAG_IN;
            } else {
                mUrl += QUESTION_MARK;
                mUrl += RENDAVEL_LINK_TAG_IN;
            }
        }

        // The card is optional. When present, it supplies the share content used by doShare.
        mCard = (ChatMessage) getArguments().getSerializable(K_OBJECT_CARD);
        return true;
    }

    /**
     * The views are looked up before the activity check. Without an activity, nothing is loaded
     * and no listeners are set.
     */
    @Override
    protected void initViews() {
        mViewShare = new ShareDialog(getMActivity());
        wvWebPage = rootView.findViewById(R.id.wvWebPage);
        pBar = rootView.findViewById(R.id.pBar);
        imvClose = rootView.findViewById(R.id.imvClose);
        if (getMActivity() == null) {
            return;
        }

        // The close icon is replaced with a different drawable in every app except the junior app.
        if (!BaseApp.isJuniorApp()) {
            imvClose.setImageDrawable(ContextCompat.getDrawable(getMActivity(),
                    R.drawable.direct_broadcasting_close2));
        }
        wvWebPage.setOnNavCloseListener(this);
        wvWebPage.setOnJsShare(this);
        wvWebPage.setWebPageLoadingListener(this);
        // 1002: post the url with parameters, 1003: load the url text as html, otherwise a plain load
        switch (sourceType) {
            case 1002: {
                // An empty or missing post_param still sends a POST, with a zero-length body.
                byte[] postData = new byte[0];
                if (!TextUtils.isEmpty(postUrlParams)) {
                    postData = postUrlParams.getBytes(StandardCharsets.UTF_8);
                }
                wvWebPage.postUrl(mUrl, postData);
                break;
            }
            case 1003: {
                wvWebPage.loadData(mUrl, "text/html", StandardCharsets.UTF_8.toString());
                break;
            }
            default: {
                wvWebPage.loadUrl(mUrl);
            }
        }
        // The colour from initData is applied after the load call, for each of the three load
        // paths.
        wvWebPage.setBackgroundColor(mBackGroundColor);
        imvClose.setOnClickListener(v -> {
            if (getMActivity() != null) {
                getMActivity().finish();
            }
        });
    }

    /**
     * Parses a query string into an ordered map. Each pair is URL-decoded, and a later duplicate
     * key overwrites an earlier one. For example, "a=1&b&a=3" gives {a=3, b=1}: a pair with no '='
     * is given the value "1". A pair that fails to decode is skipped, and a null query yields an
     * empty map.
     */
    private Map<String, String> splitQuery(String query) {
        final String kETag = "=";
        Map<String, String> params = new LinkedHashMap<>();
        if (null != query) {
            String[] pairs = query.split(AND_MARK);
            for (String pair : pairs) {
                try {
                    int idx = pair.indexOf(kETag);
                    if (idx >= 0) {
                        String key = URLDecoder.decode(pair.substring(0, idx),
                                StandardCharsets.UTF_8.toString());
                        String value = URLDecoder.decode(pair.substring(idx + 1),
                                StandardCharsets.UTF_8.toString());
                        params.put(key, value);
                    } else {
                        String key = URLDecoder.decode(pair,
                                StandardCharsets.UTF_8.toString());
                        String value = "1";
                        params.put(key, value);
                    }
                } catch (Exception e) {
                }
            }
        }
        return params;
    }

    /**
     * Results are passed on to the web view, so that pickers it started can deliver their data.
     * After onDestroy the field is null and results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null == wvWebPage) {
            return;
        }

        wvWebPage.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clearing and nulling the web view makes the event, result and visibility callbacks skip
     * their work after destruction.
     */
    @Override
    public void onDestroy() {
        if (wvWebPage != null) {
            wvWebPage.clear();
            wvWebPage = null;
        }
        super.onDestroy();
    }

    /**
     * A star-share event or a coin-mall refresh event reloads the current page so that it shows
     * updated state.
     */
    @Override
    public void onEventMainThread(@NotNull EventMessage eventMessage) {
        if (null == wvWebPage) {
            return;
        }
        if (ShareStarEvent.kShareStar == eventMessage.getEventType()) {
            wvWebPage.reload();
        } else if (HomePageEvent.RefreshCoinMall == eventMessage.getEventType()) {
            wvWebPage.reload();
        }
    }

    /**
     * True when the page has set up sharing through JS or a chat card was passed in.
     */
    private boolean hasShare() {
        return (wvWebPage != null && wvWebPage.hasJsSetShare()) || mCard != null;
    }

    @Override
    public void onNavBack() {
    }

    @Override
    public void onNavClose() {
        if (getMActivity() != null) {
            getMActivity().finish();
        }
    }

    @Override
    public void onJsShareConfigured() {

    }

    @Override
    public void onReceivedTitle(String title) {

    }

    /**
     * Progress 100 hides the bar. Any other value shows it with that value, so a new load makes it
     * visible again.
     */
    @Override
    public void onProgressChanged(int newProgress) {
        if (100 == newProgress) {
            pBar.setVisibility(View.GONE);
        } else {
            pBar.setVisibility(View.VISIBLE);
            pBar.setProgress(newProgress);
        }
    }

    /**
     * When the fragment resumes while hidden from the user, the web view is paused instead of
     * resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            if (wvWebPage != null) {
                wvWebPage.onResume();
            }
        } else {
            if (wvWebPage != null) {
                wvWebPage.onPause();
            }
        }
    }

    /**
     * Fills the share dialog in two stages. First it sets text and avatar right away without a
     * bitmap. Once the share image loads, it sets the listener, the bitmap, the chat-card JSON
     * content and the callback. Only then does it show the channel picker or share straight to one
     * channel.
     */
    @Override
    public void onShare(@NonNull WebViewShareParams params, Bitmap thumbBmp, WXMiniProgramObject objectMini, String userName, WebViewUtils.WebShareCallback callback, ShareDialog.ShareDialogListener listener) {
        mViewShare.setShareInfo(params.getTitle(),
                params.getDescription(),
                params.getUrl(), null,
                params.getAvatar());
        ChatMessage message = new ChatMessage(
                params.getTitle(),
                params.getTitle(),
                params.getImageUrl(),
                params.getUrl(),
                params.getTitle(),
                params.getRoute(),
                params.getDescription(),
                params.getAvatar());
        if (!TextUtils.isEmpty(params.getAction())) {
            try {
                message.setAction(new ShareActionParser().parse(new JSONObject(params.getAction())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        message.setShowType(ChatMessage.ShowType.fromType(params.getShowType()));
        String title = params.getTitle();
        String description = params.getDescription();
        String url = params.getUrl();
        // The title, description and URL are copied into locals before the async load, so the
        // callback uses the values from this call.
        AppInstances.imageLoader().loadImage(params.getImageUrl(), (succ, bmp, uri) -> {
            mViewShare.setListener(listener);
            mViewShare.setAvatar(AppInstances.imageLoader().getCachedImage(params.getImageUrl()));
            mViewShare.setShareInfo(title,
                    description,
                    url,
                    bmp,
                    params.getImageUrl());
            mViewShare.setShareContent(new ShareContent(EventType.kRendaVelCard, message.toJson().toString()));
            mViewShare.setWebShareCallback(callback);
            // When userName is non-empty, it is given to the image loader, and the result becomes
            // the mini program's image before sharing. Otherwise sharing goes ahead without a mini
            // program.
            if (!TextUtils.isEmpty(userName)) {
                AppInstances.imageLoader().loadImage(userName, (s, bitmap, uri1) -> {
                    mViewShare.setMiniProgram(objectMini, bitmap);
                    // kAll shows the picker with this fragment's title and routes the chosen
                    // channel through onShareItemSelected. Any other social type shares to that
                    // channel directly.
                    if (params.getSocialType() == ShareChannel.kAll) {
                        mViewShare.showDialog(mTitle, params.getShowRendaVel(), c -> onShareItemSelected(c));
                    } else {
                        mViewShare.shareTo(params.getSocialType());
                    }
                });
            } else {
                if (params.getSocialType() == ShareChannel.kAll) {
                    mViewShare.showDialog(mTitle, params.getShowRendaVel(), c -> onShareItemSelected(c));
                } else {
                    mViewShare.shareTo(params.getSocialType());
                }
            }
        });
    }

    /**
     * The listener and callback are set right away, but the share text and bitmap arrive only
     * after the image loads. The WeChat choice can therefore be shown before that data is in the
     * dialog.
     */
    @Override
    public void onShareToWeChat(String title, String description, String imgUrl, String pageUrl,
                                String cardBuy, ShareDialog.ShareDialogListener listener,
                                WebViewUtils.WebShareCallback callback) {
        mViewShare.setListener(listener);
        mViewShare.setWebShareCallback(callback);
        AppInstances.imageLoader().loadImage(imgUrl, (succ, bmp, uri) -> {
            mViewShare.setAvatar(AppInstances.imageLoader().getCachedImage(imgUrl));
            mViewShare.setShareInfo(title, description, cardBuy, bmp, imgUrl);
        });

        if (getMActivity() == null) {
            return;
        }

        // Choice 0 shares to the WeChat chat channel and choice 1 to the circle channel. Any other
        // index does nothing.
        WxDialogHelper.instance.show(getMActivity(), idx -> {
            switch (idx) {
                case 0: {
                    mViewShare.shareTo(ShareChannel.kWeiXin);
                    break;
                }
                case 1: {
                    mViewShare.shareTo(ShareChannel.kWeiXinCircle);
                    break;
                }
            }
            return null;
        });
    }

    /**
     * Shares the chat card given in the arguments. With no card it does nothing.
     */
    private void doShare() {
        if (mCard == null) {
            return;
        }

        mViewShare.setShareInfo(mCard.getTitle(), mCard.getDescription(),
                mCard.getImageUrl(), null, mCard.getUrl(), true);
        mViewShare.setShareContent(new ShareContent(EventType.kRendaVelCard, mCard.toJson().toString()));
        // When a channel is picked, a loading dialog shows while mCard's URL is downloaded to a
        // temp file. The channel is set once at once and again after a successful download, with
        // the decoded bitmap.
        mViewShare.showDialog(getString(R.string.share), true, channel -> {
            HttpResponse requestOption = AppInstances.httpEngine();
            LoadingDialogUtil.show(getMActivity());
            onShareItemSelected(channel);
            mDownloadTask = new ImageDownloadTask(mCard.getUrl(), requestOption,
                    getSharedPictureTempPath(), null, false, false, r -> {
                LoadingDialogUtil.dismiss(getMActivity());
                // On a failed download, the dialog is dismissed and the bitmap is left unset.
                if (!r.response.success) {
                    return;
                }

                final Bitmap bitmap = BitmapFactory.decodeFile(getSharedPictureTempPath());
                mViewShare.setBitmap(bitmap);
                mViewShare.setSelectedChannel(channel);
            });
            mDownloadTask.execute();
        });
    }

    /**
     * Fixed file name in the temp directory. Each download overwrites the previous image.
     */
    private String getSharedPictureTempPath() {
        return AppInstances.pathManager().tempDir() + "web_shared_bitmap.png";
    }

    /**
     * Always records the chosen channel in the dialog. Tracking runs only for the invite-friend
     * page URL.
     */
    private void onShareItemSelected(int channel) {
        mViewShare.setSelectedChannel(channel);

        if (!mUrl.contains("/teacher/mobile/invite/invite_friend.html")) {
            return;
        }

        // Each channel group sends its own label under the Invite_Teacher event. Channels not
        // listed track nothing.
        switch (channel) {
            case 1:
            case 2: {
                EventTracker.track(getMActivity(), "Invite_Teacher", "微信邀请老师");
                break;
            }
            case 4:
            case 5: {
                EventTracker.track(getMActivity(), "Invite_Teacher", "QQ邀请老师");
                break;
            }
            case 3: {
                EventTracker.track(getMActivity(), "Invite_Teacher", "微博邀请老师");
                break;
            }
            case 9:
            case 10: {
                EventTracker.track(getMActivity(), "Invite_Teacher", "Facebook邀请老师");
                break;
            }
            case 8: {
                EventTracker.track(getMActivity(), "Invite_Teacher", "Twitter邀请老师");
                break;
            }
            case 6: {
                EventTracker.track(getMActivity(), "Invite_Teacher", "复制邀请链接");
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Unlike onResume, this also tells the web view that the activity resumed or paused, but only
     * when an activity is attached.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            if (wvWebPage != null) {
                wvWebPage.onResume();
                if (getMActivity() != null) {
                    wvWebPage.onActivityResumed(getMActivity());
                }
            }
        } else {
            if (wvWebPage != null) {
                wvWebPage.onPause();
                if (getMActivity() != null) {
                    wvWebPage.onActivityPaused(getMActivity());
                }
            }
        }
    }
}
