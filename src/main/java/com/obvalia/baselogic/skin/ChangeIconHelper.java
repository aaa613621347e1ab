/*
 * Applies a downloaded skin to a bottom navigation bar and, when the app leaves the foreground,
 * switches which of two app components is enabled. applyTabStyle reads tab text colors from the
 * skin's JSON payload, then calls applyTabIcon for tabs 0 to 3; that finds each tab's icon view
 * and hands it to showIconFromResource, which loads a PNG path built by getResourceFileUrl. As an
 * activity lifecycle callback, the class counts started activities. When the count reaches zero,
 * it enables changedComponent or defaultComponent, depending on whether the current time falls
 * inside the skin's start/end window. faceResource is the state shared by both paths; a null
 * faceResource turns styling into a no-op and restores the default component.
 */
package com.obvalia.baselogic.skin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.R;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvalia.image.imageloader.ImageLoadUtil;

import java.io.File;

import org.json.JSONException;

public class ChangeIconHelper implements Application.ActivityLifecycleCallbacks {
    public enum ChangeIconState {
        kGetResourceSuccess,  //已经下载好资源
        kDownloadResourceSuccess,  //下载好资源了
        kNeedDownload, //没下载资源
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed object.
     */
    private static volatile ChangeIconHelper instance;
    /**
     * Source of the JSON payload, the directory holding the icon files, and the start/end window
     * in seconds read by onActivityStopped.
     */
    private ChangeFaceResource faceResource;
    private Application application;
    /**
     * Goes up in onActivityStarted and down in onActivityStopped, so zero means no activity is
     * currently started.
     */
    private int activityCount;
    private boolean hasInitialized = false;

    /**
     * After a switch in onActivityStopped, one of these two is enabled and the other disabled;
     * both must be non-null for any switch to happen.
     */
    private ComponentName changedComponent;
    private ComponentName defaultComponent;

    private ChangeIconHelper() {
    }

    public static ChangeIconHelper getInstance() {
        if (instance == null) {
            synchronized (ChangeIconHelper.class) {
                if (instance == null) {
                    instance = new ChangeIconHelper();
                }
            }
        }

        return instance;
    }

    /**
     * Both color reads use getString, which throws JSONException for a missing key; the catch
     * wraps the icon calls as well, so a missing color key also skips all four tab icons.
     */
    public void applyTabStyle(BottomNavigationView bottomNavigationView) {
        if (faceResource != null && faceResource.getPayloadObject() != null) {
            try {
                String textcolorNormal = faceResource.getPayloadObject().getString("home_tab_text_color_unchoose");
                String textcolorSelect = faceResource.getPayloadObject().getString("home_tab_text_colort_choose");
                if (!TextUtils.isEmpty(textcolorNormal) && !TextUtils.isEmpty(textcolorSelect)) {
                    // A payload value such as "FF0000" becomes "#FF0000", the form
                    // Color.parseColor accepts; a value that still does not parse throws
                    // IllegalArgumentException out of this method.
                    if (!textcolorNormal.startsWith("#")) {
                        textcolorNormal = "#" + textcolorNormal;
                    }
                    if (!textcolorSelect.startsWith("#")) {
                        textcolorSelect = "#" + textcolorSelect;
                    }

                    // Selected and pressed tabs share the selected color; every other state gets
                    // the normal color.
                    bottomNavigationView.setItemTextColor(buildColorStateList(textcolorSelect,
                            textcolorSelect, textcolorNormal));
                }
                applyTabIcon(0, "home_tab_icon_unchoose", bottomNavigationView);
                applyTabIcon(1, "class_log_tab_icon_unchoose", bottomNavigationView);
                applyTabIcon(2, "star_shop_tab_icon_unchoose", bottomNavigationView);
                applyTabIcon(3, "my_tab_icon_unchoose", bottomNavigationView);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Assumes the view's first child is the menu view and that tabIndex is within its item count.
     */
    public void applyTabIcon(int tabIndex, String key, BottomNavigationView bottomNavigationView) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(tabIndex);
        ImageView iconView = itemView.findViewById(R.id.k);
        showIconFromResource(iconView, key);
    }

    private String getResourceFileUrl(String key) {
        if (faceResource == null || faceResource.getPayloadObject() == null ||
                faceResource.getDirPath() == null) {
            return null;
        }
        String fileName = faceResource.getPayloadObject().optString(key);
        File dir = new File(faceResource.getDirPath());
        if (!dir.exists()) {
            return null;
        }


        return "file://" + faceResource.getDirPath() + File.separator
                + fileName + ".png";

    }

    /**
     * Returns true only when a URL was built and the image load was requested; on false the view's
     * image and visibility are left as they were.
     */
    public boolean showIconFromResource(ImageView imageView, String key) {
        String imagerUrl = getResourceFileUrl(key);
        if (!TextUtils.isEmpty(imagerUrl)) {
            ImageLoadUtil.INSTANCE.getInstance().displayImage(imagerUrl, imageView);
            imageView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Skips the call when the component is already disabled. A component still in its default
     * state does not match, so it is set explicitly. DONT_KILL_APP keeps the running process alive
     * across the change.
     */
    private static void disableComponent(PackageManager packageManager, ComponentName componentName) {
        if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == packageManager.getComponentEnabledSetting(componentName)) {
            return;
        }
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Same check as disableComponent, mirrored for the enabled state.
     */
    private static void enableComponent(PackageManager packageManager, ComponentName componentName) {
        if (PackageManager.COMPONENT_ENABLED_STATE_ENABLED == packageManager.getComponentEnabledSetting(componentName)) {
            return;
        }
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }


    /**
     * ColorStateList uses the first state set that matches, so a tab that is both selected and
     * pressed gets the selected color. The empty set last acts as the fallback for all other
     * states.
     */
    private ColorStateList buildColorStateList(String selectedColor, String pressedColor, String normalColor) {
        int colors[] = {Color.parseColor(selectedColor), Color.parseColor(pressedColor), Color.parseColor(normalColor),};
        int states[][] = {{android.R.attr.state_selected}, {android.R.attr.state_pressed}, {}};
        return new ColorStateList(states, colors);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
        // Runs when the last started activity stops, i.e. the app goes to the background.
        if (activityCount == 0) {
            // Without the application or both component names there is nothing to switch, so the
            // method returns.
            if (application == null || changedComponent == null || defaultComponent == null) {
                return;
            }
            PackageManager packageManager = application.getApplicationContext().getPackageManager();
            // Times are compared in seconds, and the bounds are exclusive. With st=1000 and
            // et=2000, now=1500 enables changedComponent, while now=1000 or now=2000 fall back to
            // defaultComponent.
            if (faceResource == null
                    || System.currentTimeMillis() / 1000 <= faceResource.getSt()
                    || System.currentTimeMillis() / 1000 >= faceResource.getEt()
                    ) {
                disableComponent(packageManager, changedComponent);
                enableComponent(packageManager, defaultComponent);
            } else {
                disableComponent(packageManager, defaultComponent);
                enableComponent(packageManager, changedComponent);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
