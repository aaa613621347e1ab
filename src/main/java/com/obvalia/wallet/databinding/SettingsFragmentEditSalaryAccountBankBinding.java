/*
 * Holds the twelve views of the bank card form: name, account, sub-bank and identity-number
 * inputs, the bank name, city, identity type and country texts, an identity picture group with its
 * photo grid, the agreement-signed text and the save button. The generated subclass supplies them
 * in one constructor call and the final fields keep them for the binding's lifetime.
 */
package com.obvalia.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout R.layout.settings_fragment_edit_salary_account_bank (the bank card form): the views its code looks up.
 */
public abstract class SettingsFragmentEditSalaryAccountBankBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.EditText etUserName;

  @NonNull
  public final android.widget.EditText etBankAccount;

  @NonNull
  public final android.widget.TextView tvBankName;

  @NonNull
  public final android.widget.EditText etSubBank;

  @NonNull
  public final android.widget.TextView tvBankCity;

  @NonNull
  public final android.widget.TextView tvIdentityType;

  @NonNull
  public final android.widget.EditText etIdentityNum;

  @NonNull
  public final android.widget.LinearLayout vgIdentityPic;

  @NonNull
  public final android.widget.GridView gvIdentityPhotos;

  @NonNull
  public final android.widget.TextView tvCountry;

  /**
   * Declared as TextView even though its prefix matches the vg group fields.
   */
  @NonNull
  public final android.widget.TextView vgAgreementSigned;

  @NonNull
  public final android.widget.Button btnSave;

  /**
   * The twelve view parameters follow slots 1 to 12 in the subclass; EditText and TextView
   * parameters are interleaved, so swapping two of the same type would misassign views without any
   * cast failing.
   */
  protected SettingsFragmentEditSalaryAccountBankBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.EditText etUserName, android.widget.EditText etBankAccount, android.widget.TextView tvBankName, android.widget.EditText etSubBank, android.widget.TextView tvBankCity, android.widget.TextView tvIdentityType, android.widget.EditText etIdentityNum, android.widget.LinearLayout vgIdentityPic, android.widget.GridView gvIdentityPhotos, android.widget.TextView tvCountry, android.widget.TextView vgAgreementSigned, android.widget.Button btnSave) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etUserName = etUserName;
    this.etBankAccount = etBankAccount;
    this.tvBankName = tvBankName;
    this.etSubBank = etSubBank;
    this.tvBankCity = tvBankCity;
    this.tvIdentityType = tvIdentityType;
    this.etIdentityNum = etIdentityNum;
    this.vgIdentityPic = vgIdentityPic;
    this.gvIdentityPhotos = gvIdentityPhotos;
    this.tvCountry = tvCountry;
    this.vgAgreementSigned = vgAgreementSigned;
    this.btnSave = btnSave;
  }
}
