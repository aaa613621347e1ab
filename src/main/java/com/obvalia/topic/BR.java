/*
 * Integer ids for binding variables; setVariable implementations compare against them to pick a
 * setter.
 */
package com.obvalia.topic;

public class BR {
  public static final int viewModel = 6;

  public static final int teacherAdapter = 7;

  public static final int topic = 8;

  public static final int listAdapter = 9;

  public static final int servicerProfile = 10;
}
