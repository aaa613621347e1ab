/*
 * Opens from start with a serialized Course and options in the intent, shows a header over a
 * ListView, loads the course detail from the server, and lets the user buy the package picked in
 * the header. initData reads the extras into course, channel and referId. initViews builds the
 * header, which loadCourseDetail then refreshes through onDetailLoaded. A tap on the buy button
 * runs buyCourse, and a successful purchase loads the detail again so the header reflects it.
 */
package com.obvalia.course.detail.multi.official;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.cydevex.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.course.base.CoursePurchase;
import com.obvalia.course.base.ExtendPrice;
import com.obvalia.course.detail.CourseDetailOption;
import com.obvalia.course.model.BuCourseParams;
import com.obvalia.course.operation.CourseOperation;
import com.obvalia.course.trade.CourseTrade;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The detail page of an official class course: the header (photos, buyers, ratings, price
 * packages, description pictures) over an empty list, and buying the chosen package. Without a
 * course the screen does not open.
 */
public class OfficialClassDetailActivity extends com.obvalia.baselogic.activity.RendaVelBaseActivity {

    /**
     * onDetailLoaded parses into this object in place, so the header and later purchases see the
     * server's values.
     */
    private Course course;
    private Channel channel = Channel.kUnKnown;
    private long referId;
    private ListView listView;
    private OfficialClassDetailHeaderHolder headerHolder;

    /**
     * The channel travels as its int value and is decoded back with Channel.fromValue, and
     * option.courseId travels under "refer" and becomes referId. The option must not be null.
     */
    public static void start(Context context, Course course, CourseDetailOption option) {
        Intent intent = new Intent(context, OfficialClassDetailActivity.class);
        intent.putExtra("Course", course);
        intent.putExtra("channel", option.channel.getValue());
        intent.putExtra("group_buy_id", option.startTime);
        intent.putExtra("refer", option.courseId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_official_class_detail;
    }

    @Override
    protected void getViews() {
        listView = findViewById(R.id.lvOfficialClassDetail);
    }

    @Override
    protected boolean initData() {
        course = (Course) getIntent().getSerializableExtra("Course");
        if (course == null) {
            return false;
        }
        // An intent without a channel falls back to kUnKnown.
        channel = Channel.fromValue(getIntent().getIntExtra("channel", Channel.kUnKnown.getValue()));
        referId = getIntent().getLongExtra("refer", 0);
        return true;
    }

    @Override
    protected void initViews() {
        headerHolder = new OfficialClassDetailHeaderHolder(this, course);
        listView.addHeaderView(headerHolder.getView());
        // The list has no rows of its own, so the header is its only content.
        listView.setAdapter(null);
        loadCourseDetail();
    }

    @Override
    protected void registerListeners() {
        // Needs the headerHolder built in initViews, so this must run after it.
        headerHolder.getBuyButton().setOnClickListener(v -> buyCourse());
    }

    private void loadCourseDetail() {
        XCProgressHUD.show(this, true);
        CourseOperation.getCourseDetail(this, 0, channel, course.getCourseId(), this::onDetailLoaded);
    }

    private void onDetailLoaded(HttpTask httpTask) {
        // Dismissed before the result check so that the progress HUD also goes away on failure.
        XCProgressHUD.dismiss(this);
        if (!httpTask.result.success) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(httpTask.result.errorMessage());
            return;
        }
        JSONObject ent = httpTask.result.data.optJSONObject("ent");
        JSONObject ext = httpTask.result.data.optJSONObject("ext");
        // info, buyinfo and score are each parsed from ent. When ent is missing, the course keeps
        // its earlier values and the header is still rebound.
        if (ent != null) {
            course.parse(ent.optJSONObject("info"));
            course.setPurchase(new CoursePurchase().parse(ent.optJSONObject("buyinfo")));
            course.parseScore(ent.optJSONObject("score"));
        }
        JSONArray users = ext == null ? null : ext.optJSONArray("users");
        // Only the first entry of ext.users becomes the owner; an empty or missing array leaves
        // the owner unchanged.
        if (users != null && users.length() > 0) {
            course.setOwner(new MemberInfo().parseJson(users.optJSONObject(0)));
        }
        headerHolder.bindCourse(course, true);
    }

    private void buyCourse() {
        ExtendPrice price = headerHolder.getSelectedPrice();
        // With no package chosen, nothing is bought.
        if (price == null) {
            return;
        }
        // indexOf gives -1 when the price is not in the course's list, and Math.max turns that
        // into 0. The amount passed is getPrice divided by 100, so 1990 becomes 19.9.
        int index = course.getPrices().indexOf(price);
        CourseTrade.buyCourse(this, new BuCourseParams(course.getCourseId(), CourseType.kOfficialClass, null,
                        price.getPrice() / 100.0f, price, Math.max(index, 0), referId, false),
                channel, null, null, this::onPurchaseResult, new CourseTrade.OnBuyCourseRecharge() {
                    @Override
                    public void onRecharge(double amount) {
                        // Opens the recharge screen through ARouter with the amount CourseTrade
                        // reports, for a result under request code 1001.
                        ARouter.getInstance().build("/pay/recharge/activity")
                                .withDouble("amount", amount)
                                .navigation(OfficialClassDetailActivity.this, 1001);
                    }

                    @Override
                    public void onCancelRecharge() {
                    }
                });
    }

    private void onPurchaseResult(HttpTask httpTask) {
        // Reloading after success refreshes the purchase info that the header shows.
        if (httpTask.result.success) {
            loadCourseDetail();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(httpTask.result.errorMessage());
        }
    }
}
