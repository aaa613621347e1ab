package com.obvalia.settings;

/**
 * Variable ids of the settings module's bindings; the language row reads c (its item) and d (its
 * click presenter).
 */
public class BR {
  public static final int _all = 0;

  public static final int c = 1;

  public static final int d = 2;
}
