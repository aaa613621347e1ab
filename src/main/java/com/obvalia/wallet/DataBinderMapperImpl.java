/*
 * Creates the data-binding class for an inflated wallet layout by matching the layout id and then
 * the root view's tag. getDataBinder tests the id against each known layout in turn. An id match
 * with the expected tag string builds the binding, an id match with any other tag throws
 * IllegalArgumentException, and an id that matches none returns null. The multi-view overload,
 * getLayoutId and convertBrIdToString answer null or 0 for every input, so only single-root
 * lookups by id resolve here.
 */
package com.obvalia.wallet;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Maps this package's data-binding layouts to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * For a single root view, the id chooses the branch and the tag must then agree, so a view with
   * another layout's tag is rejected instead of being bound with the wrong class.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // The tag is read once and compared with equals against a string literal, so a null or
    // non-string tag fails every check.
    final Object tag = view.getTag();
    // Every tag checked here is "layout/com_obvalia_wallet__" plus the layout's name plus "_0".
    // Ids with one-letter names such as b follow the same rule as named ones like
    // fragment_my_wallet, which expects layout/com_obvalia_wallet__fragment_my_wallet_0.
    if (layoutId == R.layout.b) {
      if ("layout/com_obvalia_wallet__b_0".equals(tag)) {
        return new com.obvalia.wallet.databinding.ActivityMyWalletBindingImpl(component, view);
      }
      // Once the id matches, a wrong tag never falls through to later branches. For example, a
      // null tag here throws with a message ending in "Received: null".
      throw new IllegalArgumentException("The tag for layout/com_obvalia_wallet__b_0 is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.c) {
      if ("layout/com_obvalia_wallet__c_0".equals(tag)) {
        return new com.obvalia.wallet.databinding.FragmentJuniorMyWalletBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for layout/com_obvalia_wallet__c_0 is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.fragment_my_wallet) {
      if ("layout/com_obvalia_wallet__fragment_my_wallet_0".equals(tag)) {
        return new com.obvalia.wallet.databinding.FragmentMyWalletBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for layout/com_obvalia_wallet__fragment_my_wallet_0 is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.view_header_student_wallet) {
      if ("layout/com_obvalia_wallet__view_header_student_wallet_0".equals(tag)) {
        return new com.obvalia.wallet.databinding.ViewHeaderStudentWalletBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for layout/com_obvalia_wallet__view_header_student_wallet_0 is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.view_header_teacher_wallet) {
      if ("layout/com_obvalia_wallet__view_header_teacher_wallet_0".equals(tag)) {
        return new com.obvalia.wallet.databinding.ViewHeaderTeacherWalletBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for layout/com_obvalia_wallet__view_header_teacher_wallet_0 is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.settings_activity_edit_salary_account) {
      if ("layout/com_obvalia_wallet__settings_activity_edit_salary_account_0".equals(tag)) {
        return new com.obvalia.wallet.databinding.SettingsActivityEditSalaryAccountBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for layout/com_obvalia_wallet__settings_activity_edit_salary_account_0 is invalid. Received: " + tag);
    }
    // Here too the tag repeats the id's own name, g, not the name of the binding class it creates.
    if (layoutId == R.layout.g) {
      if ("layout/com_obvalia_wallet__g_0".equals(tag)) {
        return new com.obvalia.wallet.databinding.SettingsActivityEditSalarySelectAccountPlatformBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for layout/com_obvalia_wallet__g_0 is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.f) {
      if ("layout/com_obvalia_wallet__f_0".equals(tag)) {
        return new com.obvalia.wallet.databinding.SettingsActivityEditSalarySelectAccountLocationBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for layout/com_obvalia_wallet__f_0 is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.h) {
      if ("layout/com_obvalia_wallet__h_0".equals(tag)) {
        return new com.obvalia.wallet.databinding.SettingsActivityViewSalaryAccountBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for layout/com_obvalia_wallet__h_0 is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.i) {
      if ("layout/com_obvalia_wallet__i_0".equals(tag)) {
        return new com.obvalia.wallet.databinding.SettingsFragmentEditSalaryAccountAirwallex2BindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for layout/com_obvalia_wallet__i_0 is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.l) {
      if ("layout/com_obvalia_wallet__l_0".equals(tag)) {
        return new com.obvalia.wallet.databinding.SettingsFragmentViewSalaryAccountAirwallex2BindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for layout/com_obvalia_wallet__l_0 is invalid. Received: " + tag);
    }
    // A new layout needs its own branch here with its id, tag and binding class; without one,
    // getDataBinder returns null for it.
    if (layoutId == R.layout.settings_fragment_edit_salary_account_bank) {
      if ("layout/com_obvalia_wallet__settings_fragment_edit_salary_account_bank_0".equals(tag)) {
        return new com.obvalia.wallet.databinding.SettingsFragmentEditSalaryAccountBankBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for layout/com_obvalia_wallet__settings_fragment_edit_salary_account_bank_0 is invalid. Received: " + tag);
    }
    // In every branch, the binding constructor receives the caller's component and view unchanged.
    if (layoutId == R.layout.m) {
      if ("layout/com_obvalia_wallet__m_0".equals(tag)) {
        return new com.obvalia.wallet.databinding.SettingsFragmentViewSalaryAccountBankBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for layout/com_obvalia_wallet__m_0 is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.settings_fragment_edit_salary_account_payonner) {
      if ("layout/com_obvalia_wallet__settings_fragment_edit_salary_account_payonner_0".equals(tag)) {
        return new com.obvalia.wallet.databinding.SettingsFragmentEditSalaryAccountPayonnerBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for layout/com_obvalia_wallet__settings_fragment_edit_salary_account_payonner_0 is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.settings_fragment_view_salary_account_payonner) {
      if ("layout/com_obvalia_wallet__settings_fragment_view_salary_account_payonner_0".equals(tag)) {
        return new com.obvalia.wallet.databinding.SettingsFragmentViewSalaryAccountPayonnerBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for layout/com_obvalia_wallet__settings_fragment_view_salary_account_payonner_0 is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.settings_view_airwallex_data_input) {
      if ("layout/com_obvalia_wallet__settings_view_airwallex_data_input_0".equals(tag)) {
        return new com.obvalia.wallet.databinding.SettingsViewAirwallexDataInputBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for layout/com_obvalia_wallet__settings_view_airwallex_data_input_0 is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.settings_view_airwallex_data_output) {
      if ("layout/com_obvalia_wallet__settings_view_airwallex_data_output_0".equals(tag)) {
        return new com.obvalia.wallet.databinding.SettingsViewAirwallexDataOutputBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for layout/com_obvalia_wallet__settings_view_airwallex_data_output_0 is invalid. Received: " + tag);
    }
    // When no branch matches, null signals that this mapper has no binding for the id.
    return null;
  }

  /**
   * Layouts with several root views are not resolved here; this returns null for any id.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  /**
   * Tag-to-id lookup is not provided; every tag, known or not, gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  /**
   * No BR id names are supplied; this returns null for every localId.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
