/*
 * Shows the parent's tag-editing screen with the tag list visible and turns every exit into a
 * follow-up navigation. The Done button, the navigation bar's back icon and the system Back key
 * all call closePage, which asks TagPicker for a destination. The activity finishes only when that
 * request succeeds.
 */
package com.obvalia.teacher.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.teacher.settings.tags.TagPicker;
import com.obvalia.utils.toast.ToastUtil;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.log.Param;

/**
 * 首次显示用户个人标签
 */
@Route(path = "/teacher_setting/setting/custom/tags/show")
public class FirstShowCustomerIndividualTagActivity extends ModifyCustomerTagsActivity {


    private TextView tvDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields belong to the parent class and are set after its onCreate has run.
        showTagList = true;
        source = "点击标签";
    }

    @Override
    protected void getViews() {
        super.getViews();
        tvDone = findViewById(R.id.tvDone);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (getMNavBar() != null) {
            getMNavBar().getBackView().setImageResource(R.drawable.close_question);
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        tvDone.setOnClickListener(v -> closePage());
        if (getMNavBar() != null) {
            getMNavBar().getBackView().setOnClickListener(v -> closePage());
        }
    }

    private void pickTags() {
        // On success with no picture, type 0 opens the fresher course route and any other type
        // just closes; a non-empty picture is opened as a URL. On failure the error is shown and
        // the page stays open, so the user can try again.
        TagPicker.request(new TagPicker.TagPickListener() {
            @Override
            public void onSuccess(String picture, int type) {
                if (TextUtils.isEmpty(picture)) {
                    if (type == 0) {
                        ARouter.getInstance().build("/talk/recommend/course/for/fresher").navigation();
                    }
                } else {
                    RouterConstants.INSTANCE.openUrl(FirstShowCustomerIndividualTagActivity.this, picture, new Param());
                }
                finish();
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(error);
            }
        });
    }

    private void closePage() {
        pickTags();
    }

    /**
     * Overrides Back without calling super, so Back never closes the page directly.
     */
    @Override
    public void onBackPressed() {
        closePage();
    }
}
