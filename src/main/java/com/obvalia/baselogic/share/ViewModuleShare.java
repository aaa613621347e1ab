/*
 * Collects share content (title, description, URL, thumbnail, media type) through setters, then
 * shows a share dialog whose items depend on config flags and installed apps. A picked item id is
 * mapped in onEditItemSelected to a SocialType. shareIfAvailable then checks that the target app
 * is present and loads the thumbnail from its URL if no bitmap is set, and shareWithType routes to
 * the SocialShareManager call that matches mediaType. When shareDisabled is true, both entry
 * points skip this path and hand text or a local image to the system share. Setters must run
 * before the dialog is shown, since each share reads the fields at that moment.
 */
package com.obvalia.baselogic.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.databinding.ObservableArrayList;

import cn.cydevex.gray.FunctionGray;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.cydevex.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.web.callback.OnShareReturnListener;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.obvalia.baselogic.appconfig.AppConfig;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.social.WeComHelper;
import com.obvalia.baselogic.social.WeiXinHelper;
import com.obvalia.baselogic.utils.ClipboardUtil;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;

/** ShareDialog 管理类 */
public class ViewModuleShare implements ShareDialog.OnShareItemClickListener {
  // When true, sharing skips the dialog and goes through the system share instead.
  private static Boolean shareDisabled = false;

  /**
   * Only passed on for kMiniProgram shares, and always set together with miniProgramObject by
   * setMiniProgram.
   */
  private Bitmap miniProgramThumb;
  private OnRendaVelShareListener rendaVelListener;
  private RendaVelShareContent rendaVelShareContent;

  private final Activity activity;

  private String shareTitle;

  private String shareDesc;

  private String shareUrl;

  private String mediaUrl;

  private Bitmap thumbnail;

  private String thumbnailUrl;

  /**
   * Decides which SocialShareManager call shareWithType and shareWithoutDialog make;
   * setMiniProgram may switch it to kMiniProgram.
   */
  private WXMediaType mediaType;

  /**
   * Recomputed by setShareInfo and true only when both title and desc are non-empty.
   */
  private boolean hasTitleAndDesc;

  /**
   * Local file used for image shares; overwritten with the loader's cache path for thumbnailUrl
   * whenever a thumbnail is fetched.
   */
  private String localImagePath;

  private WXMiniProgramObject miniProgramObject;

  /**
   * Forwarded to every SocialShareManager call so the caller hears the share result.
   */
  private OnShareReturnListener returnListener;

  /**
   * Defaults to a web-page share titled with the fixed "分享给好友" text.
   */
  public ViewModuleShare(Activity activity) {
    this(activity, "分享给好友", WXMediaType.kWebPage);
  }

  public ViewModuleShare(Activity activity, WXMediaType mediaType) {
    this(activity, "分享给好友", mediaType);
  }

  public ViewModuleShare(Activity activity, String shareTitle, WXMediaType mediaType) {
    this.activity = activity;
    this.shareTitle = shareTitle;
    this.mediaType = mediaType;
  }

  public WXMediaType getMediaType() {
    return mediaType;
  }

  /**
   * Picks Chinese or English fragments by platform locale; e.g. user "Li" and group "Club" in
   * English give: Li invites you to join the group "Club",click to join.
   */
  public static String getGroupInviteText(String userName, String groupName) {
    String invites = AndroidPlatformUtil.isChinese() ? "邀请你加入群" : " invites you to join the group ";
    String clicks = AndroidPlatformUtil.isChinese() ? "，点击加入" : ",click to join";
    return userName + invites + "\"" + groupName + "\"" + clicks;
  }

  /**
   * Always uses the non-record wording, because isRecord is passed as false.
   */
  public static String getShareTeacherText(String teacherName) {
    return buildTeacherShareText(teacherName, false);
  }

  private static String buildTeacherShareText(String teacherName, boolean isRecord) {
    String sharedText;
    if (isRecord) {
      sharedText = "我是" + teacherName + "老师，我在伴鱼等你，一起成为能用英语交流的人";
    } else {
      sharedText = "我觉得伴鱼上的" + teacherName + "老师太棒了，你也来试试吧！";
    }

    return sharedText;
  }

