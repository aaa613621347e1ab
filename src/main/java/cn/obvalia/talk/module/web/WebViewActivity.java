/*
 * Hosts an in-app web page: the launching intent supplies a URL and options, initData normalizes
 * that URL and reads display flags from its query string, and initViews loads it by GET, POST or
 * inline HTML and wires the page callbacks. The nav bar, floating close button, orientation and
 * immersive mode are recomputed from shared flags (bIsFullScreen, bIsHideCloseButton,
 * bIsOrientationLandspace) whenever the page or the lifecycle changes them. Sharing comes either
 * from an intent-supplied card (doShare) or from page script (onShare, onShareToWeChat), all
 * through one ShareDialog. A page-side coupon handler keeps its script callback, opens a coupon
 * picker route, and answers that callback when the picker's result event arrives in
 * onEventMainThread.
 */
package cn.obvalia.talk.module.web;

import android.app.Activity;
import android.content.Context;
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
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.message.model.ChatMessage;
import cn.obvalia.talk.module.order.ShareStarEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.obvalia.pay.coupon.model.Coupon;
import com.obvalia.pay.coupon.model.CouponEvent;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.dialog.BindWXServiceDlg;
import com.obvalia.talk.baseui.dialog.WxDialogHelper;
import com.obvalia.talk.baseui.utils.BaseServerHelper;
import com.obvalia.talk.baseui.utils.FeatureFlags;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.PathManager;

import base.ui.web.WebViewUtils;
import base.ui.image.ImageLoader;
import base.im.model.type.EventType;
import base.talk.app.DrawableRes2;
import base.talk.app.DrawableRes3;
import base.talk.app.IdRes;
import base.talk.app.LayoutRes;
import base.talk.app.StringRes;
import base.talk.app.utils.stat.EventTracker;

import lib.kit.share.ShareChannel;
import lib.kit.net.ImageDownloadTask;
import lib.kit.net.HttpResponse;
import lib.kit.im.chat.share.ShareContent;
import lib.kit.im.chat.share.ShareDialog;
import lib.kit.im.chat.action.ShareActionParser;
import lib.kit.route.RouteManager;
import lib.kit.json.JsonResult;

import java.io.Serializable;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import me.jessyan.autosize.internal.CustomAdapt;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(
    path = "/talk/web/webview"
)
public class WebViewActivity extends BaseActivity implements RendaVelWebView.OnJsShareListener, WebViewUtils.OnWebShareListener, WebViewUtils.OnWebPageListener, CustomAdapt {
   /**
    * Query tag that initData appends to non-external URLs when the in_rendavel extra is true.
    */
   private static final String RENDAVEL_LINK_TAG_IN = "inpalfish=1";
   /**
    * Intent extra keys; initData reads the same keys as string literals, so a renamed constant
    * must be renamed there too.
    */
   static final String K_OBJECT_TITLE = "title";
   static final String K_OBJECT_CARD = "card";
   static final String K_OBJECT_URL = "url";
   static final String K_OBJECT_RIGHT_DATA = "right_data";
   static final String K_MARK_IN_PALFHS = "in_rendavel";
   static final String K_SOURCE_TYPE = "source_type";
   static final String K_POST_URL_PARAM = "post_param";
   private static final String DOMAIN_W_RELEASE = "www.weldalor.com";
   private static final String DOMAIN_RELEASE = "m.weldalor.com";
   private static final String DOMAIN_TEST = "test.weldalor.com";
   private static final String PARAM_START = "?";
   private static final String PARAM_DIVIDER = "&";
   private static final String PARAM_DEFAULT_TRUE_VALUE = "1";
   private static final String UTF8 = "UTF-8";
   /**
    * Query parameter names that initData looks for; a parameter given without a value counts as
    * "1", because that is what splitQuery stores for it.
    */
   public static final String RENDAVEL_FULLSCREEN = "rendavel_fullscreen";
   public static final String DISABLE_BACK_ICON = "disable_back_icon";
   public static final String HIDE_CLOSE_BUTTON = "hide_close_button";
   public static final String RENDAVEL_ORIENTATION = "rendavel_orientation";
   public static final String WEB_VIEW_BACK_GROUND = "bg_color";
   public static final String RENDAVEL_IMMERSIVE = "rendavel_immersive";
   private static final String COUPON = "coupon";
   private RendaVelWebView wvWebPage;
   private ProgressBar pBar;
   private ShareDialog mViewShare;
   private ImageDownloadTask mDownloadTask;
   private ChatMessage mCard;
   /**
    * Display flags set from the URL query in initData and changed later by the page through
    * OnNavBarAction; invalidNavBar and onResume read them.
    */
   private boolean bIsFullScreen = false;
   private boolean bIsHideCloseButton = false;
   private boolean bIsOrientationLandspace = false;
   private ImageView imvClose;
   private String mTitle;
   private String mUrl;
   private RightTopCornerClickData mData;
   private int sourceType;
   private String postUrlParams;
   private int mBackGroundColor;
   /**
    * Set by the "wx_service" event observed in onCreate and cleared in onResume after the dialog
    * is shown, so each event brings up the dialog at most once.
    */
   private boolean showWXServiceDlg;
   /**
    * Script callback of the last coupon "select" request; onEventMainThread answers it when a
    * coupon selection event arrives.
    */
   private WebViewUtils.JsCallback mCouponCallback = null;

