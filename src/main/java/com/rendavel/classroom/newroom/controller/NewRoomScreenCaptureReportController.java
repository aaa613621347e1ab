/*
 * Opens the classroom report dialog after a screen capture. When workdayButton is true, the image
 * at path is uploaded through PictureService while hudFun shows a loading state. The dialog then
 * opens with the uploaded URL on success, or without a photo on failure. When workdayButton is
 * false, the dialog opens at once and nothing is uploaded.
 */
package com.rendavel.classroom.newroom.controller;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.classroom.helper.ClassRoomDialogHelper;
import com.rendavel.classroom.newroom.controller.params.ScreenCaptureParams;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.talk.baseservice.service.PictureService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** 封装截屏后上传并打开举报弹窗的流程。 */
public final class NewRoomScreenCaptureReportController {

    public static void reportScreenCapture(
            ScreenCaptureParams params,
            boolean workdayButton,
            String path,
            Function1<Boolean, Unit> hudFun) {
        if (workdayButton) {
            // hudFun is invoked with true before the upload and with false in both outcomes, so
            // the loading state is cleared either way.
            hudFun.invoke(true);
            // The service is resolved by ARouter path on each call.
            PictureService pictureService = (PictureService)
                    ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
            pictureService.uploadOneInnerPhoto(path,
                    true,
                    new InnerPhoto(path, path),
                    (code, photo) -> {
                        hudFun.invoke(false);
                        showReportDialogWithPhoto(params, photo.getUrl());
                        return Unit.INSTANCE;
                    },
                    (code, message) -> {
                        hudFun.invoke(false);
                        // An upload failure still opens the report dialog, just without a photo.
                        showReportDialog(params);
                        return Unit.INSTANCE;
                    });
        } else {
            showReportDialog(params);
        }
    }

    /**
     * Both dialog helpers pass the same identifiers; the photo variant adds the URL just before
     * the room id.
     */
    private static void showReportDialog(ScreenCaptureParams params) {
        ClassRoomDialogHelper.INSTANCE.openReportDialog(params.getActivity(),
                params.getPresenter(),
                params.getLessonId(),
                params.getLocalUid(),
                params.getSectionId(),
                params.getSheetId(),
                params.getRoomId());
    }

    private static void showReportDialogWithPhoto(ScreenCaptureParams params, String photoUrl) {
        ClassRoomDialogHelper.INSTANCE.openReportDialog(params.getActivity(),
                params.getPresenter(),
                params.getLessonId(),
                params.getLocalUid(),
                params.getSectionId(),
                params.getSheetId(),
                photoUrl,
                params.getRoomId());
    }
}
