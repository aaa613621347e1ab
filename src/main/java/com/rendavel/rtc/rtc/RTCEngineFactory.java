/*
 * A lazily created singleton that maps engine type codes to engines. At construction it resolves
 * three ARouter provider paths, skips any path that yields no provider, and stores each provider's
 * engine under the type that provider reports. The current type starts at 2 and can be moved only
 * within 2 to 4. Lookups return null for a type with no registered engine.
 */
package com.rendavel.rtc.rtc;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.rtc.service.RtcEngineProvider;
import com.obvalia.utils.ContextUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RTCEngineFactory {
    private static RTCEngineFactory instance;
    /**
     * Keyed by the provider's own type code; if two providers report the same type, the later path
     * replaces the earlier one.
     */
    private final Map engines = new HashMap();
    private int engineType;


    public static RTCEngineFactory getInstance() {
        if (instance == null) {
            instance = new RTCEngineFactory();
        }
        return instance;
    }


    private RTCEngineFactory() {
        this.engineType = 2;
        ArrayList<String> providers = new ArrayList<>();
        providers.add("/agora/rtc/engine/provider");
        providers.add("/tencent/rtc/engine/provider");
        providers.add("/zego/rtc/engine/provider");

        //只要是支持的sdk就能实例化出engine
        for (String provider : providers) {
            RtcEngineProvider engineProvider = (RtcEngineProvider) ARouter.getInstance().build(provider).navigation();
            if (engineProvider != null) {
                engines.put(engineProvider.getEngineType(), engineProvider.getRtcEngine(ContextUtil.getContext()));
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface EngineType {

    }

    public RTCEngine getCurrentEngine() {
        // Returns null when no provider was found for the current type, so callers must check.
        return (RTCEngine) engines.get(engineType);
    }

    public RTCEngine getDefaultEngine() {
        return (RTCEngine) engines.get(2);
    }

    public RTCEngine getEngineByDesc(RTCEngineDesc engine) {
        for (Map.Entry<Integer, RTCEngine> entry : ((Set<Map.Entry<Integer, RTCEngine>>) engines.entrySet())) {
            // Matches by descriptor name and returns the first hit; each stored engine must return
            // a descriptor with a non-null name.
            if (entry.getValue().getEngineDesc().name.equals(engine.name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public int getEngineType() {
        return engineType;
    }

    public RTCEngine getEngine(@EngineType int type) {
        return (RTCEngine) engines.get(type);
    }

    public void setEngineType(@EngineType int engineType) {
        // Values outside 2 to 4 are ignored silently; for example setEngineType(5) keeps the
        // previous type.
        if (engineType >= 2 && engineType <= 4) {
            this.engineType = engineType;
        }
    }

}
