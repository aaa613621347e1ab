/*
 * Collects a reason for cancelling the Schedule passed in the intent, checks it, and submits it
 * through CancelScheduleHelper. The caller starts it for a result with start(). On success the
 * activity returns RESULT_OK and closes; on failure it shows the error and stays open. Backing out
 * with text typed asks for confirmation first.
 */
package cn.obvalia.talk.ui.appointment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.cydevex.task.Task;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.util.LocaleUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.Account;
import cn.obvalia.talk.model.reserve.Schedule;
import cn.obvalia.talk.model.util.ToastUtil;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.TextCounter;
import cn.obvalia.talk.ui.utils.appointment.CancelScheduleHelper;

public class CancelAppointmentReasonActivity extends BaseActivity {

    private EditText reasonInput;
    private Button confirmButton;
    private Schedule schedule;

    /**
     * The Schedule travels as a Serializable extra under the key "schedule", which initData reads
     * back.
     */
    public static void start(Activity activity, Schedule schedule, int requestCode) {
        Intent intent = new Intent(activity, CancelAppointmentReasonActivity.class);
        intent.putExtra("schedule", schedule);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean initData() {
        schedule = (Schedule) getIntent().getSerializableExtra("schedule");
        // Returns false when the extra is missing, so there is no schedule to cancel.
        return schedule != null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_cancel_reason;
    }

    @Override
    protected void getViews() {
        reasonInput = (EditText) findViewById(R.id.etComment);
        confirmButton = (Button) findViewById(R.id.bnConfirm);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void registerListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty reason is rejected for every account before the teacher length rule is
                // checked.
                if (TextUtils.isEmpty(reasonInput.getText())) {
                    ToastUtil.showHint(getString(R.string.cancel_appointment_reason_hint));
                    return;
                }
                // teachers have to give a reason of at least 30 characters
                if (Account.isTeacher()) {
                    int count = TextCounter.count(reasonInput.getText());
                    // Length is measured by TextCounter, not String.length. The hint shows how
                    // many characters are still needed: a teacher with 22 counted characters sees
                    // 8.
                    if (count < 30) {
                        ToastUtil.showHint(
                                getString(R.string.cancel_appointment_reason_hint_count_tip,
                                        (30 - count)));
                        return;
                    }
                }

                CancelScheduleHelper.cancel(
                        CancelAppointmentReasonActivity.this, schedule,
                        reasonInput.getText().toString(), new Task.TaskFinishListener() {
                    @Override
                    public void onTaskFinish(Task task) {
                        // RESULT_OK is what the caller checks in onActivityResult. A failure keeps
                        // the typed reason so it can be sent again.
                        if (task.result.success) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.show(task.result.getErrorMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Confirming the dialog finishes without setResult, so the caller gets no RESULT_OK. With
        // an empty field, back behaves normally.
        if (!TextUtils.isEmpty(reasonInput.getText())) {
            SDAlertDlg.show(getString(R.string.prompt),
                    LocaleUtil.isChinese() ? "确定放弃取消?" : "Discard your edit?",
                    CancelAppointmentReasonActivity.this,
                    new SDAlertDlg.OnDialogResultListener() {
                        @Override
                        public void onResult(boolean confirm) {
                            if (confirm) {
                                finish();
                            }
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }
}
