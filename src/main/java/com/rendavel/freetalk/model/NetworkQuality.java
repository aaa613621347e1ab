/*
 * Maps the integer quality ratings the engines report to named levels and back; fromValue is the
 * way in for a raw number.
 */
package com.rendavel.freetalk.model;

/**
 * Network quality as the engines rate it, 0 (unknown) to 6 (down).
 */
public enum NetworkQuality {
    kQualityUnknown(0),
    kQualityExcellent(1),
    kQualityGood(2),
    kQualityPoor(3),
    kQualityBad(4),
    kQualityVeryBad(5),
    kQualityDown(6);

    private final int value;

    NetworkQuality(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans all seven levels; any unmatched number, such as 9 or -1, returns kQualityUnknown
     * instead of throwing.
     */
    public static NetworkQuality fromValue(int value) {
        for (NetworkQuality quality : values()) {
            if (quality.value == value) {
                return quality;
            }
        }
        return kQualityUnknown;
    }
}
