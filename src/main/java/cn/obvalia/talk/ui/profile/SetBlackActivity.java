/*
 * Collects a reason and adds the given member to the block list with it. The Member arrives under
 * "profile", and initData fails when it is missing. The confirm button checks the reason and asks
 * teachers for a longer one. It then calls BlackListApi.addToBlackList and on success toasts, sets
 * RESULT_OK and closes; on failure it shows the error and keeps the text. Pressing back with
 * unsent text asks before discarding it.
 */
package cn.obvalia.talk.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.cydevex.data.member.Member;
import cn.cydevex.net.HttpTask;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.ui.widget.DialogUtil;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.AppConfig;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.StringUtils;
import cn.obvalia.talk.ui.utils.api.BlackListApi;

public class SetBlackActivity extends BaseActivity {
  private EditText commentEdit;
  private Button confirmButton;
  private Member profile;

  public static void start(Activity activity, Member profile, int requestCode) {
    Intent intent = new Intent(activity, SetBlackActivity.class);
    intent.putExtra("profile", profile);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_set_black;
  }

  @Override
  protected boolean initData() {
    profile = (Member) getIntent().getSerializableExtra("profile");
    return profile != null;
  }

  @Override
  protected void getViews() {
    commentEdit = (EditText) findViewById(R.id.etComment);
    confirmButton = (Button) findViewById(R.id.bnConfirm);
  }

  @Override
  protected void initViews() {

  }

  @Override
  public void onBackPressed() {
    // Only a non-empty reason brings up the discard prompt; confirming finishes without setting a
    // result, and cancelling keeps the screen open.
    if (!TextUtils.isEmpty(commentEdit.getText())) {
      SDAlertDlg.show(getString(R.string.prompt), LocaleUtil.isChinese() ? "确定放弃编辑?" :
              "Discard your edit?", this, new SDAlertDlg.OnAlertResultListener() {
        @Override
        public void onAlertResult(boolean confirm) {
          if (confirm) {
            SetBlackActivity.this.finish();
          }
        }
      });
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void registerListeners() {
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (TextUtils.isEmpty(commentEdit.getText())) {
          ToastUtil.show(getString(R.string.cancel_appointment_reason_hint));
        } else {
          // Teachers must write at least 15 words, and the toast reports how many are missing: 9
          // words gives 15 - 9 = 6.
          if (AppConfig.isTeacher()) {
            int wordCount = StringUtils.wordCount(commentEdit.getText());
            if (wordCount < 15) {
              ToastUtil.show(getString(R.string.cancel_appointment_reason_hint_count_tip, 15 - wordCount));
              return;
            }
          }

          BlackListApi.addToBlackList(SetBlackActivity.this, profile, commentEdit.getText().toString(), new HttpTask.OnTaskFinishListener() {
                @Override
                public void onTaskFinish(HttpTask taskResult) {
                  // The loading dialog is dismissed first, so it closes on success and on failure
                  // alike.
                  DialogUtil.dismissLoading(SetBlackActivity.this);
                  if (taskResult.result.success) {
                    ToastUtil.show(getString(R.string.block_success));
                    // RESULT_OK tells the caller that started this for a result that the block
                    // succeeded; backing out leaves the default result.
                    SetBlackActivity.this.setResult(Activity.RESULT_OK);
                    SetBlackActivity.this.finish();
                  } else {
                    ToastUtil.showError(taskResult.result.errorMsg());
                  }
                }
              }
          );
        }
      }
    });
  }
}
