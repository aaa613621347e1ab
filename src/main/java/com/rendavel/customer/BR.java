/*
 * Integer ids for the bindable variables itemPresenter, presenter and viewModel.
 */
package com.rendavel.customer;

public class BR {
  public static final int itemPresenter = 4;

  public static final int presenter = 3;

  public static final int viewModel = 5;
}
