/*
 * Reads the old_phone_number, reading_login and ticket extras from the launch intent into
 * ModifyPhoneNumberActivity's fields when ARouter injects that activity.
 */
package com.obvalia.teacher.settings;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ModifyPhoneNumberActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ModifyPhoneNumberActivity substitute = (ModifyPhoneNumberActivity)target;
    substitute.mOldPhoneNumber = substitute.getIntent().getStringExtra("old_phone_number");
    // A missing reading_login extra keeps the field's initializer value of false. The two string
    // fields become null when their extras are absent.
    substitute.mIsReadingLogin = substitute.getIntent().getBooleanExtra("reading_login", substitute.mIsReadingLogin);
    substitute.mTicket = substitute.getIntent().getStringExtra("ticket");
  }
}
