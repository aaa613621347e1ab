// Stands in for the WeChat open SDK (com.tencent.mm.opensdk, not served by Maven Central).
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
    public String imagePath;

    public WXImageObject() {
    }

    public WXImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    @Override
    public boolean checkArgs() {
        // Checks presence only; the SDK also caps the data size and checks the file at the path.
        return (imageData != null && imageData.length > 0) || (imagePath != null && !imagePath.isEmpty());
    }
}
