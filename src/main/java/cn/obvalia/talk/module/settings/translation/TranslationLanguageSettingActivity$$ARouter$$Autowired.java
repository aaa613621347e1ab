/*
 * Copies the "check_language_exist" intent extra into
 * TranslationLanguageSettingActivity.checkLanguageExist when the activity calls ARouter's inject
 * in initData.
 */
package cn.obvalia.talk.module.settings.translation;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import i.a.a.a.d.a;

public class TranslationLanguageSettingActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = a.c().g(SerializationService.class);
    TranslationLanguageSettingActivity substitute = (TranslationLanguageSettingActivity)target;
    // The field's current value is the default, so a launch without the extra leaves it false.
    substitute.checkLanguageExist = substitute.getIntent().getBooleanExtra("check_language_exist", substitute.checkLanguageExist);
  }
}
