/*
 * Extends a library conversation screen by adding runtime permission checks to its photo, camera
 * and microphone buttons. Each check runs when the finger lifts. If permissions are missing, it
 * requests them and returns true, which consumes the touch so the button's own click never fires.
 * If they are present, returning false lets the library handle the click as usual. Permission
 * results are passed to the library first and then to PermissionRequester.
 */
package cn.obvalia.talk.module.message.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.obvalia.talk.baseui.utils.common.PermissionRequester;

import lib.chat.support.res.ConversationViewIds;

public class CustomizedMQConversationActivity extends MQConversationActivity {

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each button asks for its permissions first; the touch is consumed until they are granted
        findViewById(ConversationViewIds.photo_select_btn).setOnTouchListener((view, motionEvent) -> {
            // Only ACTION_UP is checked. Down and move events return false, so the button still
            // shows its pressed state. Consuming the up event stops the click, because a view
            // performs its click on the up event.
            if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                // Picking a photo needs both storage read and write.
                String[] permission = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };

                boolean has = PermissionRequester.Companion.hasPermissions(CustomizedMQConversationActivity.this, permission);
                if (!has) {
                    PermissionRequester.Companion.requestPermissions(CustomizedMQConversationActivity.this, permission, null, null);
                    return true;
                }
            }

            return false;
        });

        findViewById(ConversationViewIds.camera_select_btn).setOnTouchListener((view, motionEvent) -> {
            if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                // The camera path needs the storage pair plus CAMERA.
                String[] permission = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                };

                boolean has = PermissionRequester.Companion.hasPermissions(CustomizedMQConversationActivity.this, permission);
                if (!has) {
                    PermissionRequester.Companion.requestPermissions(CustomizedMQConversationActivity.this, permission, null, null);
                    return true;
                }
            }

            return false;
        });

        findViewById(ConversationViewIds.mic_select_btn).setOnTouchListener((view, motionEvent) -> {
            if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                // The microphone checks the single RECORD_AUDIO permission.
                boolean has = PermissionRequester.Companion.hasPermission(CustomizedMQConversationActivity.this, Manifest.permission.RECORD_AUDIO);
                if (!has) {
                    PermissionRequester.Companion.requestPermission(CustomizedMQConversationActivity.this, Manifest.permission.RECORD_AUDIO, null, null);
                    return true;
                }

            }
            return false;
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // super runs first so the library still handles its own requests; then the helper receives
        // the same results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequester.Companion.onRequestResult(permissions, grantResults);
    }
}
