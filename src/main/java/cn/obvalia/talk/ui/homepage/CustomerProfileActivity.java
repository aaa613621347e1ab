/*
 * Shows another member's profile from the MemberInfo passed as the "memberInfo" extra. initParams
 * wraps that member in a Servicer, and initViews builds a ProfileView. initData then adds the
 * ProfileView's content to the scroll view. onCreate logs and tracks a page-entry event, then
 * posts the member's user_id to "/general/otherbasicprofile" while a loading dialog shows. A tap
 * on the view from getCallStatusView, when its id is vgCallStatus, tracks a click and opens
 * ChatActivity with the same Servicer.
 */
package cn.obvalia.talk.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.util.Logger;
import cn.obvalia.talk.Ids;
import cn.obvalia.talk.Layouts;
import cn.obvalia.talk.model.entity.MemberInfo;
import cn.obvalia.talk.model.servicer.Servicer;
import cn.obvalia.talk.model.servicer.ServicerConverter;
import cn.obvalia.talk.model.util.HttpApi;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.message.chat.ChatActivity;
import cn.obvalia.talk.ui.utils.EventTracker;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built once in initParams from the intent's MemberInfo. loadProfile reads its user id and
     * onClick hands it to ChatActivity, so both rely on initParams having returned true.
     */
    Servicer servicerProfile;
    ProfileView profileView;

    private ScrollView scrollView;
    private View contentRootView;

    public static void start(Context context, MemberInfo memberInfo) {
        Intent intent = new Intent(context, CustomerProfileActivity.class);
        intent.putExtra("memberInfo", memberInfo);
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context, such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_customer_profile;
    }

    @Override
    protected boolean initParams() {
        //获取用户数据，没有用户信息时返回false
        Serializable profile = getIntent().getSerializableExtra("memberInfo");
        // instanceof also rejects null, so a missing extra and an extra of another type both
        // return false.
        if (!(profile instanceof MemberInfo)) {
            return false;
        } else {
            servicerProfile = new Servicer(
                    new ServicerConverter((MemberInfo) profile));
            return true;
        }
    }

    @Override
    protected void initViews() {
        scrollView = (ScrollView) findViewById(Ids.content);
        profileView = new ProfileView(this);
        contentRootView = profileView.getCallStatusView();
    }

    @Override
    protected void setListeners() {
        contentRootView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        profileView.setServicer(servicerProfile);
        scrollView.addView(profileView.getView());
    }

    @Override
    public void onClick(View v) {
        if (Ids.vgCallStatus == v.getId()) {
            String sessionId = "customer_profile";
            String content = "发消息";
            //页面点击事件
            Logger.log(sessionId + "：" + content);
            EventTracker.track(this, sessionId, content);
            ChatActivity.start(this, servicerProfile);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String sessionId = "customer_profile";
        String content = "页面进入";
        //页面进入事件
        Logger.log(sessionId + "：" + content);
        EventTracker.track(this, sessionId, content);

        // loadProfile is skipped when the activity is already finishing, so no request is sent and
        // no loading dialog is shown for it.
        if (!isFinishing()) {
            loadProfile();
        }
    }

    private void loadProfile() {
        JSONObject data = new JSONObject();
        try {
            // If put throws, the error is only printed and the request still goes out with an
            // empty JSON body.
            data.put("user_id", servicerProfile.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LoadingDialog.show(this, true);
        HttpApi.post(this, "/general/otherbasicprofile", data, new OtherProfileCallback(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
