/*
 * Handles the result of a Tinker patch run and ignores a null result. For any other result it
 * first ends the separate patch service process. It then posts a main-thread notification when
 * patching succeeded. On success it also deletes the raw patch file. When the inherited check says
 * a restart is needed, it kills this process at once if the app is in the background, or hands the
 * kill to a deferred helper while it is in the foreground.
 */
package com.obvalia.talk.baseui.utils.hotfix;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerServiceInternals;

import app.kit.common.AppState;

import java.io.File;

public class ResultService extends DefaultTinkerResultService {

    private void killCurrentProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onPatchResult(final PatchResult result) {
        if (result == null) {
            return;
        }
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

        new Handler(Looper.getMainLooper()).post(() -> {
            if (result.isSuccess) {
                Order.onPatchApplied();
            }
        });

        if (result.isSuccess) {

            // The raw patch file is removed only after a successful run.
            deleteRawPatchFile(new File(result.rawPatchFilePath));

            // Kill right away in the background, otherwise let DeferredKill do it later
            if (checkIfNeedKill(result)) {
                if (AppState.getInstance().isBackground()) {
                    killCurrentProcess();
                } else {
                    new PatchUtils.DeferredKill(getApplicationContext(),
                            this::killCurrentProcess);
                }
            }
        }
    }

}