   private void doShare() {
      // Does nothing without an intent card, so the nav share button only works for
      // page-configured sharing in that case.
      if (this.mCard != null) {
         this.mViewShare.setCardShareContent(this.mCard.getTitle(), this.mCard.getDescription(), this.mCard.getUrl(), null, this.mCard.getImageUrl(), true);
         this.mViewShare.setRendaVelShareContent(new ShareContent(EventType.kRendaVelCard, this.mCard.toJson().toString()));
         // The dialog's index is kept until the image download finishes; onShareItemSelected then
         // runs whether or not the download succeeded, and on failure no bitmap is attached.
         this.mViewShare.showShareDialog(this.getString(StringRes.share), true, (index) -> {
            HttpResponse httpResponse = HttpResponse.getInstance(BaseApp.getApplication());
            LoadingDialogUtil.show(this);
            // The card image is downloaded to the temp file and decoded from there, then attached
            // when the download succeeds, before sharing to the chosen index.
            this.mDownloadTask = new ImageDownloadTask(this.mCard.getImageUrl(), httpResponse, this.getSharedPictureTempPath(), null, false, false, (result) -> {
               LoadingDialogUtil.dismiss(this);
               if (result.response.success) {
                  this.mViewShare.setShareBitmap(BitmapFactory.decodeFile(this.getSharedPictureTempPath()));
               }

               this.onShareItemSelected(index);

            });
            this.mDownloadTask.execute();
         });
      }

   }

   private String getSharedPictureTempPath() {
      // Every share writes to the same file name under the app root dir, so each download
      // overwrites the previous one.
      return PathManager.getInstance().getRootDir() + "web_shared_bitmap.png";
   }

   private boolean hasShare() {
      // Because && binds tighter than ||, an intent card alone makes this true even when the web
      // view is null or the page set no share.
      return this.wvWebPage != null && this.wvWebPage.hasJsSetShare() || this.mCard != null;
   }

   private void invalidImmersive(boolean bEnable) {
      // Only the enabling case acts; passing false leaves the window as it is.
      if (bEnable) {
         FeatureFlags.DeviceInfo.setImmersive(this, false, true);
         if (this.bIsFullScreen) {
            FeatureFlags.DeviceInfo.setFullScreen(this);
         }
      }

   }

