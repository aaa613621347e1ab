/*
 * Collects the share settings in a Builder and copies them into a helper with final fields, whose
 * shareBySystem builds and fires the intent, so one helper can share any number of times. The
 * content type defaults to text/plain, so a file share needs setContentType to match the file.
 */
package com.obvalia.baselogic.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a file or a text through the system's share sheet (ACTION_SEND in a chooser).
 */
public class SystemShareHelper {
    private final Activity activity;
    private final String contentType;
    private final Uri shareFileUri;
    private final String textContent;

    private SystemShareHelper(Builder builder) {
        activity = builder.activity;
        contentType = builder.contentType;
        shareFileUri = builder.shareFileUri;
        textContent = builder.textContent;
    }

    /**
     * A file goes as EXTRA_STREAM with read access granted to the receiving app, a text as
     * EXTRA_TEXT.
     */
    public void shareBySystem() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(contentType);
        if (shareFileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            // Without this grant, the receiving app could not open a content Uri that the sharing
            // app owns.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The file and the text are independent: both may be set, and with neither the intent
        // carries only its type.
        if (textContent != null) {
            intent.putExtra(Intent.EXTRA_TEXT, textContent);
        }
        // A null title leaves the chooser's heading to the system.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static class Builder {
        private final Activity activity;
        private String contentType = "text/plain";
        private Uri shareFileUri;
        private String textContent;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setTextContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        public SystemShareHelper build() {
            return new SystemShareHelper(this);
        }
    }
}