  /**
   * A null type, produced by a dialog id with no case, does nothing. kMusic and kVideo both pass
   * mediaUrl and shareUrl but use different manager calls. kImage goes through shareImage, which
   * relies on localImagePath.
   */
  private void shareWithType(SocialType type) {
    if (type == null) {
      return;
    }

    if (mediaType == WXMediaType.kWebPage) {
      SocialShareManager.getInstance()
          .shareWebPage(
              type,
              activity,
              shareTitle,
              shareDesc,
              shareUrl,
              thumbnail,
              thumbnailUrl,
              hasTitleAndDesc,
              returnListener);
    } else if (mediaType == WXMediaType.kMusic) {
      SocialShareManager.getInstance()
          .shareImageLink(
              type,
              activity,
              shareTitle,
              shareDesc,
              mediaUrl,
              shareUrl,
              thumbnail,
              thumbnailUrl,
              hasTitleAndDesc,
              returnListener);
    } else if (mediaType == WXMediaType.kVideo) {
      SocialShareManager.getInstance()
          .shareLinkWithDefaultLogo(
              type,
              activity,
              shareTitle,
              shareDesc,
              mediaUrl,
              shareUrl,
              thumbnail,
              thumbnailUrl,
              hasTitleAndDesc,
              returnListener);
    } else if (mediaType == WXMediaType.kImage) {
      shareImage(type);
    } else if (mediaType == WXMediaType.kMiniProgram) {
      SocialShareManager.getInstance()
          .shareMiniProgram(
              type,
              activity,
              shareTitle,
              shareDesc,
              shareUrl,
              thumbnail,
              thumbnailUrl,
              miniProgramThumb,
              miniProgramObject,
              hasTitleAndDesc,
              returnListener);
    }
  }

  /**
   * Web pages send only the description, while video and music append shareUrl directly to the
   * description with no separator. Images go out only if a local path exists. Other media types
   * send nothing.
   */
  private void shareWithoutDialog() {
    if (mediaType == WXMediaType.kWebPage) {
      SocialShareManager.getInstance().shareTextBySystem(activity, shareDesc, returnListener);
    } else if (mediaType == WXMediaType.kImage) {
      if (!TextUtils.isEmpty(localImagePath)) {
        SocialShareManager.getInstance().shareImageBySystem(activity, localImagePath, returnListener);
      }
    } else if (mediaType == WXMediaType.kVideo) {
      String shareText = shareDesc + shareUrl;
      SocialShareManager.getInstance().shareTextBySystem(activity, shareText, returnListener);
    } else if (mediaType == WXMediaType.kMusic) {
      String shareText = shareDesc + shareUrl;
      SocialShareManager.getInstance().shareTextBySystem(activity, shareText, returnListener);
    }
  }

  /**
   * Asks the routed sina SDK module, with a method name in the param, whether the Weibo client is
   * installed.
   */
  private boolean isWeiboInstalled(Activity activity) {
    Param param = new Param();
    param.put("method", "checkWeiBoInstall");
    return RouterConstants.INSTANCE.openUrl(activity, "/sdk_init/init/sina", param).getResult();
  }

  /**
   * Dismisses the progress HUD shown by prepareImageThen and keeps the bitmap only on success. It
   * always resets localImagePath to the cache path for thumbnailUrl before running the pending
   * share, even when loading failed.
   */
  private void onImageLoaded(OnLoadImageComplete complete, boolean success, Bitmap bitmap, String path) {
    if (activity != null) {
      XCProgressHUD.dismiss(activity);
    }
    if (success && bitmap != null) {
      thumbnail = bitmap;
    }
    localImagePath = ImageLoadUtil.INSTANCE.getInstance().getCachePath(thumbnailUrl);
    complete.onComplete();
  }

  private void shareToSocial(SocialType type) {
    shareWithType(type);
  }

  /**
   * A caller-supplied listener replaces the default handling; without one, the id goes to
   * onEditItemSelected.
   */
  private void dispatchEditItem(XCEditSheet.OnEditItemSelectedListener listener, int id) {
    if (listener != null) {
      listener.onEditItemSelected(id);
    } else {
      onEditItemSelected(id);
    }
  }

  interface OnLoadImageComplete {
    void onComplete();
  }

  public void showShareDialog(String msg, boolean showRendavelUsers) {
    showShareDialogWithListener(msg, showRendavelUsers, null);
  }