   private void invalidNavBar() {
      // Full screen hides the nav bar, and the floating close button takes its place unless the
      // URL is external or the close button was asked to be hidden.
      if (this.bIsFullScreen) {
         if (this.getMNavBar() != null) {
            this.getMNavBar().setVisibility(View.GONE);
         }

         if (!WebViewUtils.isExternalUrl(this.mUrl) && !this.bIsHideCloseButton) {
            this.imvClose.setVisibility(View.VISIBLE);
         } else {
            this.imvClose.setVisibility(View.GONE);
         }
      } else {
         if (this.getMNavBar() != null) {
            this.getMNavBar().setVisibility(View.VISIBLE);
         }

         this.imvClose.setVisibility(View.GONE);
      }

   }

   private void onShareItemSelected(int index) {
      this.mViewShare.shareByIndex(index);
      // Tracking applies only when the current URL contains the invite page path; each share index
      // maps to an event label, and indexes 7 and any unknown value send nothing.
      if (this.mUrl.contains("/teacher/mobile/invite/invite_friend.html")) {
         switch(index) {
            case 1:
            case 2:
               EventTracker.onEvent(this, "Invite_Teacher", "微信邀请老师");
               break;
            case 3:
               EventTracker.onEvent(this, "Invite_Teacher", "微博邀请老师");
               break;
            case 4:
            case 5:
               EventTracker.onEvent(this, "Invite_Teacher", "QQ邀请老师");
               break;
            case 6:
               EventTracker.onEvent(this, "Invite_Teacher", "复制邀请链接");
               break;
            case 7:
            default:
               break;
            case 8:
               EventTracker.onEvent(this, "Invite_Teacher", "Twitter邀请老师");
               break;
            case 9:
            case 10:
               EventTracker.onEvent(this, "Invite_Teacher", "Facebook邀请老师");
         }
      }

   }

   @Deprecated
   public static void open(Context context, String title, String url, ChatMessage card) {
      WebViewOption option = new WebViewOption(url);
      option.setMarkRendaVel(false);
      option.setTitle(title);
      option.setRendaVelCard(card);
      open(context, option);
   }

   @Deprecated
   public static void open(Context context, String url, WebViewActivity.RightTopCornerClickData data) {
      WebViewOption option = new WebViewOption(url);
      option.setRightTopCornerClickData(data);
      open(context, option);
   }

   private void setupNavigationBar() {
      if (this.getMNavBar() == null) {
         return;
      }

      // ivRight is used as the share button and ivRight2 as the custom button; with only custom
      // data and no share, the custom image and action move onto ivRight.
      ImageView ivNavShare = (ImageView)this.findViewById(IdRes.ivRight);
      ImageView ivNavCustom = (ImageView)this.findViewById(IdRes.ivRight2);
      // Three cases: share plus custom data shows both icons, custom data alone shows one, share
      // alone shows the share icon; with neither, the right side is left unchanged.
      if (this.hasShare() && this.mData != null) {
         this.getMNavBar().setOnRightViewClickListener(null);
         this.getMNavBar().setRightImageResources(DrawableRes3.img_navbar_share, this.mData.getResId());
         ivNavShare.setOnClickListener((v) -> {
            // canShare is checked at click time, so a page that withdrew its share setting after
            // setup gets no dialog.
            if (this.wvWebPage.canShare()) {
               this.doShare();
            }

         });
         ivNavCustom.setOnClickListener((v) -> {
            open(this, new WebViewOption(this.mData.getUrl()));
         });
      } else if (!this.hasShare() && this.mData != null) {
         this.getMNavBar().setRightImageResources(this.mData.getResId(), 0);
         ivNavShare.setOnClickListener((v) -> {
            open(this, new WebViewOption(this.mData.getUrl()));
         });
      } else if (this.hasShare()) {
         this.getMNavBar().setRightImageResources(DrawableRes3.img_navbar_share, 0);
         ivNavShare.setOnClickListener((v) -> {
            if (this.wvWebPage.canShare()) {
               this.doShare();
            }

         });
      }

   }

