/*
 * Lets the user edit a title and attach certificate images for three types: TESOL, TEFL and
 * teaching license. Each type has its own CertificationSection. The title comes from the "title"
 * extra, and onCreate asks ProfileUpdater for existing tasks and fills the matching sections. Each
 * section is bound to a request code (1000, 1001, 1002). Tapping a section opens either the
 * single-image picker or a sheet to change or view its picture, and onActivityResult uploads the
 * picked image and sends the URL back by that code. Confirm checks the title and that one or more
 * certificates are present, saves the title, and closes only when all three sections report
 * complete.
 */
package cn.obvalia.talk.module.my.accountsettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.cydevex.data.picture.Photo;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.my.model.CertificationType;
import cn.obvalia.talk.module.my.model.TaskItem;
import cn.obvalia.talk.module.my.operation.ProfileUpdater;
import cn.obvalia.talk.utils.picture.LocalPicturesOptions;
import cn.obvalia.talk.utils.picture.PictureActivityHelper;
import cn.obvalia.talk.utils.picture.SelectLocalPicturesActivity;
import cn.obvalia.talk.utils.picture.ShowBigPictureActivity;
import cn.obvalia.talk.utils.picture.option.PhotoUploader;
import cn.obvalia.talk.utils.picture.option.PictureOptions;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * 修改称号
 */
public class ModifyTitleActivity extends BaseActivity implements CertificationSection.ClickListener {

