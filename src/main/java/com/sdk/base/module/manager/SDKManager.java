/*
 * Holds process-wide SDK settings in static fields and copies the app key and channel into the
 * SdkConfig singleton during init. Both init overloads store the context, call
 * AppUtils.isFirstLogin and set the key. They differ only in the channel, which without a name
 * becomes empty here and null in the config.
 */
package com.sdk.base.module.manager;

import android.content.Context;

import androidx.annotation.Keep;

import com.sdk.base.framework.utils.app.AppUtils;

import lib.sdk.config.SdkConfig;
import lib.sdk.log.LogConfig;

public abstract class SDKManager {
	//渠道名称
	private static String channel = "";
	private static String appSecret = "";
	/**
	 * Public and static; it stays null until an init overload runs.
	 */
	public static Context context;
	private static String appKey;
	private static boolean loggingEnabled = true;
	private static boolean analyticsEnabled = true;
	private static boolean crashReportEnabled = true;

    public static Context getContext() {
        return context;
    }

    public static String getChannel() {
		return channel;
	}

	public static String getAppSecret() {
		return appSecret;
	}
	public static String getAppKey() {
		return appKey;
	}

	public static boolean isLoggingEnabled() {
		return loggingEnabled;
	}

	public static boolean isCrashReportEnabled() {
		return crashReportEnabled;
	}

	public static boolean isAnalyticsEnabled() {
		return analyticsEnabled;
	}

	/**
	 * Initializes with the default channel.
	 */
	@Keep
	public static void init(Context context, String appKey) {
		SDKManager.context = context;
		SdkConfig settings = SdkConfig.getInstance(context);
		AppUtils.isFirstLogin(context);
		settings.appKey = appKey;
		SDKManager.appKey = appKey;
		// The config gets null while the local field gets an empty string, so getChannel returns
		// "" after this overload.
		settings.channel = null;
		SDKManager.channel = "";
	}

	/**
	 * @param channelName  渠道名称
	 */
	@Keep
	public static void init(Context context, String channelName, String appKey) {
		SDKManager.context = context;
		SdkConfig settings = SdkConfig.getInstance(context);
		AppUtils.isFirstLogin(context);
		settings.appKey = appKey;
		SDKManager.appKey = appKey;
		settings.channel = channelName;
		SDKManager.channel = channelName;
    }

	@Keep
	public static void setDebug(boolean enable) {
		// Changes only the log configuration flag; loggingEnabled in this class is not affected.
		LogConfig.debug = enable;
	}
}
