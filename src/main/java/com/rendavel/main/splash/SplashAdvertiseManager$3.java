package com.rendavel.main.splash;

import cn.cydevex.util.file.ClearFileTask;

import com.obvalia.utils.storage.AppStoragePaths;

class SplashAdvertiseManager$3 implements Runnable {
    SplashAdvertiseManager manager;

    @Override
    public void run() {
        try {
            // The limit is 100 MB (104,857,600 bytes). ClearFileTask gets the splash dir and
            // 43,200,000 ms, which is twelve hours.
            if (SplashAdvertiseManager.getDirectorySize(manager, SplashAdvertiseManager.getSplashDir(manager)) > 100 * 1024 * 1024L) {   //超过100M，清除
                new ClearFileTask(AppStoragePaths.savedFilesDir() + "splash/", 12 * 60 * 60 * 1000L).execute();
            }
        } catch (Exception e) {
            manager.logReport("clear info error");
            e.printStackTrace();
        }
    }
}
