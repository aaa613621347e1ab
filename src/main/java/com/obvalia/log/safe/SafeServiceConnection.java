/*
 * When the delete service connects, asks it to kill this process and delete the shared_prefs entry
 * under SafeUtil's data directory path; disconnects are ignored.
 */
package com.obvalia.log.safe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import java.io.File;
import java.util.Collections;

class SafeServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        DeleteDataInterface deleteDataInterface = DeleteDataInterface.Stub.asInterface(iBinder);
        try {
            String path = new File(SafeUtil.getDataDirPath() + "shared_prefs").getAbsolutePath();
            // Passes this process's own pid, and the service kills that pid before deleting; the
            // list holds exactly one path.
            deleteDataInterface.deleteData(Process.myPid(), Collections.singletonList(path));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
