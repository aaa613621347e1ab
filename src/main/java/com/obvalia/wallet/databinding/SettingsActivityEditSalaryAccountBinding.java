/*
 * Holds the thirteen views the salary-account editor drives: a container for the selected
 * platform's fragment, two title, content and divider groups for extra info and a tip, the account
 * platform text, and a bank agreement panel with its mask, two agreement texts and a close
 * control. The generated subclass casts each view and passes them all in one constructor call,
 * after which the fields never change.
 */
package com.obvalia.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout R.layout.settings_activity_edit_salary_account (the salary-account editor: platform row, bank extras, the platform's fragment, the bank agreement panel): the views its code looks up.
 */
public abstract class SettingsActivityEditSalaryAccountBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.FrameLayout flFragmentContainer;

  @NonNull
  public final android.widget.TextView vExtraInfoTitle;

  @NonNull
  public final android.widget.TextView vExtraInfoContent;

  /**
   * Typed as plain View rather than TextView, so no text methods are available on it through this
   * field.
   */
  @NonNull
  public final android.view.View vExtraInfoDivider;

  @NonNull
  public final android.widget.TextView vExtraTipTitle;

  @NonNull
  public final android.widget.TextView vExtraTipContent;

  @NonNull
  public final android.view.View vExtraTipDivider;

  @NonNull
  public final android.widget.TextView tvAccountPlatform;

  @NonNull
  public final android.view.View vBankAgreementMask;

  @NonNull
  public final android.widget.RelativeLayout rlBankAgreementPanel;

  @NonNull
  public final android.widget.TextView tvOnlinePayAgreement;

  /**
   * Declared as TextView though named btn; clicks still attach through View.setOnClickListener.
   */
  @NonNull
  public final android.widget.TextView btnCloseBankAgreement;

  @NonNull
  public final android.widget.TextView tvYunZhiFuAgreement;

  /**
   * Argument order matches slot order 1 to 13 in the subclass; reordering parameters without
   * reordering the casts there would put views in the wrong fields or fail the casts.
   */
  protected SettingsActivityEditSalaryAccountBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.FrameLayout flFragmentContainer, android.widget.TextView vExtraInfoTitle, android.widget.TextView vExtraInfoContent, android.view.View vExtraInfoDivider, android.widget.TextView vExtraTipTitle, android.widget.TextView vExtraTipContent, android.view.View vExtraTipDivider, android.widget.TextView tvAccountPlatform, android.view.View vBankAgreementMask, android.widget.RelativeLayout rlBankAgreementPanel, android.widget.TextView tvOnlinePayAgreement, android.widget.TextView btnCloseBankAgreement, android.widget.TextView tvYunZhiFuAgreement) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flFragmentContainer = flFragmentContainer;
    this.vExtraInfoTitle = vExtraInfoTitle;
    this.vExtraInfoContent = vExtraInfoContent;
    this.vExtraInfoDivider = vExtraInfoDivider;
    this.vExtraTipTitle = vExtraTipTitle;
    this.vExtraTipContent = vExtraTipContent;
    this.vExtraTipDivider = vExtraTipDivider;
    this.tvAccountPlatform = tvAccountPlatform;
    this.vBankAgreementMask = vBankAgreementMask;
    this.rlBankAgreementPanel = rlBankAgreementPanel;
    this.tvOnlinePayAgreement = tvOnlinePayAgreement;
    this.btnCloseBankAgreement = btnCloseBankAgreement;
    this.tvYunZhiFuAgreement = tvYunZhiFuAgreement;
  }
}
