package cn.cydevex.splash;

import cn.cydevex.util.file.ClearFileTask;

import com.obvalia.utils.storage.AppStoragePaths;

class SplashManager$3 implements Runnable {
	SplashManager manager;

	@Override
	public void run() {
		try {
			// clean up once the splash cache exceeds 100 MB
			if (SplashManager.directorySizeOf(manager, SplashManager.cacheDirOf(manager)) > 104857600L) {
				ClearFileTask task = new ClearFileTask(AppStoragePaths.savedFilesDir() + "splash/",
						43200000L);
				task.execute();
			}
		} catch (Exception e) {
			manager.reportLog("clear info error");
			e.printStackTrace();
		}
	}
}
