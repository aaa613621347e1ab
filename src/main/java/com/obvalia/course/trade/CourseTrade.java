/*
 * Sends course-trade requests to the server and turns their JSON replies into callbacks. Purchases
 * go through showBuyDialog, which gets the coupon dialog service by route. The purchase request is
 * built and run only from the OnConfirmed lambda once the user confirms, and it carries the chosen
 * coupon ids. Recharge events go straight to the caller's OnBuyCourseRecharge. The other calls
 * read the reply's "ent" object, and on the group-buy, refund and unfinished calls a null listener
 * simply drops the reply.
 */
package com.obvalia.course.trade;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.course.base.Course;
import com.obvalia.course.base.CourseClass;
import com.obvalia.course.base.CoursePurchase;
import com.obvalia.course.base.GroupBuyInfo;
import com.obvalia.course.model.BuCourseParams;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.coupon.CouponDialogCallback;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseservice.service.CouponDialogService;
import com.rendavel.profile.domain.ServicerProfile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Buying courses. A purchase first shows the pay module's buy dialog (price, coupons, balance);
 * only a confirmed dialog sends the buy request, and a balance too low for the price hands the
 * amount to recharge to the caller. Group buys, their info and refunds go to the server directly.
 */
public class CourseTrade {

    /**
     * Route of the pay module's coupon dialog service, resolved through ARouter afresh at each
     * purchase.
     */
    private static final String COUPON_DIALOG_SERVICE = "/pay/sercive/coupon/dialog";

    /**
     * Callbacks forwarded from the buy dialog when the balance cannot cover the price; both are
     * optional, and a null handler drops them.
     */
    public interface OnBuyCourseRecharge {
        void onRecharge(double amount);

        void onCancelRecharge();
    }

    public interface OnGetGroupBuyInfo {
        void onSuccess(GroupBuyInfo groupBuyInfo);

        void onError(String error);
    }

    public interface OnRefund {
        /** The refund was accepted: the money (cents) and the lessons it covers. */
        void onRefundConfirm(int money, int lessonCount);

        void onRefundError(String msg);
    }

    public interface OnGetUnFinishedCourse {
        /** The purchases with lessons left and the servicer's price of a call without a course. */
        void onSuccess(ArrayList<CoursePurchase> purchases, long price);

        void onFailed(String msg);
    }

