/*
 * Copies the letterCountCheck boolean extra from the launching intent into the ModifySignActivity
 * passed as target, after looking up ARouter's SerializationService.
 */
package com.obvalia.teacher.settings;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ModifySignActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ModifySignActivity substitute = (ModifySignActivity)target;
    // The field's current value is the default when the intent lacks the extra.
    substitute.letterCountCheck = substitute.getIntent().getBooleanExtra("letterCountCheck", substitute.letterCountCheck);
  }
}
