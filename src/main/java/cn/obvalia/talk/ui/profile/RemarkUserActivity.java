/*
 * Lets the user edit the remark name for one member passed in the intent, and hands the result
 * back to the caller. start puts the Member under "member_info" and launches for a result, and
 * initData reads it back. initViews shows the nickname after a prefix string and prefills the
 * current remark. The nav bar's right view sends the text with MemberReportApi.setRemark. On
 * success the member is changed locally, passed to the member manager and returned as the "remark"
 * extra with RESULT_OK; on failure the error message is toasted and the screen stays open.
 */
package cn.obvalia.talk.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.cydevex.data.member.Member;
import cn.cydevex.net.HttpTask;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.AppConfig;
import cn.obvalia.talk.common.AppContext;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.api.MemberReportApi;

public class RemarkUserActivity extends BaseActivity {

  private TextView nicknameView;
  private EditText remarkView;

  private Member member;


  public static void start(Activity activity, Member member, int requestCode) {
    Intent intent = new Intent(activity, RemarkUserActivity.class);
    intent.putExtra("member_info", member);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_remark_user;
  }

  @Override
  protected boolean initData() {
    // A missing extra still makes initData return true, so initViews and the save action each
    // check for a null member themselves.
    member = (Member) getIntent().getSerializableExtra("member_info");
    return true;
  }

  @Override
  protected void getViews() {
    nicknameView = (TextView) findViewById(R.id.tvNickname);
    remarkView = (EditText) findViewById(R.id.etRemarkName);
  }

  @Override
  protected void initViews() {
    if (null != member) {
      nicknameView.setText(getString(R.string.rendavel_name) + member.getNickname());
      remarkView.setText(member.getRemark());
    }
  }

  @Override
  protected void registerListeners() {

  }

  @Override
  protected void onNavBarRightViewClick() {
    if (null == member) {
      return;
    }
    MemberReportApi.setRemark(this, member.getId(), remarkView.getText().toString(), new HttpTask.OnTaskFinishListener() {
          @Override
          public void onTaskFinish(HttpTask task) {
            if (task.result.success) {
              // Role 2 picks one tracking label and every other role picks the other; only the
              // label differs.
              if (member.hasRole(2)) {
                EventTracker.onEvent(AppConfig.getContext(), "set_alias", "给老师设置备注名成功");
              } else {
                EventTracker.onEvent(AppConfig.getContext(), "set_alias", "给学生设置备注名成功");
              }
              ToastUtil.show(LocaleUtil.isChinese() ? "设置备注成功" : "Done");
              // The local Member is changed before it goes to the member manager, so the manager
              // receives the new remark.
              member.setRemark(remarkView.getText().toString());
              AppContext.getMemberManager().updateMember(member);

              Intent data = new Intent();
              data.putExtra("remark", remarkView.getText().toString());
              setResult(Activity.RESULT_OK, data);
              finish();
            } else {
              ToastUtil.show(task.result.errorMsg());
            }
          }
        }
    );
  }
}
