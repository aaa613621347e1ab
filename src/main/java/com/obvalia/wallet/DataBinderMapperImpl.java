package com.obvalia.wallet;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Maps this package's data-binding layouts to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    final Object tag = view.getTag();
    if (layoutId == R.layout.b) {
      if ("layout/com_obvalia_wallet__b_0".equals(tag)) {
        return new com.obvalia.wallet.databinding.ActivityMyWalletBindingImpl(component, view);
      }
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
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
