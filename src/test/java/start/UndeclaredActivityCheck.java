package start;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import androidx.test.runner.intent.IntentStubberRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test support: Robolectric starts an activity the manifest doesn't declare unless it is told to check, while a
 * phone refuses it with ActivityNotFoundException. Robolectric makes each test's instrumentation after this plugin
 * runs (and a screen left by an earlier test starts through its own), so no check flag can be set here; every
 * instrumentation asks the intent stubber before a start, and this one refuses an intent naming an activity of
 * this app that the manifest doesn't declare, and stubs nothing. An intent for another app
 * (system settings, the permission prompt, the dialer, a browser) is not checked: a phone has those apps,
 * Robolectric has none.
 */
public class UndeclaredActivityCheck implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (!IntentStubberRegistry.isLoaded()) {
            IntentStubberRegistry.load(intent -> {
                Application app = RuntimeEnvironment.getApplication();
                ComponentName target = intent.getComponent();
                if (app != null && target != null && target.getPackageName().equals(app.getPackageName())) {
                    try {
                        app.getPackageManager().getActivityInfo(target, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        throw new ActivityNotFoundException("Unable to find explicit activity class "
                                + target.flattenToShortString() + "; have you declared this activity in your"
                                + " AndroidManifest.xml?");
                    }
                }
                return null;
            });
        }
    }
}
