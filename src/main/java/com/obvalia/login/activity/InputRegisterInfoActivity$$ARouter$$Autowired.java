/*
 * Implements ARouter's ISyringe so that inject copies the "countryCode", "phone" and
 * "VerificationCode" string extras from an InputRegisterInfoActivity's launch intent into its
 * package-visible fields; an absent extra leaves that field null.
 */
package com.obvalia.login.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import i.a.a.a.d.a;

public class InputRegisterInfoActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = a.c().g(SerializationService.class);
    // The cast throws ClassCastException if target is any other type.
    InputRegisterInfoActivity substitute = (InputRegisterInfoActivity)target;
    substitute.phoneNumberCountryCode = substitute.getIntent().getStringExtra("countryCode");
    substitute.phone = substitute.getIntent().getStringExtra("phone");
    substitute.verificationCode = substitute.getIntent().getStringExtra("VerificationCode");
  }
}
