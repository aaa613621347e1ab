/*
 * Int constants for the steps of a trial lesson, from applying (100) through test, preview,
 * detail, entering class, report and homework to done (800), with 900 meaning no state; the values
 * step by 100.
 */
package cn.obvalia.talk.module.homepage.junior.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SOURCE retention keeps this marker out of compiled code, so it only documents which ints a
 * parameter or method uses.
 */
@Target(value = {ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.SOURCE)
public @interface TrialCardType {
    /**
     * 申请试听
     */
    int TRIAL_TYPE_APPLY = 100;
    /**
     * 评测课
     */
    int TRIAL_TYPE_TEST = 200;
    /**
     * 上课前预习页
     */
    int TRIAL_TYPE_PREVIEW = 300;
    /**
     * 展示课程信息页
     */
    int TRIAL_TYPE_SHOW_DETAIL = 400;
    /**
     * 进教室
     */
    int TRIAL_TYPE_ENTER_CLASSROOM = 500;
    /**
     * 课后报告页
     */
    int TRIAL_TYPE_AFTER_CLASS_REPORT = 600;
    /**
     * 课后作业页
     */
    int TRIAL_TYPE_HOMEWORK = 700;
    /**
     * 完成学习之旅
     */
    int TRIAL_TYPE_DONE = 800;
    /**
     * 无状态
     */
    int TRIAL_TYPE_NONE = 900;
}
