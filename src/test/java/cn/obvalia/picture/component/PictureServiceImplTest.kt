/*
 * Reaches the PictureService implementation through its ARouter route and checks three paths.
 * openPicture with an empty list starts nothing. With one picture it starts ShowBigPictureActivity
 * for a result under the caller's request code. uploadInnerPhotos hands the given InnerPhotos back
 * through its callback as a JSON array carrying their origins, with no request whose path mentions
 * upload. uploadOneInnerPhoto with a real local PNG meets a scripted refusal and passes its
 * message to the failure listener.
 */
package cn.obvalia.picture.component

import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import cn.obvalia.picture.ShowBigPictureActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.image.InnerPhoto
import com.obvalia.pay.coupon.MyCouponActivityTest
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseservice.service.PictureService
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StartCommand.AppUnderTest
import java.io.File
import java.time.Duration

/**
 * The picture service, reached by its route: it opens the big-picture viewer for a result, not for
 * an empty list, and hands photos already on the server on without sending anything.
 */
@RunWith(RobolectricTestRunner::class)
class PictureServiceImplTest {

    @Test
    fun opensTheViewerForPicturesAndPassesUploadedPhotosOn() {
        val api = AppUnderTest.server()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val service = ARouter.getInstance().build("/image_select/service/picture/operation").navigation() as PictureService

        service.openPicture(activity, ArrayList(), null, null, 7)
        // Advances app time by 100 ms, so a start that gets posted for later would also be seen
        // before the test asserts that none happened.
        AppUnderTest.idleFor(Duration.ofMillis(100))
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        service.openPicture(activity, arrayListOf(Picture("https://img.example/a.png", false)), null, null, 7)
        var started = shadowOf(activity).nextStartedActivityForResult
        // Polls up to 100 rounds of advancing and sleeping 10 ms each, since the viewer may start
        // only after queued work has run.
        for (i in 0 until 100) {
            if (started != null) break
            AppUnderTest.idleFor(Duration.ofMillis(10)); Thread.sleep(10)
            started = shadowOf(activity).nextStartedActivityForResult
        }
        assertEquals(ShowBigPictureActivity::class.java.name, started.intent.component!!.className)
        assertEquals(7, started.requestCode)

        var result: JSONArray? = null
        service.uploadInnerPhotos(null, activity, arrayListOf(InnerPhoto("t.png", "o.png", false)), null) { result = it }
        AppUnderTest.idleFor(Duration.ofMillis(100))
        // The first element of the callback's array carries the photo's origin path, "o.png",
        // under the key origin.
        assertEquals("o.png", result!!.getJSONObject(0).getString("origin"))
        // photos already uploaded go on as they are (the app's own background requests aside)
        assertTrue(api.requests().toString(), api.requests().none { it.path.contains("upload") })
        api.close()
    }

    @Test
    fun aRefusedUploadReachesTheCallersFailureListener() {
        // The upload path is scripted to answer ret 1 with a message; that message is what the
        // failure listener should receive.
        val api = MyCouponActivityTest.serverAndSignIn().reply("/klian/upload/photo", """{"ret":1,"msg":"Upload refused"}""")
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
        // Writes a real 8×8 PNG into the cache dir, so the upload has a decodable file at the
        // given path.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val service = ARouter.getInstance().build("/image_select/service/picture/operation").navigation() as PictureService
        var failure: String? = null
        service.uploadOneInnerPhoto(null, false, InnerPhoto(file.path, file.path), { _, _ -> }) { _, msg -> failure = msg }
        // Polls up to 300 rounds of about 10 ms each until the failure listener fires.
        for (i in 0 until 300) {
            if (failure != null) break
            AppUnderTest.idleFor(Duration.ofMillis(10)); Thread.sleep(10)
        }
        // The assertion message lists every request the server saw, so a miss shows what was
        // actually sent.
        assertEquals(api.requests().toString(), "Upload refused", failure)
        api.close()
    }
}
