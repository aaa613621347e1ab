package com.obvalia.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obvalia.log.util.PlatformUtil;
import com.obvalia.image.imageloader.ImageLoader;
import com.obvalia.utils.helper.AppHelper;

/**
 * Who the running app is: its app type and source codes (set once by the Application), its
 * product id, label, version and distribution channel, and the signed-in account.
 * App types: 1 the customer (student) app, 2 the servicer (teacher) app, 3 the junior app;
 * the servicer app reports account category 2, the others 1.
 */
public class AppInstanceHelper implements AppHelper {
    public static final int APP_TYPE_CUSTOMER = 1;
    public static final int APP_TYPE_SERVICER = 2;
    public static final int APP_TYPE_JUNIOR = 3;

    /** The manifest meta-data that names the distribution channel. */
    public static final String CHANNEL_META = "CHANNEL";

    private static final AppInstanceHelper INSTANCE = new AppInstanceHelper();

    /** The signed-in account, set by the account module. */
    public static volatile BaseAccount account;

    private volatile int appType;
    private volatile int src;
    private volatile int productId;

    public static AppInstanceHelper getInstance() {
        return INSTANCE;
    }

    public static AppInstanceHelper b() {
        return INSTANCE;
    }

    public static AppHelper getAppHelper() {
        return INSTANCE;
    }

    public static BaseAccount getAccount() {
        return account;
    }

    public static void setAccount(BaseAccount value) {
        account = value;
    }

    /** The signed-in account's id, 0 with none. */
    public long getAccountId() {
        BaseAccount current = account;
        return current == null ? 0L : current.getUid();
    }

    public static boolean isServicer() {
        return INSTANCE.appType == APP_TYPE_SERVICER;
    }

    public static boolean isServicerApp() {
        return isServicer();
    }

    public static boolean isServerApp() {
        return isServicer();
    }

    public static boolean isCustomerApp() {
        return INSTANCE.appType == APP_TYPE_CUSTOMER;
    }

    /** A privileged (staff) account: one signed in to the manager app. */
    public boolean isPrivileged() {
        return isManagerApp() && getAccountId() != 0;
    }

    /** Apps whose store rules keep ratings off the profile pages: the junior app. */
    public boolean isRatingRestricted() {
        return isJuniorApp();
    }

    /** The main app: the customer (student) app. */
    public boolean isMainApp() {
        return isCustomerApp();
    }

    public void setAppType(int appType, int src) {
        this.appType = appType;
        this.src = src;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    @Override
    public int getAppType() {
        return appType;
    }

    public int appType() {
        return appType;
    }

    /** The source code the app reports next to its type. */
    public int getSrc() {
        return src;
    }

    public int getSource() {
        return src;
    }

    public int getAppId() {
        return src;
    }

    public int getProductId() {
        return productId;
    }

    public boolean isTeacherApp() {
        return isServicer();
    }

    public boolean isTeacher() {
        return isServicer();
    }

    public boolean isJuniorApp() {
        return appType == APP_TYPE_JUNIOR;
    }

    public boolean isJunior() {
        return isJuniorApp();
    }

    @Override
    public boolean isStudentApp() {
        return !isServicer();
    }

    private static Context context() {
        return ContextUtil.getContext();
    }

    public String getAppLabel() {
        Context context = context();
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public String getAppName() {
        return getAppLabel();
    }

    public String getVersionName() {
        Context context = context();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The channel named in the manifest meta-data, "" when there is none. */
    @Override
    public String getChannel() {
        Context context = context();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object channel = meta == null ? null : meta.get(CHANNEL_META);
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String packageChannel() {
        return getChannel();
    }

    public String getDeviceId() {
        return PlatformUtil.INSTANCE.getDeviceID(context());
    }

    public boolean isDebug() {
        return (context().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** A junior-type app: the junior app itself; no other junior variant has an app-type code. */
    public boolean isJuniorVariant() {
        return isJuniorApp();
    }

    /*
     * The product variants below (pre-release builds, the parent, manager, reading, phonics, kid and subject apps,
 * the new splash)
     * have no app-type code in the project: the running app, one of the three types above, is none of them.
     */
    public boolean isPreRelease() {
        return false;
    }

    /**
     * Whether the classroom shows the other users' details on their tiles. No file shows a case where
     * the other users are hidden (the record room and the older classroom show every user), so it
     * answers yes.
     */
    public static boolean isSupported() {
        return true;
    }

    public static boolean isParentApp() {
        return false;
    }

    public static boolean isManagerApp() {
        return false;
    }

    /** Whether screens may show the advertise service's floating poster. */
    public boolean isFloatingAdvertiseEnabled() {
        return true;
    }

    /**
     * Whether the junior student profile's profile tab hides its badge row. No file names this check (the tab
     * reads it minified); the built student profile (CustomerProfileDetailHeaderHolder) shows the badges whenever
     * there are some, so no app type hides them.
     */
    public boolean isProfileBadgeHidden() {
        return false;
    }

    /** Whether the recharge screen hides the server's activity banner: no app variant hides it. */
    public boolean isActivityBannerHidden() {
        return false;
    }

    public boolean isReadingApp() {
        return false;
    }

    public boolean isPhonicsApp() {
        return false;
    }

    public boolean isTalkKid() {
        return false;
    }

    public boolean isSingaporeMath() {
        return false;
    }

    public boolean isKidParent() {
        return false;
    }

    public boolean isNewSplashApp() {
        return false;
    }

    public boolean isChineseApp() {
        return false;
    }

    public boolean isChineseVersion() {
        return isChineseApp();
    }

    public boolean isAbroad() {
        return !isChineseVersion();
    }

    public boolean isGodsPenTrialApp() {
        return false;
    }

    public boolean usesNewTrialChannel() {
        return false;
    }

    /** The variant whose free-trial card shows the hint text: none of the three app types. */
    public boolean isTrialHintMode() {
        return false;
    }

    public boolean isPrimaryApp() {
        return false;
    }

    public boolean isSecondaryApp() {
        return false;
    }

    public boolean isTertiaryApp() {
        return false;
    }

    public boolean isQuaternaryApp() {
        return false;
    }

    public boolean isAlternateApp() {
        return false;
    }

    /** What tells this app from the others in per-app keys: its app type. */
    public int getAppIdentifier() {
        return appType;
    }

    /** The image loader the Application chose, handed in through {@link #init(Builder)}. */
    private volatile ImageLoader imageLoader;

    public static void init(Builder builder) {
        INSTANCE.imageLoader = builder.imageLoader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static class Builder {
        private ImageLoader imageLoader;

        public Builder setImageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public Builder build() {
            return this;
        }
    }
}
