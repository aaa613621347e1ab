/*
 * Lets the user choose whether calls are answered with video or voice by default. The current
 * choice arrives as the open_video extra and only decides which of the two options starts out
 * selected. A click logs an analytics event and posts the new choice to the server config
 * endpoint. Only a successful reply updates the cached account profile and closes the screen, so a
 * failed one leaves the screen open with nothing changed.
 */
package com.obvalia.teacher.settings;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.profile.ServerAccountProfile;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.teacher.settings.databinding.ActivityModifyReceiveModeBinding;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/teacher_setting/setting/receive/mode", name = "FreeTalk 默认接听模式")
public class ModifyReceiveModeActivity
        extends BaseBindingActivity<RendaVelViewModel, ActivityModifyReceiveModeBinding>
        implements View.OnClickListener {

    @Autowired(name = "open_video")
    boolean openVideo;

    private ServerAccountProfile profile;

    @Override
    protected int getLayoutResId() {
        return R.layout.h;
    }

    @Override
    protected boolean initData() {
        ARouter.getInstance().inject(this);
        profile = ServerAccountProfile.getInstance();
        return true;
    }

    @Override
    protected void initViews() {
        // openVideo true selects view e and false selects view d, so exactly one option is
        // selected at start.
        if (openVideo) {
            mBindingView.e.setSelected(true);
            mBindingView.d.setSelected(false);
        } else {
            mBindingView.d.setSelected(true);
            mBindingView.e.setSelected(false);
        }
    }


    @Override
    protected void registerListeners() {
        mBindingView.d.setOnClickListener(this);
        mBindingView.e.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int rid = v.getId();
        // Clicks do not change the selection highlight; they only send the request.
        if (R.id.W0 == rid) {
            UMAnalyticsHelper.onEvent(this, "call_type", "选择语音接听");
            updateReceiveMode(false);
        } else if (R.id.B1 == rid) {
            UMAnalyticsHelper.onEvent(this, "call_type", "选择视频接听");
            updateReceiveMode(true);
        }
    }

    /**
     * Sends a body of the form {"setinfo":{"openvideo":true}}. The parameter shadows the injected
     * field, which stays unchanged.
     */
    private void updateReceiveMode(final boolean openVideo) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("openvideo", openVideo);
            jsonObject.put("setinfo", jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpTaskBuilder("/appconfig/set_user_config")
                .setParams(jsonObject)
                .setLifecycleOwner(this)
                .setListener((task) -> {
                    onSetConfigResult(openVideo, task);
                })
                .execute();
    }

    /**
     * The local profile changes only after the server accepts the new mode.
     */
    private void onSetConfigResult(boolean openVideo, HttpTask task) {
        if (task.result.success) {
            profile.setOpenVideo(openVideo);
            finish();
        }
    }
}