  public void showShareDialogWithListener(
      String msg, boolean showRendavelUsers, XCEditSheet.OnEditItemSelectedListener listener) {
    // With sharing disabled no dialog is built, but the thumbnail is still loaded first so an
    // image share has a cache path.
    if (shareDisabled) {
      prepareImageThen(this::shareWithoutDialog);
      return;
    }
    // Insertion order is display order, and each id must match a case in onEditItemSelected.
    ObservableArrayList<Item> optionItems = new ObservableArrayList<>();

    // The in-app friend item (7) and copy link (6) appear only when showRendavelUsers is true,
    // placed at the start and end of the list.
    if (showRendavelUsers) {
      optionItems.add(new Item(7, R.drawable.share_rendavel, activity.getString(R.string.share_rendavel)));
    }

    if (SocialShareManager.getInstance().getConfig().isTwitterEnabled()) {
      optionItems.add(new Item(8, R.drawable.share_twitter, activity.getString(R.string.share_twitter)));
    }
    if (SocialShareManager.getInstance().getConfig().isFacebookEnabled()) {
      optionItems.add(new Item(9, R.drawable.share_facebook, activity.getString(R.string.share_facebook)));
      optionItems.add(new Item(10, R.drawable.share_messenger, activity.getString(R.string.share_messenger)));
    }
    if (FunctionGray.getBoolean("support_wechat", false)) {
      optionItems.add(new Item(2, R.drawable.share_wechat_circle, activity.getString(R.string.share_wechat_circle)));
      optionItems.add(new Item(1, R.drawable.share_wechat, activity.getString(R.string.share_wechat)));
    }
    // WeCom is offered only for web-page and image shares.
    if (AppConfig.INSTANCE.getBoolean("supportShareToWeiXinCompany", false)) {
      if (mediaType == WXMediaType.kWebPage || mediaType == WXMediaType.kImage) {
        optionItems.add(new Item(13, R.drawable.share_wecom, activity.getString(R.string.share_wecom)));
      }
    }
    // Weibo is listed only when the routed sina module reports a true result.
    boolean sinaInstalled = RouterConstants.INSTANCE
        .openUrl(activity, "/sdk_init/init/sina", new Param()).getResult();
    if (sinaInstalled) {
      optionItems.add(new Item(3, R.drawable.share_sina, activity.getString(R.string.share_sina)));
    }
    // QQ and Qzone are hidden only on the Google Play channel when the QQ package is absent; on
    // other channels they always show.
    if (!BaseApp.isGooglePlayChannel() || AndroidPlatformUtil.isAppInstalled(activity, "com.tencent.mobileqq")) {
        optionItems.add(new Item(4, R.drawable.share_qzone, activity.getString(R.string.share_qzone)));
        optionItems.add(new Item(5, R.drawable.share_qq, activity.getString(R.string.share_qq)));
    }

    if (showRendavelUsers) {
      optionItems.add(new Item(6, R.drawable.share_copy_link, activity.getString(R.string.share_copy_link)));
    }
    ShareDialog.Companion.showDilaog(
            activity,
            optionItems,
            id -> dispatchEditItem(listener, id));
  }

  public boolean isEditSheetAvailable(Activity activity) {
    return XCEditSheet.isShowing(activity);
  }

  @Override
  public void onEditItemSelected(int id) {
    // Stays null for ids without a case, which makes the later share a no-op.
    SocialType socialType = null;
    switch (id) {
      case 1:
        socialType = SocialType.kWeiXin;
        break;
      case 2:
        socialType = SocialType.kWeiXinCircle;
        break;
      case 3:
        socialType = SocialType.kSina;
        break;
      case 4:
        socialType = SocialType.kQzone;
        break;
      case 5:
        socialType = SocialType.kQQ;
        break;

      // Id 7 notifies the listener, opens the in-app share page with the stored content and logs
      // an event. It returns before the external-channel event and the availability check.
      case 7: {
        if (rendaVelListener != null) {
          rendaVelListener.onRendaVelShareStart();
        }
        ARouter.getInstance().build("/message/activity/rendavel/share")
            .withBoolean("transmit",false)
            .withSerializable("object", rendaVelShareContent)
            .navigation();
        UMAnalyticsHelper.onEvent(BaseApp.getApplication(),
            "s_chat_group_page", "分享给伴鱼好友");
        return;
      }
      // Copy link only puts shareUrl on the clipboard; no share or event follows.
      case 6:
        ClipboardUtil.copyText(activity, shareUrl);
        return;
      case 8:
        socialType = SocialType.kTwitter;
        break;
      case 9:
        socialType = SocialType.kFaceBook;
        break;
      case 10:
        socialType = SocialType.kMessenger;
        break;
      case 13:
        socialType = SocialType.kWeCom;
        break;
    }
    // The external-channel event is logged only when in-app share content was set.
    if (rendaVelShareContent != null) {
      UMAnalyticsHelper.onEvent(BaseApp.getApplication(),
          "s_chat_group_page", "分享给外部渠道");
    }
    shareIfAvailable(socialType);
  }

  public enum  WXMediaType {
    kImage,
    kText,
    kWebPage,
    kMusic,
    kVideo,
    kMiniProgram
  }

  public void setRendaVelShareContent(RendaVelShareContent content) {
    this.rendaVelShareContent = content;
  }

  public void setLocalImagePath(String localImagePath) {
    this.localImagePath = localImagePath;
  }

  /**
   * mediaType becomes kMiniProgram only if the object passes checkArgs; otherwise both values are
   * stored and the current type stays.
   */
  public void setMiniProgram(WXMiniProgramObject miniProgramObject, Bitmap miniProgramThumb) {
    this.miniProgramObject = miniProgramObject;
    this.miniProgramThumb = miniProgramThumb;
    if (miniProgramObject != null && miniProgramObject.checkArgs()) {
      mediaType = WXMediaType.kMiniProgram;
    }
  }