   /**
    * Splits "a=1&b" into an insertion-ordered map {a:"1", b:"1"}: both sides are URL-decoded, a
    * key without "=" gets "1", a later duplicate key overwrites the earlier value, and a pair that
    * fails to decode is skipped.
    */
   private Map<String, String> splitQuery(String query) {
      Map<String, String> query_pairs = new LinkedHashMap<>();
      if (query != null) {
         String[] pairs = query.split("&");

         for (String pair : pairs) {
            try {
               int idx = pair.indexOf("=");
               if (idx >= 0) {
                  query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
               } else {
                  query_pairs.put(URLDecoder.decode(pair, "UTF-8"), "1");
               }
            } catch (Exception e) {
            }
         }
      }

      return query_pairs;
   }

   public boolean checkIsBaseOnWidth() {
      return this.isBaseOnWidth();
   }

   public float getBaseSizeInDP() {
      return this.getSizeInDp();
   }

   protected int getLayoutResId() {
      return LayoutRes.activity_webview;
   }

   protected void getViews() {
      this.mViewShare = new ShareDialog(this);
      if (this.getMNavBar() != null) {
         this.getMNavBar().setLeftText(this.mTitle);
      }

      this.wvWebPage = (RendaVelWebView)this.findViewById(IdRes.wvWebPage);
      this.pBar = (ProgressBar)this.findViewById(IdRes.pBar);
      this.imvClose = (ImageView)this.findViewById(IdRes.imvClose);
   }

   protected boolean initData() {
      // -1 is opaque white in ARGB, the color used unless bg_color parses.
      this.mBackGroundColor = -1;
      boolean bMarkRendaVel = this.getIntent().getBooleanExtra("in_rendavel", true);
      this.mTitle = this.getIntent().getStringExtra("title");
      this.mUrl = this.getIntent().getStringExtra("url");
      this.mData = (WebViewActivity.RightTopCornerClickData)this.getIntent().getSerializableExtra("right_data");
      // Source type decides how initViews loads mUrl: 1002 posts the post_param extra, 1003 treats
      // mUrl as inline HTML, and 1001 (the default) or any other value is a normal load.
      this.sourceType = this.getIntent().getIntExtra("source_type", 1001);
      this.postUrlParams = this.getIntent().getStringExtra("post_param");
      // Returns false when there is no URL so the page is never set up.
      if (TextUtils.isEmpty(this.mUrl)) {
         return false;
      } else {
         // On the test server, the first matching release domain constant is rewritten to
         // DOMAIN_TEST; the m. domain is checked first, and only one replacement is made.
         if (BaseServerHelper.getInstance().isTest()) {
            if (this.mUrl.contains("m.weldalor.com")) {
               this.mUrl = this.mUrl.replace("m.weldalor.com", "test.weldalor.com");
            } else if (this.mUrl.contains("www.weldalor.com")) {
               this.mUrl = this.mUrl.replace("www.weldalor.com", "test.weldalor.com");
            }
         }

         // Everything after the first "?" is treated as the query, including any fragment, since
         // the string is split by hand rather than by Uri.
         if (this.mUrl.contains("?")) {
            Map<String, String> params = this.splitQuery(this.mUrl.substring(this.mUrl.indexOf("?") + 1));
            // A URL whose query holds only "route" on the m. or test domain is handed to
            // RouteManager; if it opens the route, initData returns false and no web page is
            // loaded.
            if (params.size() == 1 && params.containsKey("route")) {
               Uri uri = Uri.parse(this.mUrl);
               String route = params.get("route");
               if (("m.weldalor.com".equals(uri.getHost()) || "test.weldalor.com".equals(uri.getHost())) && RouteManager.getInstance().openRoute(this, route)) {
                  return false;
               }
            }

            if (params.containsKey("rendavel_fullscreen")) {
               // Full screen and orientation take the value given, so "rendavel_fullscreen=0"
               // clears the flag, while the two close-button keys only ever set
               // bIsHideCloseButton.
               this.bIsFullScreen = "1".equals(params.get("rendavel_fullscreen"));
            }

            if (params.containsKey("disable_back_icon")) {
               this.bIsHideCloseButton = this.bIsHideCloseButton || "1".equals(params.get("disable_back_icon"));
            }

            if (params.containsKey("hide_close_button")) {
               this.bIsHideCloseButton = this.bIsHideCloseButton || "1".equals(params.get("hide_close_button"));
            }

            if (params.containsKey("rendavel_orientation")) {
               this.bIsOrientationLandspace = "h".equals(params.get("rendavel_orientation"));
            }

            if (params.containsKey("bg_color")) {
               try {
                  this.mBackGroundColor = Color.parseColor(params.get("bg_color"));
               } catch (IllegalArgumentException e) {
                  // An unparseable value keeps the default color.
               }
            }

            if (params.containsKey("rendavel_immersive")) {
               // Called while initData runs, before the page loads; a value other than "1" makes
               // no change.
               this.invalidImmersive(TextUtils.equals("1", params.get("rendavel_immersive")));
            }
         }

         // The tag is added only to non-external URLs. The in_rendavel extra defaults to true when
         // absent.
         if (bMarkRendaVel && !WebViewUtils.isExternalUrl(this.mUrl)) {
            // Example: a URL with a query gets "&inpalfish=1" appended and one without gets
            // "?inpalfish=1", so the tag always follows any existing parameters.
            if (this.mUrl.contains("?")) {
               this.mUrl = this.mUrl + "&inpalfish=1";
            } else {
               this.mUrl = this.mUrl + "?inpalfish=1";
            }
         }

         this.mCard = (ChatMessage)this.getIntent().getSerializableExtra("card");
         return true;
      }
   }

