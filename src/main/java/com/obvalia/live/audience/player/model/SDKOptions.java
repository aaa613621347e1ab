package com.obvalia.live.audience.player.model;

import com.netease.neliveplayer.proxy.config.NEPlayerConfig;

/**
 * The settings the live player starts with: who watches (the app instance's id) and the player
 * SDK's own settings.
 */
public class SDKOptions {
    public String thirdUserId;
    public NEPlayerConfig privateConfig;
}
