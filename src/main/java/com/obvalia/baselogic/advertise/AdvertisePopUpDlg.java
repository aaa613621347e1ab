/*
 * Promotional popup dialog built from an Advertise. It reports a show event when constructed, then
 * binds three views: the ad image, with its click handling and sizing, and two views that just
 * dismiss and report a non-choice. The image click either shares a share image to WeChat Moments
 * or opens the ad's route. When the ad has a length of 0, the image is sized from the loaded
 * bitmap; otherwise the ad's own height and length are used and the image is shown as a GIF.
 */
package com.obvalia.baselogic.advertise;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rendavel.web.callback.OnShareReturnListener;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.advertise.model.Advertise;
import com.obvalia.baselogic.share.SocialType;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.baselogic.social.WeiXinHelper;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 运营弹窗
 */
public class AdvertisePopUpDlg extends RendaVelDialog {

    public AdvertisePopUpDlg(final Activity activity, final Advertise advertise, final OnAdvertiseClick click) {
        super(activity, R.layout.L);

        UMAnalyticsHelper.reportEvent("market_popup", "market_popup_show_" + advertise.getName());

        addViewHolder(new RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.G) {
            @Override
            public void onGetView(RendaVelDialog dlg, final ImageView view) {
                view.setOnClickListener(v -> {
                    UMAnalyticsHelper.reportEvent("market_popup", "market_popup_click_" + advertise.getName());

                    // With a share image, the click shares it if WeChat is available. Otherwise it
                    // shows a toast and opens the route directly. Either way the dialog is
                    // dismissed with true, and the click callback is not notified on this branch.
                    if (!TextUtils.isEmpty(advertise.getShareIemage())) {
                        if (!WeiXinHelper.isWeiXinAvailable(activity)) {
                            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.v);
                            RouterConstants.INSTANCE.openUrl(activity, advertise.getRoute(), new Param());
                        } else {
                            startShare(AdvertisePopUpDlg.this, activity, advertise.getShareIemage(), advertise.getRoute(), advertise.getName());
                        }

                        if (dlg != null) {
                            dlg.dismiss(true);
                        }
                    } else {
                        // Without a share image, the route is opened only when non-empty. The
                        // dialog is dismissed with false when the route opened and with true
                        // otherwise, and the callback then receives true.
                        boolean isOpen = false;
                        if (!TextUtils.isEmpty(advertise.getRoute())) {
                            isOpen = RouterConstants.INSTANCE.openUrl(activity, advertise.getRoute(), new Param())
                                    .getResult();
                        }

                        if (dlg != null) {
                            dlg.dismiss(!isOpen);
                        }

                        if (click != null) {
                            click.onAdvertiseChosen(true);
                        }
                    }
                });

                // A length of 0 means the size must come from the bitmap, so the image waits for
                // the load; the stored length is used as a divisor only when it is non-zero.
                if (advertise.getLength() == 0) {
                    ImageLoadUtil.INSTANCE.getInstance().loadImage(
                            advertise.getImageUrl(), (isSuccess, bitmap, url) -> {
                                if (isSuccess && null != bitmap) {
                                    boolean isLandscape = activity.getResources().getConfiguration().orientation ==
                                            Configuration.ORIENTATION_LANDSCAPE;
                                    // When the activity is a RendaVelBaseActivity, its own
                                    // landscape flag replaces the configuration orientation.
                                    if (activity instanceof RendaVelBaseActivity) {
                                        isLandscape = ((RendaVelBaseActivity) activity).isScreenLandscape();
                                    }

                                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                                    // Width is 250dp, reduced to 80% in landscape, and height
                                    // keeps the bitmap's aspect ratio. Example: if 250dp is 750px,
                                    // landscape gives 600px, and a 1200x1600 bitmap gets
                                    // 1600*600/1200 = 800px. The multiplication runs before the
                                    // integer division.
                                    int w = (int) (AutoSizeUtils.dp2px(activity, 250) * (isLandscape ? 0.8 : 1));
                                    int h = bitmap.getHeight() * w / bitmap.getWidth();
                                    if (params != null) {
                                        params.width = w;
                                        params.height = h;
                                    } else {
                                        params = new FrameLayout.LayoutParams(w, h);
                                    }
                                    view.setLayoutParams(params);
                                    view.setImageBitmap(bitmap);
                                }
                            });
                } else {
                    boolean isLandscape = activity.getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_LANDSCAPE;
                    if (activity instanceof RendaVelBaseActivity) {
                        isLandscape = ((RendaVelBaseActivity) activity).isScreenLandscape();
                    }

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                    int w = (int) (AutoSizeUtils.dp2px(activity, 250) * (isLandscape ? 0.8 : 1));
                    // Same width rule, but the height comes from the ad's declared height and
                    // length, so the view is sized before the GIF loads.
                    int h = advertise.getHeight() * w / advertise.getLength();
                    if (params != null) {
                        params.width = w;
                        params.height = h;
                    } else {
                        params = new FrameLayout.LayoutParams(w, h);
                    }
                    view.setLayoutParams(params);
                    ImageLoadUtil.INSTANCE.getInstance().diplayGifImage(advertise.getImageUrl(), view);
                }
            }
        });

        // Dismisses the dialog and reports false to the callback.
        addViewHolder(new RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.z) {
            @Override
            public void onGetView(RendaVelDialog dlg, ImageView view) {
                view.setOnClickListener(v -> {
                    if (dlg != null) {
                        dlg.dismiss(true);
                    }
                    if (click != null) {
                        click.onAdvertiseChosen(false);
                    }
                });
            }
        });

        // Same dismissal and false report as the other view, bound to a second view.
        addViewHolder(new RendaVelDialog.Companion.ViewHolder<View>(R.id.F2) {
            @Override
            public void onGetView(RendaVelDialog dlg, View view) {
                view.setOnClickListener(v -> {
                    if (dlg != null) {
                        dlg.dismiss(true);
                    }
                    if (click != null) {
                        click.onAdvertiseChosen(false);
                    }
                });
            }
        });
    }

    /**
     * Static entry point that forwards to the dialog's private shareImage.
     */
    static void startShare(AdvertisePopUpDlg dlg, Activity activity, String shareImage, String route, String name) {
        dlg.shareImage(activity, shareImage, route, name);
    }

    private void shareImage(Activity activity, String shareImage, String route, String name) {
        ViewModuleShare viewModuleShare = new ViewModuleShare(activity, ViewModuleShare.WXMediaType.kImage);
        // The local path comes from the image loader's cache for the share image URL.
        viewModuleShare.setLocalImagePath(ImageLoadUtil.INSTANCE.getInstance().getCachePath(shareImage));
        viewModuleShare.setMediaType(ViewModuleShare.WXMediaType.kImage);
        viewModuleShare.setReturnListener(new OnShareReturnListener() {
            @Override
            public void onShareClick(int platform) {

            }

            @Override
            public void onShareReturn(boolean success, int platform) {
                // Whatever the share result, the outcome is reported and the ad route is opened
                // afterwards.
                if (success) {
                    UMAnalyticsHelper.reportEvent("market_popup", "market_popup_sharesuccess_" + name);
                } else {
                    UMAnalyticsHelper.reportEvent("market_popup", "market_popup_sharefail_" + name);
                }

                RouterConstants.INSTANCE.openUrl(activity, route, new Param());
            }
        });

        // The share runs only after the bitmap loads; if loading fails, nothing is shared and the
        // return listener is never triggered.
        ImageLoadUtil.INSTANCE.getInstance().loadImage(shareImage, (isSuccess, bitmap, url) -> {
            if (isSuccess && null != bitmap) {
                viewModuleShare.setShareContent("", "", "", bitmap, "");
                viewModuleShare.shareIfAvailable(SocialType.kWeiXinCircle);
            }
        });
    }

    public interface OnAdvertiseClick {
        void onAdvertiseChosen(boolean chosen);
    }
}
