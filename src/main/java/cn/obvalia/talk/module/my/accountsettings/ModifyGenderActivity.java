/*
 * Lets the user choose male or female and saves the choice at once through the profile updater,
 * returning RESULT_OK when the server accepts it. The current gender arrives in the "keyGender"
 * extra: 1 selects the male view, 2 the female view and 0 neither. The same values 1 and 2 are
 * sent when a view is clicked, and onResult receives the updater's answer.
 */
package cn.obvalia.talk.module.my.accountsettings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.module.account.GenderUpdate;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;

public class ModifyGenderActivity extends BaseActivity implements View.OnClickListener, GenderUpdate.Callback {

    private int gender;
    private TextView maleView;
    private TextView femaleView;

    public static void start(Activity activity, int gender, int requestCode) {
        Intent intent = new Intent(activity, ModifyGenderActivity.class);
        intent.putExtra("keyGender", gender);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.activity_ac_modify_gender;
    }

    @Override
    protected boolean initData() {
        // A missing extra reads as 0, which leaves both views unselected.
        gender = getIntent().getIntExtra("keyGender", 0);
        return true;
    }

    @Override
    protected void getViews() {
        maleView = (TextView) findViewById(AppResources.IdRes.tvMale);
        femaleView = (TextView) findViewById(AppResources.IdRes.tvFemale);
    }

    @Override
    protected void initViews() {
        // Any value other than 0, 1 or 2 matches no branch and leaves both views in their layout
        // state.
        if (gender == 0) {
            maleView.setSelected(false);
            femaleView.setSelected(false);
        } else if (gender == 1) {
            maleView.setSelected(true);
            femaleView.setSelected(false);
        } else if (gender == 2) {
            maleView.setSelected(false);
            femaleView.setSelected(true);
        }
    }

    @Override
    protected void registerListeners() {
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
    }

    /**
     * Success shows a toast in Chinese or English depending on the device and closes with
     * RESULT_OK. Failure keeps the screen open for another try.
     */
    @Override
    public void onResult(boolean success, String msg) {
        LoadingDialog.dismiss(this);
        if (success) {
            ToastUtil.show(DeviceUtil.isChinese() ? "性别修改成功" : "Modify gender success");
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.show(msg);
        }
    }

    /**
     * Each click marks its view selected before the request returns and sends the update right
     * away. A failure only shows the message, so the views stay as clicked. Clicking the view that
     * is already selected still sends a request.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.tvMale) {

            gender = 1;
            maleView.setSelected(true);
            femaleView.setSelected(false);
            LoadingDialog.show(this);
            AppInstances.getProfileUpdater().updateGender(1, this);

        } else if (id == AppResources.IdRes.tvFemale) {

            gender = 2;
            femaleView.setSelected(true);
            maleView.setSelected(false);
            LoadingDialog.show(this);
            AppInstances.getProfileUpdater().updateGender(2, this);

        }
    }
}
