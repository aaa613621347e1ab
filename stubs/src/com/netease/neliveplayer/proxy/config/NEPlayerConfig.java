package com.netease.neliveplayer.proxy.config;

/**
 * Stand-in for the NetEase live player SDK's private player settings (the SDK is not served by a
 * registry). It holds nothing; the stand-in player reads none of it.
 */
public class NEPlayerConfig {
}
