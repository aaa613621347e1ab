/*
 * Keeps one lazily created factory that builds three RTC engines up front, keyed 2, 3 and 4, each
 * given the context from ContextHolder. Callers can get the engine for the selected type, the
 * type-2 engine, or the engine whose config name matches a given config. The selected type starts
 * at 2 and setEngineType keeps it within 2 to 4.
 */
package cn.obvalia.talk.module.classroom.rtc;

import cn.obvalia.talk.module.classroom.rtc.engine2.RTCEngineV2;
import cn.obvalia.talk.module.classroom.rtc.engine4.RTCEngineV4;
import cn.obvalia.talk.module.classroom.rtc.engine3.RTCEngineV3;

import com.obvalia.utils.ContextHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * RTC 工厂
 */
public class RTCEngineFactory {

    private static RTCEngineFactory instance;

    @Retention(RetentionPolicy.SOURCE)
    public @interface EngineType {
    }

    /**
     * Filled once in the constructor; no method here adds or removes entries afterwards.
     */
    private final Map<Integer, RTCEngine> engineMap;

    private int engineType = 2;

    private RTCEngineFactory() {
        engineMap = new HashMap<>();
        engineMap.put(2, new RTCEngineV2(ContextHolder.getContext()));
        engineMap.put(3, new RTCEngineV3(ContextHolder.getContext()));
        engineMap.put(4, new RTCEngineV4(ContextHolder.getContext()));
    }

    public static RTCEngineFactory getInstance() {
        if (instance == null) {
            instance = new RTCEngineFactory();
        }

        return instance;
    }

    public RTCEngine getCurrentEngine() {
        return engineMap.get(engineType);
    }

    public RTCEngine getDefaultEngine() {
        return engineMap.get(2);
    }

    /**
     * Walks the entries in HashMap order and returns the first engine whose config name equals
     * config.name, or null when no name matches.
     */
    public RTCEngine findEngine(RTCConfig config) {
        for (Map.Entry<Integer, RTCEngine> entry : engineMap.entrySet()) {
            if (entry.getValue().getConfig().name.equals(config.name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public int getEngineType() {
        return engineType;
    }

    /**
     * Values outside 2..4 are ignored, e.g. 5 leaves the type unchanged, so getCurrentEngine only
     * looks up keys that exist in engineMap.
     */
    public void setEngineType(@EngineType int engineType) {
        if (engineType >= 2 && engineType <= 4) {
            this.engineType = engineType;
        }
    }
}
