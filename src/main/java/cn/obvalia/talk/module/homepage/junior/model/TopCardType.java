/*
 * Int constants naming which top card to show, from no card (0) through order, task center and
 * trial warm-up (3).
 */
package cn.obvalia.talk.module.homepage.junior.model;

import androidx.annotation.IntRange;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * With SOURCE retention this marker is dropped after compiling, so it only documents the expected
 * ints on parameters and return values.
 */
@IntRange
@Target(value = {ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.SOURCE)
public @interface TopCardType {
    /**
     * 无信息不显示
     */
    int CART_TYPE_NONE = 0;
    /**
     * 预约
     */
    int CART_TYPE_ORDER = 1;
    /**
     * 任务中心
     */
    int CART_TYPE_TASK_CENTER = 2;
    /**
     * 试听热身
     */
    int CART_TYPE_TRAIL_WORM_UP = 3;
}
