/*
 * Copies the "option" extra from the launching Intent into SelectLocalPicturesActivity.mOption
 * whenever ARouter injects that activity.
 */
package cn.obvalia.picture;

import cn.obvalia.picture.model.PictureSelectOptions;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SelectLocalPicturesActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SelectLocalPicturesActivity substitute = (SelectLocalPicturesActivity)target;
    // If the extra is absent this leaves mOption null, and initData then builds default options.
    substitute.mOption = (PictureSelectOptions) substitute.getIntent().getSerializableExtra("option");
  }
}
