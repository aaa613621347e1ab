// Stands in for the Weibo share SDK (com.sina.weibo.sdk; the published one loads native code that cannot run here):
// one share: its text and its picture.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
