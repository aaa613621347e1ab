/*
 * Network connection types, each tied to a fixed integer code; code 6 is unused.
 */
package com.obvalia.log.net;

public enum NetWorkTypeEnum {
    NETWORK_WIFI(1),
    NETWORK_2G(2),
    NETWORK_3G(3),
    NETWORK_4G(4),
    NETWORK_5G(5),

    NETWORK_NOT_CONNECTED(7),
    NETWORK_UNKNOWN(8);

    NetWorkTypeEnum(int code) {
        this.code = code;
    }

    private final int code;

    public int getCode() {
        return code;
    }
}
