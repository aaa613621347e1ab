package com.rendavel.profile;

/**
 * The profile module's binding variables (hidden names): a the item, b the item's click presenter.
 */
public class BR {
  public static final int _all = 0;

  public static final int a = 1;

  public static final int b = 2;
}
