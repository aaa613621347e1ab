/*
 * Test screen for opening a classroom from a URL that is typed in or scanned. The scan button
 * starts CaptureActivity for a result, and onActivityResult copies the returned text into the URL
 * field. The open button reads the onlineclasstype query parameter and picks a classroom route
 * from it. Once microphone and camera permissions are granted, it navigates to that route with the
 * URL as the test_url extra. Any other type value hands the URL to UrlOpener instead.
 */
package cn.obvalia.talk.module.classroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.Nullable;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.module.classroom.classroom.DialogIds;
import cn.obvalia.talk.module.classroom.classroom.DialogLayouts;
import cn.obvalia.talk.zxing.CaptureActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.talk.baseui.utils.common.PermissionRequester;
import com.obvalia.utils.toast.ToastUtil;

import app.common.core.ClassRoomLogger;
import app.common.core.JsonResult;
import app.common.kit.ui.route.UrlOpener;

@Route(path = "/online_class/classroom/test")
public class ClassRoomTestActivity extends Activity {

    private EditText urlEditText;
    private CheckBox replayCheckBox;
    private Button openPrepareButton;

    /**
     * True only when the whole string parses as an integer equal to 1, so "1" and "01" pass while
     * "true", " 1" or "2" give false; parse errors are swallowed rather than thrown.
     */
    private static boolean isOne(String value) {
        try {
            return Integer.parseInt(value) == 1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void openClassRoom(String url, String roomTestOfflineClassTypeOneToNOffline) {
        // Navigation happens only inside the grant callback, so the classroom never opens without
        // both permissions; a refusal is just logged.
        PermissionRequester.instance.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"}, granted -> {
            if (granted) {
                ARouter.getInstance().build(roomTestOfflineClassTypeOneToNOffline).withString("test_url", url).navigation();
            } else {
                ClassRoomLogger.log("classroom", "mic permission rejected");
            }
            return null;
        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 matches the request code the scan button uses; a cancelled scan, or any other
        // result code, leaves the field untouched.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            String url = data.getStringExtra("key_data");
            urlEditText.setText(url);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DialogLayouts.activity_classroom_test);
        urlEditText = findViewById(DialogIds.class_room_test_id);
        replayCheckBox = findViewById(DialogIds.class_room_test_replay);
        openPrepareButton = findViewById(DialogIds.btn_open_prepare);
        // Scanning only fills the URL field and opens nothing; the scanned text arrives later in
        // onActivityResult.
        openPrepareButton.setOnClickListener(new View.OnClickListener() {
            @AutoClick
            @Override
            public void onClick(View v) {
                ClickTracker.trackClick(v);
                Intent intent = new Intent(ClassRoomTestActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 1001);
            }
        });
        replayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        findViewById(DialogIds.class_room_test_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = urlEditText.getText().toString();
                // Empty input only shows a toast and opens nothing.
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.show("请输入内容");
                } else {
                    Uri uri = Uri.parse(url);
                    String sOfflineClassType = uri.getQueryParameter("onlineclasstype");
                    // A missing or non-numeric onlineclasstype leaves the type at 0, which falls
                    // through to the default branch.
                    int offlineClassType = 0;
                    if (sOfflineClassType != null) {
                        try {
                            offlineClassType = Integer.valueOf(sOfflineClassType);
                        } catch (NumberFormatException e) {
                            offlineClassType = 0;
                        }
                    }
                    // Routing example: "...?onlineclasstype=3&prepare=1" opens the prepare route.
                    // The same URL with prepare absent, or with any value that does not parse to
                    // 1, opens the record route. Types 1 and 4 both open the 1v1 route, and type 2
                    // opens the pic route.
                    switch (offlineClassType) {
                        case 1: {
                            openClassRoom(url, "/onlineclass/classroom/1v1");
                        }
                        break;
                        case 2: {
                            openClassRoom(url, "/onlineclass/classroom/pic");
                        }
                        break;
                        case 3: {
                            sOfflineClassType = uri.getQueryParameter("prepare");
                            if (sOfflineClassType != null && isOne(sOfflineClassType)) {
                                openClassRoom(url, "/onlineclass/classroom/prepare");
                            } else {
                                openClassRoom(url, "/onlineclass/classroom/record");
                            }
                        }
                        break;
                        case 4: {
                            openClassRoom(url, "/onlineclass/classroom/1v1");
                        }
                        break;
                        default:
                            // Any other type, including the fallback 0, leaves the URL to the
                            // general URL opener with an empty JsonResult.
                            UrlOpener.instance.open(ClassRoomTestActivity.this, url, new JsonResult());
                            break;
                    }
                }
            }
        });
    }
}