  public void setRendaVelListener(OnRendaVelShareListener listener) {
    this.rendaVelListener = listener;
  }

  public void setShareContent(String title, String desc, String url, Bitmap thumbnail,
                              String thumbnailUrl) {
    setShareInfo(title, desc, url, thumbnail, thumbnailUrl, false);
  }

  /**
   * A null desc is stored as empty so text joins in shareWithoutDialog never contain "null".
   * hasTitleAndDesc is derived from title and desc, e.g. title "Hi" with desc null gives false.
   */
  public void setShareInfo(String title, String desc, String url, Bitmap thumbnail,
                           String thumbnailUrl, boolean hasTitleAndDesc) {
    shareTitle = title;
    shareDesc = desc == null ? "" : desc;
    shareUrl = url;
    this.thumbnail = thumbnail;
    this.thumbnailUrl = thumbnailUrl;
    this.hasTitleAndDesc = !TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc);
  }

  /**
   * mediaUrl is read only by the kMusic and kVideo branches of shareWithType.
   */
  public void setShareInfoWithMedia(String title, String desc, String mediaUrl, String url,
                                    Bitmap img, String thumbUrl) {
    this.mediaUrl = mediaUrl;
    setShareContent(title, desc, url, img, thumbUrl);
  }

  public void setReturnListener(OnShareReturnListener returnListener) {
    this.returnListener = returnListener;
  }

  public void setMediaType(WXMediaType mediaType) {
    this.mediaType = mediaType;
  }

  /**
   * A toast is shown when localImagePath is empty; the call to shareToPlatform follows either way.
   */
  private void shareImage(SocialType socialType) {
    if (TextUtils.isEmpty(localImagePath)) {
      RendavelToastUtils.INSTANCE.showLENGTH_LONG("请设置图片本地缓存路径");
    }
    SocialShareManager.getInstance()
            .shareToPlatform(
                    socialType,
                    activity,
                    hasTitleAndDesc,
                    shareTitle,
                    shareDesc,
                    shareUrl,
                    thumbnail,
                    localImagePath,
                    returnListener);
  }


  /**
   * Returns false when the target app is missing, with a toast for WeChat, WeCom and Weibo but
   * none for QQ or Qzone. True means a share was started, possibly after an asynchronous thumbnail
   * load. With shareDisabled, every type goes to the system share and the method returns true.
   */
  public boolean shareIfAvailable(SocialType socialType) {
    if (shareDisabled) {
      prepareImageThen(this::shareWithoutDialog);
      return true;
    }
    if (socialType == SocialType.kQQ || socialType == SocialType.kQzone) {
      if (BaseApp.isGooglePlayChannel() && !AndroidPlatformUtil.isAppInstalled(activity, "com.tencent.mobileqq")) {
          return false;
      }
    } else if (socialType == SocialType.kWeiXin || socialType == SocialType.kWeiXinCircle) {
      boolean wechatAvailable = WeiXinHelper.isWeiXinAvailable(activity);
      if (!wechatAvailable) {
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.wechat_not_installed);
        return false;
      }
    } else if (socialType == SocialType.kWeCom) {
      boolean wecomAvailable = WeComHelper.INSTANCE.isWeComAvailable(activity);
      if (!wecomAvailable) {
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.wecom_not_installed);
        return false;
      }
    } else if (socialType == SocialType.kSina) {
      boolean weiboAvailable = isWeiboInstalled(activity);
      if (!weiboAvailable) {
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.weibo_not_installed);
        return false;
      }
    }

    prepareImageThen(() -> shareToSocial(socialType));
    return true;
  }

  /**
   * Loads the thumbnail only when no bitmap is set and a URL exists, showing a HUD until
   * onImageLoaded runs the callback; otherwise the callback runs at once. In the loading case the
   * share runs later, from the loader's callback.
   */
  private void prepareImageThen(OnLoadImageComplete complete) {
    if (thumbnail == null && !TextUtils.isEmpty(thumbnailUrl)) {
      if (activity != null) {
        XCProgressHUD.show(activity);
      }
      ImageLoadUtil.INSTANCE.getInstance().loadImage(thumbnailUrl, (replace, bitmap, path) -> onImageLoaded(complete, replace, bitmap, path));
      return;
    }
    complete.onComplete();
  }

  public interface OnRendaVelShareListener {
    void onRendaVelShareStart();
  }

  /**
   * One dialog entry: id routes the selection, and iconRes and label are what the dialog shows.
   */
  public static class Item {
    String label;
    int iconRes;
    int id;

    public Item(int id, int iconRes, String label) {
      this.id = id;
      this.iconRes = iconRes;
      this.label = label;
    }
  }
}
