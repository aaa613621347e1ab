/*
 * Marker annotation for parameters and methods. It declares no elements and is kept only in
 * source, so it is dropped at compile time.
 */
package com.rendavel.customer.tial;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.SOURCE)
public @interface TrialCardType {
}
