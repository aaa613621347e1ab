/*
 * Screen offering new users a list of recommended courses and a buy button. A CourseList feeds
 * both the list view and RecommendPresenter. The presenter reports the price through onPriceLoaded
 * and supplies the selected course when buyCourse runs. If the balance is short, the recharge
 * screen opens for result, and a successful recharge retries the purchase. A successful purchase
 * opens the course owner's schedule table and closes this screen. Every exit path goes through
 * confirmExit.
 */
package cn.obvalia.talk.module.homepage;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.ui.widget.queryview.QueryListView;
import com.obvalia.baselogic.appointment.OtherScheduleTableOption;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.course.list.CourseList;
import com.obvalia.course.base.Course;
import com.obvalia.course.model.BuCourseParams;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.utils.AndroidVersion;

import com.obvalia.talk.baseservice.query.QueryList;
import cn.obvalia.talk.R;
import com.obvalia.course.trade.CourseTrade;
import core.main.analytics.event.tracker.EventTracker;

import com.rendavel.profile.domain.ServicerProfile;

import java.util.Locale;

@Route(name = "为新注册用户推荐课程", path = "/talk/recommend/course/for/fresher")
public class RecommendCourseForNewComerActivity extends RendaVelBaseActivity implements RecommendPresenter.Callback {

    /**
     * Parsed from the presenter's price string and passed into the purchase request; it stays 0
     * until onPriceLoaded has run.
     */
    private float price;
    private TextView priceText;
    /**
     * Set only after a successful purchase, so confirmExit can close without the retention dialog.
     */
    private boolean bought = false;
    private QueryListView recommendList;
    private RecommendPresenter presenter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recommend_course_for_new_comer;
    }

    @Override
    protected void getViews() {
        this.priceText = findViewById(R.id.tvBuy);
        this.recommendList = findViewById(R.id.qvRecommendCourse);
    }

    @Override
    protected boolean initData() {
        EventTracker.trackEvent(this, "Lesson_For_New", "进入该页面");
        return true;
    }

    @Override
    protected void initViews() {
        if (getMNavBar() != null) {
            getMNavBar().getBackView().setImageResource(R.drawable.close_question);
        }
        View header = LayoutInflater.from(this).inflate(R.layout.view_header_recommend_course, null);
        ImageView imageView = header.findViewById(R.id.ivBanner);
        // 横幅高度按 750:309 的比例随屏幕宽度缩放
        int height = (int) (1.0 * AndroidVersion.getScreenWidth(this) * 309 / 750);
        imageView.getLayoutParams().height = height;
        // The same data source is handed to the presenter and to the list adapter, so both see the
        // same loaded courses.
        QueryList<Course> dataSource = new CourseList();
        presenter = new RecommendPresenter(this, dataSource);
        presenter.setCallback(this);
        recommendList.init();
        recommendList.getRefreshableView().addHeaderView(header);
        recommendList.setLoaderAdapter(dataSource, presenter);
        // Starts the first load only after the presenter, header and adapter are all wired up.
        dataSource.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used for the recharge screen in buyCourse, so a successful
        // recharge retries the purchase automatically.
        if (Activity.RESULT_OK == resultCode
                && requestCode == 1000) {
            buyCourse();
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back goes through the same confirmation as the nav bar back button instead of
        // closing at once.
        confirmExit();
    }

    private void confirmExit() {
        if (bought) {
            // 如果已经购买了的话, 没必要挽留
            finish();
            return;
        }
        // The page closes only when `confirm` is false, which is the cancel button labelled with
        // exclusive_close. The confirm button, labelled exclusive_goon, keeps the user on the
        // page. Because setCancelable(false) is set, one of the two buttons must be chosen.
        SDAlertDlg alertDialogUtil =
                AlertDialogUtil.show(getString(R.string.exclusive_close_tip), this, confirm -> {
                    if (!confirm) {
                        EventTracker.trackEvent(RecommendCourseForNewComerActivity.this, "Lesson_For_New", "弹窗确认退出该页面");
                        finish();
                    }
                });
        alertDialogUtil.setConfirmText(getString(R.string.exclusive_goon));
        alertDialogUtil.setCancelText(getString(R.string.exclusive_close));
        alertDialogUtil.setCancelable(false);
    }

    @Override
    protected void registerListeners() {
        if (getMNavBar() != null) {
            getMNavBar().getBackView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmExit();
                }
            });
        }
        this.priceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent(RecommendCourseForNewComerActivity.this, "Lesson_For_New", "购买课程-点击");
                buyCourse();
            }
        });
    }

    private void buyCourse() {
        // Without a selection, the purchase attempt silently does nothing.
        Course model = presenter.getSelectedCourse();
        if (model == null) {
            return;
        }
        // The selected course needs at least one entry in getPrices(), since the first one is sent
        // along with the price loaded earlier.
        BuCourseParams orderRequest =
                new BuCourseParams(model.getCourseId(), model.getCourseType(),
                        null, this.price, model.getPrices().get(0), 0, 0L, false);
        CourseTrade.buyCourse(this, orderRequest, Channel.kNewUserRecommend, new ServicerProfile(model.getOwner()), null, task -> {
            // Only success is handled. On failure the page stays as it is and `bought` remains
            // false.
            if (task.result.success) {
                EventTracker.trackEvent(RecommendCourseForNewComerActivity.this, "Lesson_For_New", "购买课程-成功");
                bought = true;
                OtherScheduleTableOption option = new OtherScheduleTableOption(model.getOwner());
                option.courseId = model.getCourseId();
                ARouter.getInstance().build("/base_appointment/schedule/activity/otherscheduletable")
                        .withSerializable("option", option).navigation(RecommendCourseForNewComerActivity.this);
                finish();
            }
        }, new CourseTrade.OnBuyCourseRecharge() {
            @Override
            public void onRecharge(double price) {
                // Opened for result with request code 1000, which onActivityResult matches to
                // retry buyCourse.
                ARouter.getInstance().build("/pay/recharge/activity").withDouble("amount", price)
                        .navigation(RecommendCourseForNewComerActivity.this, 1000);
            }

            @Override
            public void onCancelRecharge() {

            }
        });
    }

    @Override
    public void onPriceLoaded(String name, String price) {
        priceText.setText(String.format(Locale.getDefault(), "%s(￥%s)",
                getString(R.string.buy_course_confirm_prompt), price));
        this.price = Float.valueOf(price);
    }
}
