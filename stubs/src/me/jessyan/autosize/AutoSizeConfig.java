// Stands in for AndroidAutoSize's AutoSizeConfig (me.jessyan:autosize, not served by Maven Central):
// the switch that stops adaptation, and the system's own display metrics to go back to.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private volatile boolean stop;
    private final DisplayMetrics initMetrics = new DisplayMetrics();

    private AutoSizeConfig() {
        initMetrics.setTo(Resources.getSystem().getDisplayMetrics());
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public boolean isStop() {
        return stop;
    }

    /** Stops adaptation (the activity is the one that asks); pages read this on each resource lookup. */
    public void stop(android.app.Activity activity) {
        this.stop = true;
    }

    private AutoAdaptStrategy autoAdaptStrategy;
    private int designWidthInDp;
    private int designHeightInDp;
    private boolean excludeFontScale;
    private boolean useDeviceSize;

    public AutoSizeConfig setLog(boolean log) {
        return this;
    }

    public AutoSizeConfig setAutoAdaptStrategy(AutoAdaptStrategy strategy) {
        this.autoAdaptStrategy = strategy;
        return this;
    }

    public AutoAdaptStrategy getAutoAdaptStrategy() {
        return autoAdaptStrategy;
    }

    public AutoSizeConfig setDesignWidthInDp(int width) {
        this.designWidthInDp = width;
        return this;
    }

    public AutoSizeConfig setDesignHeightInDp(int height) {
        this.designHeightInDp = height;
        return this;
    }

    public AutoSizeConfig setExcludeFontScale(boolean exclude) {
        this.excludeFontScale = exclude;
        return this;
    }

    public AutoSizeConfig setUseDeviceSize(boolean useDeviceSize) {
        this.useDeviceSize = useDeviceSize;
        return this;
    }

    DisplayMetrics getInitMetrics() {
        return initMetrics;
    }
}
