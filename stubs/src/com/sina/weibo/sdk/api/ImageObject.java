// Stands in for the Weibo share SDK (com.sina.weibo.sdk; the published one loads native code that cannot run here):
// the picture of a share, as bitmap data or a file path.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap imageData;
    public String imagePath;

    public void setImageData(Bitmap bitmap) {
        imageData = bitmap;
    }
}
