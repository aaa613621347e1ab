/*
 * Holds the ten views of the teacher wallet header as final fields. They are text views for
 * balance, deposit, account, the salary exception tip and textKnowSalary, plus two buttons, two
 * check boxes and a plain View for the deposit group. A subclass supplies them once through the
 * protected constructor.
 */
package com.obvalia.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout R.layout.view_header_teacher_wallet: the views its screen looks up.
 */
public abstract class ViewHeaderTeacherWalletBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView textBalance;

  /**
   * Typed as plain View, so only generic View calls, such as changing visibility, apply to it
   * without a cast.
   */
  @NonNull
  public final android.view.View groupDeposit;

  @NonNull
  public final android.widget.TextView textDeposit;

  @NonNull
  public final android.widget.TextView textAccount;

  @NonNull
  public final android.widget.Button btnAccount;

  @NonNull
  public final android.widget.TextView salaryExceptionTip;

  @NonNull
  public final android.widget.Button btnHandleException;

  /**
   * checkFrequencyOne and checkFrequencyTwo are two separate CheckBoxes; nothing here makes them
   * exclusive, unlike buttons in a RadioGroup.
   */
  @NonNull
  public final android.widget.CheckBox checkFrequencyOne;

  @NonNull
  public final android.widget.CheckBox checkFrequencyTwo;

  @NonNull
  public final android.widget.TextView textKnowSalary;

  protected ViewHeaderTeacherWalletBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView textBalance, android.view.View groupDeposit, android.widget.TextView textDeposit, android.widget.TextView textAccount, android.widget.Button btnAccount, android.widget.TextView salaryExceptionTip, android.widget.Button btnHandleException, android.widget.CheckBox checkFrequencyOne, android.widget.CheckBox checkFrequencyTwo, android.widget.TextView textKnowSalary) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textBalance = textBalance;
    this.groupDeposit = groupDeposit;
    this.textDeposit = textDeposit;
    this.textAccount = textAccount;
    this.btnAccount = btnAccount;
    this.salaryExceptionTip = salaryExceptionTip;
    this.btnHandleException = btnHandleException;
    this.checkFrequencyOne = checkFrequencyOne;
    this.checkFrequencyTwo = checkFrequencyTwo;
    this.textKnowSalary = textKnowSalary;
  }
}
