/*
 * Shows a check-in share card: a score line, a duration, a check-in status and a share image
 * obtained through CheckInShareOperation, plus a share button, a rules link and a tap-to-enlarge
 * image. Once the view exists, a share module is created and requestShareInfo runs asynchronously.
 * Its callback fills the views and, after the image has loaded, hands that image, its cache path
 * and a picture message payload to the share module. imageUrl, set by that callback, gates both
 * the share and enlarge clicks. The analytics event name comes from the fragment arguments and
 * tags share clicks, enlarges and successful shares.
 */
package com.rendavel.rating.customer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.picture.PictureMessageContent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.rating.R;
import com.rendavel.rating.customer.operation.CheckInShareOperation;
import com.rendavel.web.callback.OnShareReturnListener;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.baselogic.utils.FunctionNotify;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.picture.Picture;
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.bitmap.BitmapUtil;

import java.util.ArrayList;

/**
 * Implements OnShareReturnListener so the share module created in onViewCreated can report share
 * results back.
 */
public class CheckInShareFragment extends Fragment
        implements OnShareReturnListener, View.OnClickListener {
    private String umEvent;
    private String imageUrl;

    private ImageView pictureView;
    private ViewModuleShare shareModule;
    private View shareButton;
    private TextView scoreView;
    private TextView ruleView;
    private TextView statusView;
    private TextView durationView;

    /**
     * Colors and bolds the first occurrence of highlightvalue inside configValue, located with
     * indexOf, over the length of highlightvalue.
     */
    private static SpannableString buildHighlightSpan(Context context, String highlightvalue, String configValue) {
        int start = configValue.indexOf(highlightvalue);
        SpannableString spanString = SpanUtils.setColorSpan(start, highlightvalue.length(), configValue,
                context.getResources().getColor(R.color.d));
        return SpanUtils.setBoldSpan(start, highlightvalue.length(), spanString);
    }

    private void requestShareInfo() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The progress HUD is dismissed in both callbacks before any view is touched or a toast is
        // shown.
        XCProgressHUD.show(activity);
        CheckInShareOperation.getCheckInShareInfo(new CheckInShareOperation.GetCheckInShareInfo() {
            @Override
            public void onError(String error) {
                XCProgressHUD.dismiss(activity);
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(error);
            }
            @Override
            public void onShareInfo(final String url, int score, int duration, boolean checkIn) {
                XCProgressHUD.dismiss(activity);
                // Stored even when empty; the click handlers check it with TextUtils.isEmpty
                // before acting.
                imageUrl = url;

                if (score > 0) {
                    scoreView.setVisibility(View.VISIBLE);
                    // Integer division drops the remainder: a score of 250 shows as 2 and is
                    // highlighted in the formatted string, and 99 shows as 0.
                    scoreView.setText(buildHighlightSpan(activity, String.valueOf(score / 100),
                            activity.getString(R.string.P, score / 100)));
                } else {
                    scoreView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(url)) {
                    // The share module is configured only inside a successful load, so a failed
                    // load leaves the picture view and share content unchanged.
                    ImageLoadUtil.INSTANCE.getInstance().loadImage(url, (success, picture, path) -> {
                        if (success) {
                            String cachePath = ImageLoadUtil.INSTANCE.getInstance().getCachePath(url);
                            // Corners are rounded with a radius of 2 dp, converted to pixels for
                            // the activity's screen density.
                            pictureView.setImageBitmap(BitmapUtil.roundCorner(picture,
                                    AndroidPlatformUtil.dpToPx(2.0F, activity)));
                            shareModule.setShareContent("", "", url, picture, url);
                            shareModule.setLocalImagePath(cachePath);
                            PictureMessageContent pictureMessageContent =
                                    new PictureMessageContent(url, picture);
                            RendaVelShareContent shareContent = new RendaVelShareContent(
                                    ChatMessageType.kPicture, pictureMessageContent.toJson().toString());
                            shareContent.setEnabled(true);
                            shareModule.setRendaVelShareContent(shareContent);
                        }
                    });
                }
                statusView.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.VISIBLE);
                // Integer division by 60: a duration of 125 is shown as 2.
                durationView.setText(activity.getString(R.string.d, duration / 60));

                // Both branches set the color, text and left icon, so the status view never mixes
                // the two states.
                if (checkIn) {
                    statusView.setTextColor(activity.getResources().getColor(R.color.a));
                    statusView.setText(R.string.g);
                    statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.h, 0, 0, 0);
                } else {
                    statusView.setTextColor(activity.getResources().getColor(R.color.d));
                    statusView.setText(R.string.f);
                    statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.g, 0, 0, 0);
                }
            }
        });
    }

    /**
     * Factory that stores the analytics event name under um_event, where onCreate reads it back.
     */
    public static CheckInShareFragment newInstance(String umEvent) {
        CheckInShareFragment fragment = new CheckInShareFragment();

        Bundle bundle = new Bundle();
        bundle.putString("um_event", umEvent);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Share and enlarge do nothing until the share info has returned a non-empty url.
        if (R.id.L0 == v.getId()) {
            if (!TextUtils.isEmpty(imageUrl)) {
                FunctionNotify.getInstance().clearBadge();
                UMAnalyticsHelper.onEvent(getActivity(), umEvent, "点击分享朋友圈");
                shareModule.onEditItemSelected(2);
            }
        } else if (R.id.u0 == v.getId()) {
            RouterConstants.INSTANCE.openUrl(getActivity(), RendaVelAppUrlSuffix.kCheckInRule.value(), new Param());
        } else if (R.id.x == v.getId()) {
            if (!TextUtils.isEmpty(imageUrl)) {
                UMAnalyticsHelper.onEvent(getActivity(), umEvent, "点击查看大图");
                ArrayList<Picture> pictures = new ArrayList<>();
                pictures.add(new Picture(imageUrl,
                        !TextUtils.isEmpty(ImageLoadUtil.INSTANCE.getInstance().getCachePath(imageUrl))));
                ARouter.getInstance().build("/image_select/activity/show/big")
                        .withSerializable("options", new ShowBigPictureOption().setPictures(pictures))
                        .navigation(getActivity(), 0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, as when the fragment is built directly instead of through
        // newInstance, umEvent stays null.
        if (getArguments() != null) {
            umEvent = getArguments().getString("um_event");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters declared on the root element are not
        // applied.
        View root = inflater.inflate(R.layout.j, null);

        pictureView = root.findViewById(R.id.x);
        shareButton = root.findViewById(R.id.L0);
        scoreView = root.findViewById(R.id.i0);
        ruleView = root.findViewById(R.id.u0);
        statusView = root.findViewById(R.id.z0);
        durationView = root.findViewById(R.id.C0);

        return root;
    }

    @Override
    public void onShareClick(int i) {

    }

    @Override
    public void onShareReturn(boolean success, int i) {
        // Only successful shares are logged; the second argument is ignored.
        if (success) {
            UMAnalyticsHelper.onEvent(getActivity(), umEvent, "分享朋友圈成功");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before requestShareInfo because the asynchronous image callback writes into
        // shareModule.
        shareModule = new ViewModuleShare(getActivity(), ViewModuleShare.WXMediaType.kImage);
        shareModule.setReturnListener(this);

        requestShareInfo();

        shareButton.setOnClickListener(this);
        ruleView.setOnClickListener(this);
        pictureView.setOnClickListener(this);

        Drawable arrowDrawable = ResourcesUtils.getDrawable(getContext(), R.mipmap.a);
        // mutate keeps the tint from affecting other users of the same drawable. The mask forces
        // full opacity while keeping the color's RGB, so 0x80123456 becomes 0xFF123456.
        ruleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                BitmapUtil.tintDrawable(arrowDrawable.mutate(),
                        (0xFF << 24) | (0x00FFFFFF & ResourcesUtils
                                .getColor(getContext(), R.color.e))), null);
    }
}
