/*
 * Sets CountryActivity's exclude flag from the launching intent during ARouter injection. The
 * boolean extra "exclude" replaces the field only when that extra is present.
 */
package com.obvalia.talk.baseui.country;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CountryActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;
  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    /**
     * 排除选择项，必填；排除属性在结构体中配置
     */
    CountryActivity substitute = (CountryActivity)target;
    // When the extra is missing, the field keeps its current value, which is false by default.
    substitute.bCheckExclude = substitute.getIntent().getBooleanExtra("exclude", substitute.bCheckExclude);
  }
}
