/*
 * Drives the photo pickers (big-picture preview, remote course photos and the local picker)
 * through NewRoomFragmentController, and reports each outcome to the web bridge as
 * notifyPhotoSelected(photo, index, state). The state values used are 0 with a null photo for
 * cancel or no match, 1 for a remote pick with a negative index, 2 for a photo found at an index,
 * and 3 for a local photo uploaded for immediate display. A shared display-immediately flag
 * decides the upload result format. switchToLocalPicture sets it so that the first uploaded photo
 * is sent as a selection. openLocalPicture clears it so that the whole uploaded array is
 * forwarded.
 */
package com.rendavel.classroom.newroom.controller;

import android.app.Activity;

import cn.cydevex.ui.widget.XCProgressHUD;
import cn.obvalia.picture.callback.OnBigPictureSelected;
import cn.obvalia.picture.callback.OnCoursePhotoSelected;
import cn.obvalia.picture.local.SelectLocalCallback;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.classroom.base.bridge.WebBridgeRegister;
import com.rendavel.classroom.newroom.interfaces.SelectLocalImageCallback;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.talk.baseservice.picture.Picture;
import com.obvalia.talk.baseservice.service.PictureService;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import kotlin.Pair;
import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NewRoomImageSelectController {

    public interface DisplayImmediatelyState {
        void setDisplayImmediately(boolean displayImmediately);

        boolean get();
    }

    /**
     * Stores nothing itself; reads and writes go through the supplier and consumer, so the flag
     * lives in the caller's own field.
     */
    public static final class MutableDisplayImmediatelyState implements DisplayImmediatelyState {
        private final BooleanSupplier supplier;
        private final Consumer<Boolean> consumer;

        public MutableDisplayImmediatelyState(BooleanSupplier supplier, Consumer<Boolean> consumer) {
            this.supplier = supplier;
            this.consumer = consumer;
        }

        @Override
        public void setDisplayImmediately(boolean displayImmediately) {
            consumer.accept(displayImmediately);
        }

        @Override
        public boolean get() {
            return supplier.getAsBoolean();
        }
    }

    public static final class Params {
        public final Activity activity;
        public final NewRoomFragmentController fragmentController;
        public final WebBridgeRegister bridge;
        public final OnCoursePhotoSelected coursePhotoCallback;
        public final SelectLocalImageCallback localImageCallback;
        public final SelectLocalCallback localCallback;
        public final OnBigPictureSelected bigPictureCallback;
        public final DisplayImmediatelyState displayState;

        public Params(Activity activity, NewRoomFragmentController fragmentController, WebBridgeRegister bridge, OnCoursePhotoSelected coursePhotoCallback, SelectLocalImageCallback localImageCallback, SelectLocalCallback localCallback, OnBigPictureSelected bigPictureCallback, DisplayImmediatelyState displayState) {
            this.activity = activity;
            this.fragmentController = fragmentController;
            this.bridge = bridge;
            this.coursePhotoCallback = coursePhotoCallback;
            this.localImageCallback = localImageCallback;
            this.localCallback = localCallback;
            this.bigPictureCallback = bigPictureCallback;
            this.displayState = displayState;
        }
    }

    public static void openBigPicture(
            Params params,
            JSONArray photoList,
            int index
    ) {
        params.fragmentController.openBigPictureFragment(photoList, index, params.bigPictureCallback);
    }

    /**
     * The bridge is told "nothing selected" before the preview fragment closes.
     */
    public static void cancelBigPicture(Params params) {
        notifySelection(params.bridge, null, 0, 0);
        params.fragmentController.closeBigPictureFragment();
    }

    /**
     * The preview closes whatever the bridge state is. Only an origin-mode, non-empty list is
     * matched, and only by its first picture's path. A found photo is sent with its index and
     * state 2; every other case sends null, 0, 0.
     */
    public static void onBigPictureSelected(
            Params params,
            ArrayList<Picture> picList,
            boolean isOrigin
    ) {
        params.fragmentController.closeBigPictureFragment();
        if (params.bridge == null) {
            return;
        }
        if (picList != null && !picList.isEmpty() && isOrigin) {
            String path = picList.get(0).getPath();
            Pair<Integer, InnerPhoto> target = params.fragmentController.getPhotoAndIndex(path);
            if (target != null) {
                params.bridge.notifyPhotoSelected(target.getSecond(), target.getFirst(), 2);
                return;
            }
        }
        params.bridge.notifyPhotoSelected(null, 0, 0);
    }

    public static void closeLocalPicture(Params params) {
        params.fragmentController.closeLocalPictureFragment();
    }

    /**
     * Without a bridge this returns before resetting the flag, so the immediate mode stays set. In
     * immediate mode the first photo's "origin" and "tiny" values are sent with state 3. A null or
     * empty array reports an upload failure instead. The flag is then cleared so later uploads are
     * forwarded as a batch.
     */
    private static void handleLocalUploadResult(Params params, JSONArray photos) {
        if (params.bridge == null) {
            return;
        }
        if (params.displayState.get()) {
            if (photos != null && photos.length() > 0) {
                JSONObject photo = photos.optJSONObject(0);
                InnerPhoto innerPhoto = new InnerPhoto(photo.optString("origin"), photo.optString("tiny"), false);
                params.bridge.notifyPhotoSelected(innerPhoto, 0, 3);
            } else {
                params.bridge.notifyPhotoUploadFailed();
            }
            params.displayState.setDisplayImmediately(false);
        } else {
            params.bridge.notifyPhotosUploaded(photos);
        }
    }

    /**
     * Each picture's path fills both InnerPhoto fields. The upload service is looked up by ARouter
     * path, and when it resolves to null nothing is uploaded. The local picker is closed right
     * after the upload call, not from its result callback, and also when the list is empty.
     */
    public static void uploadLocalPictures(Params params, ArrayList<Picture> picList) {
        if (!picList.isEmpty()) {
            ArrayList<InnerPhoto> uploadData = new ArrayList<>();
            for (Picture picture : picList) {
                InnerPhoto innerPhoto = new InnerPhoto(picture.getPath(), picture.getPath());
                uploadData.add(innerPhoto);
            }
            PictureService service = (PictureService) ARouter.getInstance()
                    .build("/image_select/service/picture/operation").navigation();
            if (service != null) {
                XCProgressHUD.show(params.activity);
                service.uploadInnerPhotos(params.activity, params.activity, uploadData, null, photos -> {
                    handleLocalUploadResult(params, photos);
                    return Unit.INSTANCE;
                });
            }
        }
        params.fragmentController.closeLocalPictureFragment();
    }

    /**
     * A non-null photo with index ≥ 0 is reported with state 2. A non-null photo with a negative
     * index is reported as null with state 1. A null photo is reported as 0, 0.
     */
    public static void onRemotePictureSelected(
            Params params,
            InnerPhoto selectedPhoto,
            int index
    ) {
        if (selectedPhoto != null) {
            if (index >= 0) {
                notifySelection(params.bridge, selectedPhoto, index, 2);
            } else {
                notifySelection(params.bridge, null, 0, 1);
            }
        } else {
            notifySelection(params.bridge, null, 0, 0);
        }
        params.fragmentController.closeRemotePictureFragment();
    }

    public static void openRemotePicture(Params params, JSONArray photos) {
        params.fragmentController.openRemotePictureFragment(
                photos,
                true,
                params.coursePhotoCallback,
                params.localImageCallback
        );
    }

    /**
     * The flag is set before the picker opens, so the second argument is its negation, false, and
     * the later upload result is sent as a single immediate selection. The picker is limited to
     * one photo.
     */
    public static void switchToLocalPicture(Params params) {
        params.displayState.setDisplayImmediately(true);
        params.fragmentController.closeRemotePictureFragment();
        params.fragmentController.openLocalPictureFragment(
                1,
                !params.displayState.get(),
                params.localCallback
        );
    }

    /**
     * Clearing the flag makes the second argument true, and the upload results are later forwarded
     * as a whole array.
     */
    public static void openLocalPicture(Params params, int maxCount) {
        params.displayState.setDisplayImmediately(false);
        params.fragmentController.openLocalPictureFragment(
                maxCount,
                !params.displayState.get(),
                params.localCallback
        );
    }

    private static void notifySelection(WebBridgeRegister bridgeRegister, InnerPhoto selectedPhoto, int index, int visibilityState) {
        if (bridgeRegister != null) {
            bridgeRegister.notifyPhotoSelected(selectedPhoto, index, visibilityState);
        }
    }
}
