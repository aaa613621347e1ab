package cn.cydevex.splash;

class SplashManager$1 implements Runnable {

	SplashManager manager;

	@Override
	public void run() {
		SplashManager.loadCachedDataOf(manager);
		manager.requestSplash();
	}

}
