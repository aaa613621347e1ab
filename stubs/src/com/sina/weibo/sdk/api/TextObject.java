// Stands in for the Weibo share SDK (com.sina.weibo.sdk; the published one loads native code that cannot run here):
// the text of a share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
