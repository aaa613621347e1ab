/*
 * Fills the ARouter-autowired field of CustomerProfileActivity. It copies the serializable
 * "memberInfo" extra of the launching intent into the activity's memberInfo field.
 */
package cn.obvalia.talk.module.profile;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

import common.talk.member.MemberInfo;

public class CustomerProfileActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CustomerProfileActivity substitute = (CustomerProfileActivity)target;
    // An absent extra leaves memberInfo null, which the activity's initData treats as a failed
    // start.
    substitute.memberInfo = (MemberInfo) substitute.getIntent().getSerializableExtra("memberInfo");
  }
}
