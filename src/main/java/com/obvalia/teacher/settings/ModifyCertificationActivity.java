/*
 * Screen for a teacher's three certificates, TESOL, TEFL and teaching license, each shown by its
 * own TeacherCertificationContainer. onCreate requests the saved certificates and fills each
 * container's text, image and status. A container asks for a picture through openPicker with its
 * request code, and the picker result comes back through onActivityResult. The first chosen
 * picture is then uploaded behind a progress HUD, and onPhotoUploaded routes the uploaded URL back
 * to the container by that same code. Leaving while any container has changes first asks for
 * confirmation.
 */
package com.obvalia.teacher.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.cydevex.ui.widget.XCEditSheet;
import cn.cydevex.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.popup.dialog.SimpleAlert;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.talk.baseservice.picture.Picture;
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption;
import com.obvalia.talk.baseservice.service.PictureService;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.settings.databinding.ActivityModifyCertificationBinding;
import com.obvalia.teacher.settings.model.TeacherCertification;
import com.obvalia.teacher.settings.model.TeacherCertificationType;
import com.obvalia.teacher.settings.operation.AccountOperation;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * ARouter opens this screen by this path string.
 */
@Route(path = "/teacher_setting/setting/modify/certification",name = "老师上传证书")
public class ModifyCertificationActivity extends BaseBindingActivity<RendaVelViewModel, ActivityModifyCertificationBinding> implements TeacherCertificationContainer.SelectPicture {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_modify_certification;
    }

    /**
     * These are created in initViews and are non-null only after it has run; the callbacks below
     * dereference them without checks.
     */
    private TeacherCertificationContainer teflContainer;
    private TeacherCertificationContainer tesolContainer;
    private TeacherCertificationContainer licenseContainer;

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void initViews() {

        tesolContainer = new TeacherCertificationContainer(ModifyCertificationActivity.this, TeacherCertificationType.TESOL, getString(R.string.certification_tesol));
        // Each container gets its own request code so one picker flow can serve all three.
        tesolContainer.setPictureSelector(this, REQUESTCODE_PICTURE_TESOL);

        teflContainer = new TeacherCertificationContainer(ModifyCertificationActivity.this, TeacherCertificationType.TEFL, getString(R.string.certification_tefl));
        teflContainer.setPictureSelector(this, REQUESTCODE_PICTURE_TEFL);

        licenseContainer = new TeacherCertificationContainer(ModifyCertificationActivity.this, TeacherCertificationType.TEACHING_LICENSE, getString(R.string.certification_teaching_license));
        licenseContainer.setPictureSelector(this, REQUESTCODE_PICTURE_TEACHING_LICENSE);

        // Views are added in this order, so the screen lists TESOL, then TEFL, then the license.
        mBindingView.certificationContainer.addView(tesolContainer.getView());
        mBindingView.certificationContainer.addView(teflContainer.getView());
        mBindingView.certificationContainer.addView(licenseContainer.getView());
    }

    /**
     * These codes identify the container across the picker and upload round trip; they must stay
     * distinct and match the cases in onActivityResult and onPhotoUploaded.
     */
    private static final int REQUESTCODE_PICTURE_TESOL = 1000;
    private static final int REQUESTCODE_PICTURE_TEFL = 1001;
    private static final int REQUESTCODE_PICTURE_TEACHING_LICENSE = 1002;

    private Unit onPhotoUploaded(int requestCode, Integer status, InnerPhoto photo) {
        // Dismisses the HUD shown in onPicturesSelected; onUploadFailed does the same on failure.
        XCProgressHUD.dismiss(this);
        switch (requestCode) {
            case REQUESTCODE_PICTURE_TESOL:
                // Passes true here, while images loaded in onSuccess pass false.
                tesolContainer.setImage(photo.getUrl(), true);
                break;
            case REQUESTCODE_PICTURE_TEFL:
                teflContainer.setImage(photo.getUrl(), true);
                break;
            case REQUESTCODE_PICTURE_TEACHING_LICENSE:
                licenseContainer.setImage(photo.getUrl(), true);
                break;
            // An unknown code leaves every container unchanged, though the HUD is still dismissed.
            default:
                break;
        }
        return Unit.INSTANCE;
    }

    private Unit onUploadFailed(Integer status, String msg) {
        XCProgressHUD.dismiss(this);
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
        return Unit.INSTANCE;
    }

    private Unit onPicturesSelected(int requestCode, List<Picture> pictures) {
        // An empty selection does nothing and shows no HUD; otherwise only the first picture is
        // used, matching the select count of 1.
        if (!pictures.isEmpty()) {
            Picture newPhoto = pictures.get(0);
            XCProgressHUD.show(this);
            PictureService pictureService = (PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
            // The local path fills both InnerPhoto arguments; requestCode is captured in the
            // success lambda so the URL reaches the container that asked for it.
            pictureService.uploadOneInnerPhoto(this, false, new InnerPhoto(newPhoto.getPath(), newPhoto.getPath()),
                    (status, innerPhoto) -> ModifyCertificationActivity.this.onPhotoUploaded(requestCode, status, innerPhoto),
                    (status, message) -> ModifyCertificationActivity.this.onUploadFailed(status, message)
            );
        }

        return Unit.INSTANCE;
    }

    private void onAlertStatus(SimpleAlert.SimpleAlertStatus status) {
        switch (status) {
            // Only confirm closes the screen; any other status keeps it open with the unsaved
            // changes.
            case kConfirm:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, as are request codes other than the three above.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_PICTURE_TESOL:
                case REQUESTCODE_PICTURE_TEFL:
                case REQUESTCODE_PICTURE_TEACHING_LICENSE:
                    LocalPictureSelectUtils.INSTANCE.getSelectResultsPictures(
                            this,
                            data,
                            (pictures) -> ModifyCertificationActivity.this.onPicturesSelected(requestCode, pictures)
                    );
                    break;
            }
        }
    }

    @Override
    protected boolean onBackNavigationRequested() {
        // Returns true after showing the alert, so the back request is answered here; with no
        // changes it returns false.
        if (tesolContainer.hasChanges() || teflContainer.hasChanges() || licenseContainer.hasChanges()) {
            String title = getString(R.string.certification_quit_confirm);
            new SimpleAlert.Builder(this).setTitle(title).setOnAlertListener(statue -> this.onAlertStatus(statue)).show();
            return true;
        }
        return false;
    }

    @Override
    public void openPicker(String origin, int requestCode) {
        // TextUtils.isEmpty treats null and empty alike: a container without an image goes
        // straight to the picker, and one with an image gets a sheet to reselect or view it.
        if (TextUtils.isEmpty(origin)) {
            LocalPictureSelectUtils.INSTANCE.startSelectPicture(this, new LocalPictureSelectUtils.Builder()
                    .setSelectCount(1)
                    .setNeedConfirmSelect(false)
                    .setRequestCode(requestCode)
                    .setPermissionMessage(AndroidPlatformUtil.isChinese() ? "用于拍照或者选择证书图片上传" : "")
            );
        } else {
            List<XCEditSheet.Item> items = new ArrayList<>();
            items.add(new XCEditSheet.Item(ITEM_SELECT_PICTURE, this.getString(R.string.certification_reselect_picture)));
            items.add(new XCEditSheet.Item(ITEM_VIEW_PICTURE, this.getString(R.string.certification_view_picture)));

            XCEditSheet.show(this, null, items, selectedId -> {
                if (ITEM_SELECT_PICTURE == selectedId) {
                    LocalPictureSelectUtils.INSTANCE.startSelectPicture(this, new LocalPictureSelectUtils.Builder()
                            .setNeedConfirmSelect(false)
                            .setSelectCount(1)
                            .setRequestCode(requestCode)
                            .setPermissionMessage(AndroidPlatformUtil.isChinese() ? "可以拍照或者选择证书图片上传" : "")
                    );
                } else if (ITEM_VIEW_PICTURE == selectedId) {
                    ArrayList<Picture> pictures = new ArrayList<>();
                    // The existing image URL is shown alone, opened at index 0.
                    pictures.add(new Picture(origin, false));
                    PictureService pictureService = (PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
                    pictureService.openPicture(this,
                            pictures,
                            null,
                            new ShowBigPictureOption(), 0);
                }
            });

        }
    }

    /**
     * Item ids for the sheet; the click lambda compares selectedId against them, so the two must
     * differ.
     */
    private static final int ITEM_SELECT_PICTURE = 2;
    private static final int ITEM_VIEW_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once per creation; the callback writes into the containers, so they must exist by
        // the time it runs.
        AccountOperation.getCertifications(this.getActivity(), new AccountOperation.OnGetCertification() {
            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onSuccess(ArrayList<TeacherCertification> certifications) {
                // Each entry fills the container of its type; types other than the three are
                // skipped, and a later entry of the same type overwrites an earlier one.
                for (TeacherCertification teacherCertification : certifications) {
                    if (teacherCertification.getType() == TeacherCertificationType.TESOL) {
                        tesolContainer.setOriginalText(teacherCertification.getIdentify());
                        tesolContainer.setImage(teacherCertification.getPictureUrl(), false);
                        tesolContainer.updateStatus(teacherCertification.getStatus());
                    } else if (teacherCertification.getType() == TeacherCertificationType.TEFL) {
                        teflContainer.setOriginalText(teacherCertification.getIdentify());
                        teflContainer.setImage(teacherCertification.getPictureUrl(), false);
                        teflContainer.updateStatus(teacherCertification.getStatus());
                    } else if (teacherCertification.getType() == TeacherCertificationType.TEACHING_LICENSE) {
                        licenseContainer.setOriginalText(teacherCertification.getIdentify());
                        licenseContainer.setImage(teacherCertification.getPictureUrl(), false);
                        licenseContainer.updateStatus(teacherCertification.getStatus());
                    }
                }
            }
        });
    }
}