   protected void initViews() {
      // Non-junior apps swap in a different close icon; junior apps keep the layout's image.
      if (!BaseApp.isJuniorApp()) {
         this.imvClose.setImageDrawable(ContextCompat.getDrawable(this, DrawableRes2.direct_broadcasting_close2));
      }

      // Sets a first right icon from the card or custom data; setupNavigationBar below then
      // replaces it according to the share and custom-data case.
      if (this.getMNavBar() != null) {
         if (this.mCard != null) {
            this.getMNavBar().setRightImageResource(DrawableRes3.img_navbar_share);
         } else if (this.mData != null) {
            this.getMNavBar().setRightImageResource(this.mData.getResId());
         }
      }

      this.wvWebPage.setOnNavCloseListener(this);
      this.wvWebPage.setOnJsShare(this);
      this.wvWebPage.setWebPageLoadingListener(this);
      this.setupNavigationBar();
      switch(this.sourceType) {
      case 1002:
         // An empty post_param still sends a POST with an empty body.
         byte[] postData = new byte[0];
         if (!TextUtils.isEmpty(this.postUrlParams)) {
            postData = this.postUrlParams.getBytes(StandardCharsets.UTF_8);
         }

         this.wvWebPage.postUrl(this.mUrl, postData);
         break;
      case 1003:
         // For source type 1003 the mUrl string is the HTML content itself, not an address.
         this.wvWebPage.loadData(this.mUrl, "text/html", StandardCharsets.UTF_8.toString());
         break;
      default:
         this.wvWebPage.loadUrl(this.mUrl);
      }

      this.wvWebPage.setBackgroundColor(this.mBackGroundColor);
      // Handles the page's coupon "select" call: it parses the coupon array, builds one selected
      // coupon, and opens the coupon picker route with the trade type, availability, price and
      // owner id from the same params.
      this.wvWebPage.getWebBridge().registerHandler("coupon", "select", (params, callback) -> {
         try {
            this.mCouponCallback = callback;
            JSONObject jsonObjectParams = new JSONObject(params.toString());
            JSONArray jsonArray = jsonObjectParams.optJSONArray("coupon");
            Coupon combinedCoupon = null;
            Coupon lastCoupon = null;

            // Selection rule: if the first parsed coupon is not stackable it is chosen alone and
            // the loop stops; otherwise it seeds combinedCoupon and later stackable coupons are
            // merged in, while non-stackable ones after it are left out.
            for(int i = 0; jsonArray != null && i < jsonArray.length(); ++i) {
               Coupon coupon;
               try {
                  JSONObject itemJsonObject = jsonArray.getJSONObject(i);
                  coupon = new Coupon();
                  coupon.parse(itemJsonObject);
                  if (combinedCoupon == null) {
                     // a non-stackable first coupon is selected alone, stackable ones are merged
                     if (!coupon.isStackable()) {
                        lastCoupon = coupon;
                        break;
                     }

                     combinedCoupon = Coupon.copyOf(coupon);
                     combinedCoupon.merge(coupon);
                  } else if (coupon.isStackable()) {
                     combinedCoupon.merge(coupon);
                  }
               } catch (JSONException e) {
                  // A malformed entry is skipped and does not update lastCoupon.
                  continue;
               }

               lastCoupon = coupon;
            }

            // With an empty or missing array, both are null and the picker gets a null coupon.
            Coupon selectedCoupon = combinedCoupon == null ? lastCoupon : combinedCoupon;
            ARouter.getInstance().build("/pay/coupon/select").withInt("trade_type", params.getInt("tradeType")).withInt("available", params.getInt("availableType")).withFloat("price", (float)jsonObjectParams.optDouble("price")).withSerializable("coupon", selectedCoupon).withLong("course_owner", params.getLong("courseOwnerId")).navigation();
         } catch (JSONException e) {
            e.printStackTrace();
         }

         // Returns true once the request is handled, even when parsing failed and no route was
         // opened.
         return true;
      });
      this.wvWebPage.setOnNavBarAction(new RendaVelWebView.OnNavBarAction() {
         public void setImmersiveMode() {
            WebViewActivity.this.invalidImmersive(true);
         }

         public void setNavBarVisible(boolean visible) {
            // The page toggles nav bar and close-button visibility at runtime; the flags are
            // inverted because they record the hidden state.
            WebViewActivity.this.bIsFullScreen = !visible;
            WebViewActivity.this.invalidNavBar();
         }

         public void setNavBarCloseButtonVisible(boolean visible) {
            WebViewActivity.this.bIsHideCloseButton = !visible;
            WebViewActivity.this.invalidNavBar();
         }
      });
   }

