/*
 * Builds one certification card: an inflated view with a title, an image, a text input and a
 * submit button whose label reflects a TeacherCertificationStatus. The owner seeds it through
 * setOriginalText, setImage and updateStatus, and routes image taps to its SelectPicture. Editing
 * the text or setting a new image raises a change flag and switches the status to DEFAULT. Undoing
 * text edits restores the first status the card was given. Submitting sends the text, image URL
 * and type value through AccountOperation.setCertification; on success it marks the card PADDING
 * and clears both flags.
 */
package com.obvalia.teacher.settings;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.widget.XCProgressHUD;

import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.settings.model.TeacherCertificationStatus;
import com.obvalia.teacher.settings.model.TeacherCertificationType;
import com.obvalia.teacher.settings.operation.AccountOperation;

public class TeacherCertificationContainer implements View.OnClickListener {
    private final Activity activity;
    private final TeacherCertificationType type;
    private final String title;

    private final View rootView;
    private TextView titleView;
    private ImageView imageView;
    private Button submitButton;
    private EditText inputEdit;

    private String imageUrl;
    private String originalText;

    private boolean textChanged;
    private boolean imageChanged;

    /**
     * currentStatus is the status shown. initialStatus is the first non-null status passed to
     * updateStatus and is restored once edits are undone. The constructor sets currentStatus
     * directly, so initialStatus stays null until that first call.
     */
    private TeacherCertificationStatus currentStatus;
    private TeacherCertificationStatus initialStatus;

    private SelectPicture pictureSelector;
    private int requestCode;

    public interface SelectPicture {
        void openPicker(String image, int requestCode);
    }

    /**
     * DEFAULT and any unlisted value, null included, fall to the last label; without an activity
     * the label is empty.
     */
    private String statusText(TeacherCertificationStatus status) {
        if (activity == null) {
            return "";
        }
        if (status == TeacherCertificationStatus.PADDING) {
            return activity.getString(R.string.m0);
        } else if (status == TeacherCertificationStatus.SUCCESS) {
            return activity.getString(R.string.l0);
        } else if (status == TeacherCertificationStatus.FAILED) {
            return activity.getString(R.string.n0);
        } else {
            return activity.getString(R.string.p);
        }
    }

    TeacherCertificationContainer(
            final Activity activity,
            final TeacherCertificationType type,
            final String title
    ) {
        this.activity = activity;
        this.title = title;
        this.type = type;

        // Inflated without a parent, so the owner attaches it via getView; the tag lets code
        // holding only the view get this container back.
        rootView = LayoutInflater.from(activity).inflate(R.layout.q, null);
        rootView.setTag(this);

        textChanged = false;
        imageChanged = false;

        currentStatus = TeacherCertificationStatus.DEFAULT;
        initialStatus = null;


        // bindViews must run first because the other two steps use the views it finds.
        bindViews();
        initInputs();
        bindClickListeners();
    }

    private void bindViews() {
        titleView = rootView.findViewById(R.id.L0);
        imageView = rootView.findViewById(R.id.y);
        submitButton = rootView.findViewById(R.id.f);
        inputEdit = rootView.findViewById(R.id.k);
    }

    private void initInputs() {
        titleView.setText(title);
        submitButton.setText(statusText(currentStatus));

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both null counts as unchanged, and one null, e.g. text typed before
                // setOriginalText, counts as changed. Otherwise, with original "abc", typing
                // "abcd" sets DEFAULT, and deleting back to "abc" restores initialStatus unless a
                // new image is pending.
                if (null == originalText && null == editable) {
                    textChanged = false;
                    if (!imageChanged) {
                        updateStatus(initialStatus);
                        return;
                    }
                } else if (null == originalText || null == editable) {
                    textChanged = true;
                    updateStatus(TeacherCertificationStatus.DEFAULT);
                    return;
                } else {
                    textChanged = !originalText.equals(editable.toString());
                }

                if (textChanged) {
                    updateStatus(TeacherCertificationStatus.DEFAULT);
                } else if (!imageChanged) {
                    updateStatus(initialStatus);
                }
            }
        });
    }

    private void bindClickListeners() {
        imageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void submit() {
        // With nothing changed a tap does nothing. An image and non-empty text are then required,
        // each with its own toast.
        if (!hasChanges()) {
            return;
        }

        if (TextUtils.isEmpty(imageUrl)) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.m);
            return;
        }

        if (TextUtils.isEmpty(inputEdit.getText())) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.l);
            return;
        }

        XCProgressHUD.show(activity);
        AccountOperation.setCertification(activity, inputEdit.getText().toString(), imageUrl,
                type.getValue(), new AccountOperation.OnSetCertification() {
                    @Override
                    public void onSuccess() {
                        XCProgressHUD.dismiss(activity);
                        // Clearing the flags makes a repeat tap a no-op until the content is
                        // edited again; on failure the flags stay set so the user can retry.
                        updateStatus(TeacherCertificationStatus.PADDING);
                        RendavelToastUtils.INSTANCE.showLENGTH_LONG(activity.getString(R.string.q));
                        textChanged = false;
                        imageChanged = false;
                    }

                    @Override
                    public void onFailure(String msg) {
                        XCProgressHUD.dismiss(activity);
                        RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
                    }
                });
    }

    View getView() {
        return rootView;
    }

    void setImage(final String url, final boolean newImage) {
        // With newImage true this marks a change and sets DEFAULT. With false it loads an existing
        // image without touching the status, but it also clears any earlier image change.
        imageUrl = url;
        imageChanged = newImage;
        if (newImage) {
            updateStatus(TeacherCertificationStatus.DEFAULT);
        }

        ImageLoadUtil.INSTANCE.getInstance().displayImage(imageUrl, imageView);
    }

    void setOriginalText(final String text) {
        // originalText is set before the field, so the watcher compares the new text with itself
        // and sees no change.
        originalText = text;
        inputEdit.setText(text);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.y) {
            if (pictureSelector != null) {
                pictureSelector.openPicker(imageUrl, requestCode);
            }
        } else if (view.getId() == R.id.f){
            submit();
        }
    }

    void updateStatus(final TeacherCertificationStatus status) {
        if (null == status) {
            return;
        }

        // Whatever status arrives first, e.g. SUCCESS loaded from the server, stays the restore
        // target for the card's lifetime.
        if (null == initialStatus) {
            initialStatus = status;
        }

        currentStatus = status;
        submitButton.setText(statusText(status));
    }

    void setPictureSelector(SelectPicture selector, int requestCode) {
        // Image taps do nothing until this is called; afterwards the picker receives the current
        // image URL and this request code.
        this.requestCode = requestCode;
        pictureSelector = selector;
    }

    boolean hasChanges() {
        return imageChanged || textChanged;
    }
}
