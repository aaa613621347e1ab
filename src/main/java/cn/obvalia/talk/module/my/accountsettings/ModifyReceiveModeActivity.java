/*
 * Lets the user choose whether calls are answered by audio or by video. The launch extra only sets
 * which option starts highlighted. A tap posts the choice to /appconfig/set_user_config. Only when
 * the server reports success does the code update the cached ServicerProfile and close the screen.
 */
package cn.obvalia.talk.module.my.accountsettings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.net.HttpTask;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.config.HttpApi;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.profile.model.ServicerProfile;
import cn.obvalia.talk.utils.analytics.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class ModifyReceiveModeActivity extends BaseActivity implements View.OnClickListener {
    private TextView audioView;
    private TextView videoView;
    /**
     * Initial mode from the "open" extra; it is used only to highlight one option in initViews.
     */
    private boolean openVideo;
    private ServicerProfile userProfile;

    public static void launch(Context context, boolean openVideo) {
        Intent intent = new Intent(context, ModifyReceiveModeActivity.class);
        // Read back in initData with default false, so audio is highlighted when the extra is
        // absent.
        intent.putExtra("open", openVideo);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.layout.activity_modify_receive_mode;
    }

    @Override
    protected boolean initData() {
        openVideo = getIntent().getBooleanExtra("open", false);
        userProfile = AppInstances.getServicerProfile();
        return true;
    }

    @Override
    protected void getViews() {
        videoView = (TextView) findViewById(AppResources.id.tvVideo);
        audioView = (TextView) findViewById(AppResources.id.tvAudio);
    }

    @Override
    protected void initViews() {
        if (openVideo) {
            videoView.setSelected(true);
            audioView.setSelected(false);
        } else {
            audioView.setSelected(true);
            videoView.setSelected(false);
        }
    }

    @Override
    protected void registerListeners() {
        audioView.setOnClickListener(this);
        videoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (AppResources.id.tvAudio == id) {
            // Each tap is logged to analytics before the request is sent.
            EventTracker.trackEvent(this, "call_type", "选择语音接听");
            saveReceiveMode(false);
        } else if (AppResources.id.tvVideo == id) {
            EventTracker.trackEvent(this, "call_type", "选择视频接听");
            saveReceiveMode(true);
        }
    }

    private void saveReceiveMode(final boolean openVideo) {
        // Request body has the shape {"setinfo":{"openvideo":true}}.
        JSONObject postJSON = new JSONObject();
        JSONObject setInfo = new JSONObject();
        try {
            setInfo.put("openvideo", openVideo);
            postJSON.put("setinfo", setInfo);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // The openVideo parameter, not the field, is sent and later stored in the profile.
        HttpApi.post("/appconfig/set_user_config", postJSON, new HttpTask.HttpCallback() {
            @Override
            public void onTaskFinish(HttpTask httpTask) {
                // On failure nothing is shown and the activity stays open, with the highlight
                // unchanged.
                if (httpTask.result.success) {
                    userProfile.setOpenVideo(openVideo);
                    finish();
                }
            }
        });
    }
}
