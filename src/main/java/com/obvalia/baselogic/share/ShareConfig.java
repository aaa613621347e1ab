package com.obvalia.baselogic.share;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * The overseas share targets this build carries. Twitter and Facebook (with Messenger) each need
 * their SDK's share object, handed in through the setters; without one that target is off and
 * its share buttons are not shown.
 */
public class ShareConfig {

    /** Sharing through the Twitter SDK. */
    public interface TwitterShare {
        void init();

        void shareImage(Activity activity, String content, String imagePath, Bitmap logo);

        void shareImageLink(Activity activity, String content, String url);

        void shareLinkWithDefaultLogo(Activity activity, String content, String url);

        void shareWebPage(Activity activity, String content, String url);
    }

    /** Sharing through the Facebook SDK; socialType tells Facebook from Messenger. */
    public interface FacebookShare {
        void shareImage(SocialType socialType, Activity activity, String content, String imagePath,
                        Bitmap logo);

        void shareImageLink(SocialType socialType, Activity activity, String content, String url);

        void shareLinkWithDefaultLogo(SocialType socialType, Activity activity, String content,
                                      String url);

        void shareWebPage(SocialType socialType, Activity activity, String content, String url);
    }

    private TwitterShare twitterShare;
    private FacebookShare facebookShare;

    public boolean isTwitterEnabled() {
        return twitterShare != null;
    }

    public boolean isFacebookEnabled() {
        return facebookShare != null;
    }

    public TwitterShare getTwitterShare() {
        return twitterShare;
    }

    public FacebookShare getFacebookShare() {
        return facebookShare;
    }

    public void setTwitterShare(TwitterShare twitterShare) {
        this.twitterShare = twitterShare;
    }

    public void setFacebookShare(FacebookShare facebookShare) {
        this.facebookShare = facebookShare;
    }
}
