/*
 * Writes a PNG into the cache directory and opens the screenshot share route with its path and a
 * QR code URL. It launches the started intent, then checks that the share card holds an image and
 * that close finishes the page.
 */
package com.rendavel.app.common.screen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import start.StartCommand.AppUnderTest;

/** The screenshot share page as the screenshot watcher opens it: the shot on a share card, and close. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotShareActivityTest {

    @Test
    public void showsTheShotOnTheShareCardAndCloses() throws Exception {
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A blank 108 by 234 ARGB bitmap at quality 100; its pixels are never checked, only
            // that the card ends up with a drawable.
            Bitmap.createBitmap(108, 234, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppUnderTest.server().close();
        ARouter.getInstance().build("/app_common/activity/screen/shot")
                .withString("filepath", shot.getPath()).withString("qrCodeUrl", "https://qr/x.png").navigation();
        // ARouter only records the start here, so the intent is taken from AppUnderTest and
        // launched explicitly.
        Intent started = AppUnderTest.nextStartedActivity();
        Activity page = AppUnderTest.launch(started);
        ImageView card = page.findViewById(com.obvalia.talk.baselogic.R.id.img_share);
        assertNotNull(card.getDrawable());
        page.findViewById(com.obvalia.talk.baselogic.R.id.close).performClick();
        assertTrue(page.isFinishing());
    }
}
