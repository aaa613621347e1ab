/*
 * Bound service that handles a deleteData call in four steps. It kills the given process and
 * deletes each listed path that lies inside this app's data directory. It then stops itself and
 * kills its own process.
 */
package com.obvalia.log.safe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DeleteDataService extends Service {

    private final DeleteDataInterface.Stub stub = new DeleteDataInterface.Stub() {
        @Override
        public void deleteData(int pid, List pathList) {
            Process.killProcess(pid);
            for (Object path : pathList) {
                if (path instanceof String && isInDataDir((String) path)) {
                    SafeUtil.deleteFile((String) path);
                }
            }
            stopSelf();
            Process.killProcess(Process.myPid());
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return stub;
    }

    private boolean isInDataDir(String path) {
        try {
            String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Canonical paths resolve ".." and symlinks before comparing. The added separator
            // keeps a sibling such as /data/app_xyz from matching the base /data/app_x, and the
            // base directory itself never matches.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside and skipped.
            return false;
        }
    }
}