   public boolean isBaseOnWidth() {
      // For the CustomAdapt screen adaptation, portrait adapts by width and landscape by height,
      // against the design size from getSizeInDp.
      return !this.isScreenLandscape();
   }

   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      this.wvWebPage.onActivityResult(requestCode, resultCode, data);
   }

   public void onBackPressed() {
      // Back is consumed in order: an open share dialog, then the page's own back handling, then
      // web history, and only then the activity's default back.
      if (this.mViewShare == null || !this.mViewShare.handleBackPressed(this)) {
         if (!this.wvWebPage.onBackPressed()) {
            if (this.wvWebPage.canGoBack()) {
               this.wvWebPage.goBack();
            } else {
               super.onBackPressed();
            }

         }
      }
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      LiveEventBus.get("wx_service").observe(this, (object) -> {
         this.showWXServiceDlg = true;
      });
   }

   protected void onDestroy() {
      if (this.wvWebPage != null) {
         // Clears the web view and drops the field before super.onDestroy.
         this.wvWebPage.clear();
         this.wvWebPage = null;
      }

      super.onDestroy();
   }

   public void onEventMainThread(@NotNull EventMessage event) {
      if (ShareStarEvent.kShareStar == event.getType()) {
         // A star-share event reloads the page.
         this.wvWebPage.reload();
      } else if (CouponEvent.kEventSelectCoupon == event.getType()) {
         Coupon coupon = (Coupon)event.getData();
         JsonResult jsonResult = new JsonResult();
         JSONArray couponArray = new JSONArray();
         // The script side always gets a "coupon" array, which is empty when no callback is
         // stored, the event carries no coupon, or serializing it fails.
         if (this.mCouponCallback != null && coupon != null) {
            try {
               JSONObject couponObject = coupon.toJson();
               couponArray.put(couponObject);
            } catch (Exception e) {
            }
         }

         jsonResult.put("coupon", couponArray);
         if (this.mCouponCallback != null) {
            this.mCouponCallback.onResult(jsonResult);
         }
      }

   }

   public void onJsShareConfigured() {
      // The page can set up sharing after load, so the nav bar is rebuilt to show or hide the
      // share icon.
      this.setupNavigationBar();
   }

   public void onNavBack() {
      // Unlike onBackPressed, this skips the share dialog and the page's own back handling and
      // only walks web history.
      if (this.wvWebPage.canGoBack()) {
         this.wvWebPage.goBack();
      } else {
         super.onBackPressed();
      }

   }

   public void onNavClose() {
      this.finish();
   }

   public void onPause() {
      super.onPause();
      this.wvWebPage.onPause();
   }

   public void onProgressChanged(int progress) {
      // The bar is hidden at 100 and shown with the current value for anything lower.
      if (100 == progress) {
         this.pBar.setVisibility(View.GONE);
      } else {
         this.pBar.setVisibility(View.VISIBLE);
         this.pBar.setProgress(progress);
      }

   }

   public void onReceivedTitle(String title) {
      if (this.getMNavBar() != null) {
         this.getMNavBar().setLeftText(title);
      }

   }

   public void onResume() {
      super.onResume();
      if (this.bIsOrientationLandspace) {
         // 6 and 7 are the sensor landscape and sensor portrait orientation constants, applied on
         // each resume from the query flag.
         this.setRequestedOrientation(6);
      } else {
         this.setRequestedOrientation(7);
      }

      // Re-applied on each resume so the nav bar and close button match the current flags.
      this.invalidNavBar();
      this.wvWebPage.onResume();
      if (this.showWXServiceDlg) {
         BindWXServiceDlg.Companion.show(this);
         this.showWXServiceDlg = false;
      }

   }

   public void onShare(@NonNull WebViewShareParams params, Bitmap bitmap, WXMiniProgramObject miniProgramObject, String publicAccountImageUrl, WebViewUtils.WebShareCallback callback, ShareDialog.ShareDialogListener listener) {
      // The text content is set first without an image; the image-loaded callback below sets it
      // again with the loaded bitmap.
      this.mViewShare.setShareContent(params.getTitle(), params.getDescription(), params.getUrl(), null, params.getAvatar());
      ChatMessage chatMessage = new ChatMessage(params.getTitle(), params.getTitle(), params.getImageUrl(), params.getUrl(), params.getTitle(), params.getRoute(), params.getDescription(), params.getAvatar());
      if (!TextUtils.isEmpty(params.getAction())) {
         try {
            ShareActionParser parser = new ShareActionParser();
            chatMessage.setAction(parser.parse(new JSONObject(params.getAction())));
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }

      chatMessage.setShowType(ChatMessage.ShowType.fromValue(params.getShowType()));
      String finalTitle = params.getTitle();
      String finalDescription = params.getDescription();
      String finalUrl = params.getUrl();
      // Everything after this waits for the image load; when a public account image URL is given,
      // a second load must finish and its image is attached to the mini program before the dialog
      // opens or the direct share runs.
      ImageLoader.getInstance().load(params.getImageUrl(), (ok, image, url) -> {
         this.mViewShare.setShareDialogListener(listener);
         Bitmap imagePreview = ImageLoader.getInstance().getCachedBitmap(params.getImageUrl());
         this.mViewShare.setThumbnail(imagePreview);
         this.mViewShare.setShareContent(finalTitle, finalDescription, finalUrl, image, params.getImageUrl());
         this.mViewShare.setRendaVelShareContent(new ShareContent(EventType.kRendaVelCard, chatMessage.toJson().toString()));
         this.mViewShare.setWebShareCallback(callback);
         if (TextUtils.isEmpty(publicAccountImageUrl)) {
            // kAll shows the full share dialog; any other channel shares straight to that channel
            // with no dialog.
            if (params.getSocialType() == ShareChannel.kAll) {
               this.mViewShare.showShareDialog(this.mTitle, params.getShowRendaVel(), (index) -> {
                  this.onShareItemSelected(index);
               });
            } else {
               this.mViewShare.shareTo(params.getSocialType());
            }
         } else {
            ImageLoader.getInstance().load(publicAccountImageUrl, (ok1, image1, url1) -> {
               this.mViewShare.setMiniProgram(miniProgramObject, image1);
               if (params.getSocialType() == ShareChannel.kAll) {
                  this.mViewShare.showShareDialog(this.mTitle, params.getShowRendaVel(), (index) -> {
                     this.onShareItemSelected(index);
                  });
               } else {
                  this.mViewShare.shareTo(params.getSocialType());
               }

            });
         }

      });
   }

   public void onShareToWeChat(String title, String description, String imageUrl, String extra, String url, ShareDialog.ShareDialogListener listener, WebViewUtils.WebShareCallback callback) {
      this.mViewShare.setShareDialogListener(listener);
      this.mViewShare.setWebShareCallback(callback);
      // The image load is not awaited: the channel dialog opens at once, so a quick choice can
      // share before the image and content are set.
      ImageLoader.getInstance().load(imageUrl, (ok, image, url1) -> {
         Bitmap imagePreview = ImageLoader.getInstance().getCachedBitmap(imageUrl);
         this.mViewShare.setThumbnail(imagePreview);
         this.mViewShare.setShareContent(title, description, url, image, imageUrl);
      });
      WxDialogHelper.instance.show(this, (actionType) -> {
         // Action 0 shares to kWeiXin, 1 to kWeiXinCircle, and any other value shares nothing.
         switch(actionType) {
         case 0:
            this.mViewShare.shareTo(ShareChannel.kWeiXin);
            break;
         case 1:
            this.mViewShare.shareTo(ShareChannel.kWeiXinCircle);
         }

         return null;
      });
   }

   protected void registerListeners() {
      this.imvClose.setOnClickListener((view) -> {
         this.finish();
      });
   }

   @Deprecated
   public static void open(Context context, String url) {
      WebViewOption option = new WebViewOption(url);
      open(context, option);
   }

   public static void open(@NonNull Context context, WebViewOption option) {
      open(context, option, -1);
   }

   public static void open(@NonNull Context context, @NonNull WebViewOption option, int requestCode) {
      // A request code below zero, or a context that is not an Activity, starts the page without
      // expecting a result.
      if (requestCode >= 0 && context instanceof Activity) {
         ((Activity)context).startActivityForResult(option.getIntent(context), requestCode);
      } else {
         context.startActivity(option.getIntent(context));
      }

   }

   public float getSizeInDp() {
      // Design width in dp used by the screen adaptation; in landscape it is compared against the
      // height instead.
      return 375.0F;
   }

   /**
    * Serializable so it can travel as the right_data intent extra; it pairs a nav bar icon
    * resource with the URL opened when that icon is tapped.
    */
   public static class RightTopCornerClickData implements Serializable {
      private int resId;
      private String url;

      public RightTopCornerClickData(int resId, String url) {
         this.resId = resId;
         this.url = url;
      }

      int getResId() {
         return this.resId;
      }

      public String getUrl() {
         return this.url;
      }
   }
}
