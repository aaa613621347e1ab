/*
 * Registers three deep-link routes with the app's Route registry when the module is
 * pre-initialized. Each handler turns URL parameters into a screen launch. A handler returns false
 * to decline a link it cannot serve and true once it has navigated. Category links go through
 * ARouter to a category page. Group links are forwarded to the lesson group page with their
 * parameters intact. Course links build a Course plus a CourseDetailOption and open
 * CourseDetailActivity.
 */
package com.obvalia.course.component;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sydalin.autoinit.interfaces.IAutoInitializer;
import com.obvalia.course.base.Course;
import com.obvalia.course.detail.CourseDetailOption;
import com.obvalia.course.detail.single.oridinary.CourseDetailActivity;
import com.obvalia.log.Param;
import com.obvalia.router.Route;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.route.RouterConstants;

public class CourseModule implements IAutoInitializer {

    private final static String ID = "id";
    private final static String KID = "kid";
    private final static String TYPE = "type";

    @Override
    public void preInitialize(@NonNull Context context) {
        // Routes are registered here, at pre-initialization; delayInitialize does nothing.
        registerRoutes();
    }

    @Override
    public void delayInitialize(@NonNull Context context) {
    }

    private void registerRoutes() {
        Route.instance().register("/course/cate/:id", new Route.Handler() {
            @Override
            public boolean handle(Activity activity, Param param) {
                int cateId = param.getInt(ID);
                // A category id of 0 makes the handler return false and open nothing.
                if (cateId == 0) {
                    return false;
                }

                ARouter.getInstance().build("/course/activity/category/detail")
                        .withInt("Category", cateId)
                        .navigation();
                return true;
            }
        });

        Route.instance().register("/course/group/:type", new Route.Handler() {
            @Override
            public boolean handle(Activity currentActivity, Param params) {
                // All route parameters, including the type segment, are passed on unchanged, and
                // the link is always accepted.
                RouterConstants.INSTANCE.openUrl(currentActivity,
                        "/course/activity/lesson_group_detail",
                        params);
                return true;
            }
        });

        Route.instance().register("/course/:type/:id", new Route.Handler() {
            @Override
            public boolean handle(Activity activity, Param param) {
                int type = param.getInt(TYPE);
                long id = param.getLong(ID);
                // channel falls back to kUnKnown, and refer and groupid fall back to 0 when
                // absent.
                int channel = param.getIntOrDefault("channel", Channel.kUnKnown.value());
                long referId = param.getLongOrDefault("refer", 0L);
                long startTime = param.getLongOrDefault("groupid", 0L);

                // Only the id is checked: an id of 0 declines the link, while any type value goes
                // straight to CourseType.fromValue.
                if (id == 0) {
                    return false;
                }

                CourseDetailOption courseDetailOption = new CourseDetailOption();
                courseDetailOption.channel = Channel.fromValue(channel);
                // The refer value goes into courseId and groupid into startTime. For example, type
                // 2, id 15 and refer 7 open course 15 of type 2 with courseId 7 and startTime 0.
                courseDetailOption.courseId = referId;
                courseDetailOption.startTime = startTime;

                CourseDetailActivity.start(activity, new Course(id,
                                CourseType.fromValue(type)),
                        courseDetailOption);

                return true;
            }
        });
    }
}