    private EditText titleEdit;
    private LinearLayout certContainer;
    /**
     * The sections are created in initViews, in this order, and added to certContainer; the
     * request code each one is bound with decides which receives an uploaded image.
     */
    private CertificationSection tesolView;
    private CertificationSection teflView;
    private CertificationSection teachingLicenseView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_modify_title;
    }

    /**
     * Not started for a result; the title save reports only failures, by toast.
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, ModifyTitleActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback writes into the three sections, so they must exist by the time it runs.
        // Tasks of any other type are skipped, and images set here pass false as the second flag,
        // while freshly uploaded ones pass true.
        ProfileUpdater.loadTasks(new ProfileUpdater.TaskLoadCallback() {
            @Override
            public void onLoaded(@NonNull ArrayList<TaskItem> list) {
                for(TaskItem task : list) {
                    if (task.getType() == CertificationType.TESOL) {
                        tesolView.setName(task.getName());
                        tesolView.setImage(task.getImageUrl(), false);
                        tesolView.setNumber(task.getNumber());
                    } else if (task.getType() == CertificationType.TEFL) {
                        teflView.setName(task.getName());
                        teflView.setImage(task.getImageUrl(), false);
                        teflView.setNumber(task.getNumber());
                    } else if (task.getType() == CertificationType.TEACHING_LICENSE) {
                        teachingLicenseView.setName(task.getName());
                        teachingLicenseView.setImage(task.getImageUrl(), false);
                        teachingLicenseView.setNumber(task.getNumber());
                    }
                }
            }

            @Override
            public void onError(String errMsg) {

            }
        });
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void getViews() {
        titleEdit = (EditText) findViewById(R.id.edit_title);
        certContainer = (LinearLayout) findViewById(R.id.ll_certification_container);
    }

    @Override
    protected void initViews() {
        titleEdit.setText(getIntent().getStringExtra("title"));
        tesolView = new CertificationSection(this, CertificationType.TESOL, getString(R.string.account_info_cer_title_tesol));
        // The codes must stay distinct and match the three checked in onActivityResult; for
        // example, a TEFL pick returns with 1001 and lands in teflView.
        tesolView.bindPicker(this, 1000);
        teflView = new CertificationSection(this, CertificationType.TEFL, getString(R.string.account_info_cer_title_tefl));
        teflView.bindPicker(this, 1001);
        teachingLicenseView = new CertificationSection(this, CertificationType.TEACHING_LICENSE,
                getString(R.string.account_info_cer_teaching_license));
        teachingLicenseView.bindPicker(this, 1002);
        certContainer.addView(tesolView.getView());
        certContainer.addView(teflView.getView());
        certContainer.addView(teachingLicenseView.getView());
    }

    @Override
    protected void registerListeners() {
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null Editable counts as empty, so both cases reach the same toast.
                String txt = titleEdit.getText() == null ? "" : titleEdit.getText().toString();
                if (TextUtils.isEmpty(txt)) {
                    ToastUtil.showError(R.string.account_info_experience_toast);
                    return;
                }

                // At least one of the three sections must hold something before the title is
                // saved.
                if (teachingLicenseView.isEmpty() && teflView.isEmpty() && tesolView.isEmpty()) {
                    ToastUtil.showError(R.string.account_info_upload_cer_toast);
                    return;
                }

                // The save runs asynchronously, and the close check below does not wait for its
                // result.
                saveTitle(txt);

                // If any section is incomplete, the screen stays open after the save request has
                // been sent.
                if (tesolView.isComplete() &&
                        teflView.isComplete() &&
                        teachingLicenseView.isComplete()) {
                    ModifyTitleActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onCertificationClick(String url, final int requestCode) {
        // An empty URL means the section has no picture yet, so the picker opens at once, limited
        // to one image.
        if (TextUtils.isEmpty(url)) {
            LocalPicturesOptions options = new LocalPicturesOptions();
            options.maxCount = 1;
            SelectLocalPicturesActivity.start(this, options, requestCode);
        } else {
            ArrayList<XCEditSheet.Item> items = new ArrayList<>();
            // The listener below compares against these same values, 2 and 1, to tell change from
            // view.
            items.add(new XCEditSheet.Item(2,
                    getString(R.string.account_info_cer_change)));
            items.add(new XCEditSheet.Item(1,
                    getString(R.string.account_info_cer_view)));

            // Copied into a final local so the anonymous listener can read it; requestCode is
            // declared final for the same reason.
            final String compressPic = url;
            XCEditSheet.show(this, null, items, new XCEditSheet.OnEditItemSelectedListener() {
                @Override
                public void onEditItemSelected(int index) {
                    if (2 == index) {
                        LocalPicturesOptions options = new LocalPicturesOptions();
                        options.maxCount = 1;
                        SelectLocalPicturesActivity.start(ModifyTitleActivity.this, options, requestCode);
                    } else if (1 == index) {
                        ArrayList<PictureActivityHelper.PictureItem> pictureItemArrayList = new ArrayList<>();
                        // The viewer gets a one-item list and opens at position 0.
                        pictureItemArrayList.add(new PictureActivityHelper.PictureItem(compressPic, false));
                        ShowBigPictureActivity.start(ModifyTitleActivity.this,
                                pictureItemArrayList, null, new PictureOptions(), 0);
                    }
                }
            });
        }
    }

    /**
     * Passes null as the second argument; only a failure reaches the user, as an error toast with
     * the returned message.
     */
    private void saveTitle(@NonNull String title) {
        ProfileUpdater.updateTitle(title, null, new ProfileUpdater.ProfileUpdateListener() {
            @Override
            public void onResult(boolean success, String msg) {
                if (!success) {
                    ToastUtil.showError(msg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other code, or without RESULT_OK, are ignored.
        if (resultCode == RESULT_OK && (requestCode == 1002 || requestCode == 1001 || requestCode == 1000)) {
            final ArrayList<PictureActivityHelper.PictureItem> list =
                    (ArrayList<PictureActivityHelper.PictureItem>) data.getSerializableExtra("pics");
            if (list != null && !list.isEmpty()) {
                PictureActivityHelper.PictureItem item = list.get(0);
                LoadingDialog.show(this);
                // The picked path fills both of the first two Photo arguments and the thumbnail
                // path the third; the loading dialog stays up until either callback dismisses it.
                PhotoUploader.upload(this, new Photo(item.getPath(), item.getPath(), item.getThumbnailPath()), new PhotoUploader.UploadCallback() {
                    @Override
                    public void onUploaded(Photo photo) {
                        LoadingDialog.dismiss(ModifyTitleActivity.this);
                        // Sends the uploaded URL by the original request code, so 1000 goes to
                        // tesolView; it passes true, unlike the false used for images loaded in
                        // onCreate.
                        if (requestCode == 1002) {
                            teachingLicenseView.setImage(photo.getUrl(), true);
                        } else if (requestCode == 1001) {
                            teflView.setImage(photo.getUrl(), true);
                        } else if (requestCode == 1000) {
                            tesolView.setImage(photo.getUrl(), true);
                        }
                    }

                    @Override
                    public void onUploadFailed(String error) {
                        // On failure, the section keeps its previous image and the error text is
                        // shown.
                        LoadingDialog.dismiss(ModifyTitleActivity.this);
                        ToastUtil.showError(error);
                    }
                });
            }

        }
    }
}