    /**
     * Every request starts here, so each one is bound to the lifecycle owner that HttpTaskBuilder
     * finds for the given context.
     */
    private static HttpTaskBuilder request(Context context, String suffix) {
        return new HttpTaskBuilder(suffix).setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context));
    }

    /**
     * Shows the buy dialog; a confirm sends the purchase with the chosen coupons.
     */
    private static void showBuyDialog(Activity activity, float price, long ownerId, boolean groupBuy,
                                      OnBuyCourseRecharge recharge, OnConfirmed confirmed) {
        // When no module registers the route, the service is null and the purchase ends silently:
        // no dialog, no request and no callback to the caller's listener.
        CouponDialogService service = (CouponDialogService) ARouter.getInstance().build(COUPON_DIALOG_SERVICE).navigation();
        if (service == null) {
            return;
        }
        // The empty first argument and the three false flags are the same for every purchase;
        // groupBuy is the only flag the two callers vary.
        service.courseDialog(activity, "", price, ownerId, false, groupBuy, false, new CouponDialogCallback() {
            @Override
            public void onDlgClicked(boolean isConfirm, JSONArray couponIds) {
                // A cancelled dialog sends nothing and tells no listener, so callers hear back
                // only on a confirmed purchase or a recharge event.
                if (isConfirm) {
                    confirmed.onConfirmed(couponIds);
                }
            }

            @Override
            public void onRecharge(double amount) {
                if (recharge != null) {
                    recharge.onRecharge(amount);
                }
            }

            @Override
            public void onCancelRecharge() {
                if (recharge != null) {
                    recharge.onCancelRecharge();
                }
            }
        });
    }

    /**
     * Carries the coupon ids of a confirmed dialog into the request that buyCourse or buyGroupBuy
     * builds in its lambda.
     */
    private interface OnConfirmed {
        void onConfirmed(JSONArray couponIds);
    }

    /**
     * Buys a course: the price package (extend price) and level of the params, for the class when
     * one is given.
     */
    public static void buyCourse(Activity activity, BuCourseParams params, Channel channel, ServicerProfile profile,
                                 CourseClass courseClass, HttpTask.Listener listener, OnBuyCourseRecharge recharge) {
        // A null profile sends owner id 0 to the dialog, and each missing optional part of the
        // request is sent as 0. For example, a course bought without a class goes out with classid
        // 0, and one without an extend price goes out with priceid 0. The price is read now, but
        // the other params are read only when the user confirms, since the request is built inside
        // the lambda.
        showBuyDialog(activity, params.getPrice(), profile == null ? 0 : profile.getUid(), false, recharge,
                couponIds -> request(activity, "/ugc/curriculum/buy")
                        .addParam("kid", params.getCourseId())
                        .addParam("ctype", params.getCourseType().getValue())
                        .addParam("clid", params.getLevel() == null ? 0 : params.getLevel().getId())
                        .addParam("priceid", params.getExtendPrice() == null ? 0 : params.getExtendPrice().getPriceId())
                        .addParam("priceidx", params.getExtendPriceIndex())
                        .addParam("classid", courseClass == null ? 0 : courseClass.getClassId())
                        .addParam("refer", params.getReferId())
                        .addParam("channel", channel.getValue())
                        .addParam("freetrial", params.getFreeTrial())
                        .addParam("coupons", couponIds)
                        .setListener(listener).execute());
    }

    /**
     * Joins a group buy (groupBuyId 0 starts a new group) for a class of a class course.
     */
    public static void buyGroupBuy(Activity activity, long groupBuyId, long courseId, float price, ServicerProfile profile,
                                   long priceId, int lessonCount, long levelId, long classId,
                                   HttpTask.Listener listener, OnBuyCourseRecharge recharge) {
        // Same flow as buyCourse, except the dialog is told this is a group buy and the request
        // carries the explicit ids, count and coupons instead of a params object.
        showBuyDialog(activity, price, profile == null ? 0 : profile.getUid(), true, recharge,
                couponIds -> request(activity, "/ugc/curriculum/groupbuy/join")
                        .addParam("id", groupBuyId)
                        .addParam("kid", courseId)
                        .addParam("priceid", priceId)
                        .addParam("count", lessonCount)
                        .addParam("clid", levelId)
                        .addParam("classid", classId)
                        .addParam("coupons", couponIds)
                        .setListener(listener).execute());
    }

    public static void getGroupBuyInfo(Context context, long groupBuyId, OnGetGroupBuyInfo listener) {
        request(context, "/ugc/curriculum/groupbuy/get")
                .addParam("id", groupBuyId)
                .setListener(task -> onGroupBuyInfo(task, listener)).execute();
    }

    /** The open group buy of a class, if any. */
    public static void getGroupBuyInfoByCourse(Context context, long courseId, long classId, OnGetGroupBuyInfo listener) {
        request(context, "/ugc/curriculum/groupbuy/bycourse")
                .addParam("kid", courseId)
                .addParam("classid", classId)
                .setListener(task -> onGroupBuyInfo(task, listener)).execute();
    }

    /**
     * Shared by both group-buy lookups. A successful reply without "ent" or "info" still reaches
     * onSuccess: it passes null to GroupBuyInfo.parse rather than reporting an error.
     */
    private static void onGroupBuyInfo(HttpTask task, OnGetGroupBuyInfo listener) {
        if (listener == null) {
            return;
        }
        if (task.result.success) {
            JSONObject ent = task.result.data.optJSONObject("ent");
            listener.onSuccess(new GroupBuyInfo().parse(ent == null ? null : ent.optJSONObject("info")));
        } else {
            listener.onError(task.result.errorMessage());
        }
    }

    /** Refunds the lessons left of a purchase. */
    public static void refund(Context context, long purchaseId, String reason, OnRefund listener) {
        request(context, "/ugc/curriculum/buy/refund")
                .addParam("sid", purchaseId)
                .addParam("reason", reason)
                .setListener(task -> {
                    if (listener == null) {
                        return;
                    }
                    if (task.result.success) {
                        JSONObject ent = task.result.data.optJSONObject("ent");
                        // A success with no "ent" reports 0 money and 0 lessons instead of an
                        // error; optInt likewise gives 0 for a missing key.
                        listener.onRefundConfirm(ent == null ? 0 : ent.optInt("money"), ent == null ? 0 : ent.optInt("count"));
                    } else {
                        listener.onRefundError(task.result.errorMessage());
                    }
                }).execute();
    }

    /**
     * The user's purchases of a servicer's courses that still have lessons left ("ent"."list": the
     * purchase with its course under "info").
     */
    public static void getUnFinishedCourse(Context context, long uid, OnGetUnFinishedCourse listener) {
        request(context, "/ugc/curriculum/buy/unfinished")
                .addParam("uid", uid)
                .setListener(task -> {
                    if (listener == null) {
                        return;
                    }
                    if (!task.result.success) {
                        listener.onFailed(task.result.errorMessage());
                        return;
                    }
                    JSONObject ent = task.result.data.optJSONObject("ent");
                    ArrayList<CoursePurchase> purchases = new ArrayList<>();
                    // A missing "ent" or "list" gives an empty list and price 0, still delivered
                    // through onSuccess rather than onFailed.
                    JSONArray list = ent == null ? null : ent.optJSONArray("list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject item = list.optJSONObject(i);
                        // A list entry that is not an object is still passed to parse and added,
                        // just without a course; only a present "info" object sets the course.
                        CoursePurchase purchase = new CoursePurchase().parse(item);
                        JSONObject info = item == null ? null : item.optJSONObject("info");
                        if (info != null) {
                            purchase.setCourse(new Course().parse(info));
                        }
                        purchases.add(purchase);
                    }
                    // The price comes from "ent" beside the list, not from any single purchase.
                    listener.onSuccess(purchases, ent == null ? 0 : ent.optLong("price"));
                }).execute();
    }
}
