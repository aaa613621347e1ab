package start;

import android.app.Application;

import androidx.test.runner.intent.IntentStubberRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: Robolectric starts an activity the manifest doesn't declare unless it is told to check, while a
 * phone refuses it with ActivityNotFoundException. Robolectric makes each test's instrumentation after this plugin
 * runs, so the check can't be set here; the instrumentation asks the intent stubber before every start, and this
 * one turns the check on for an intent naming an activity of this app and stubs nothing. An intent for another app
 * (system settings, the permission prompt, the dialer, a browser) is not checked: a phone has those apps,
 * Robolectric has none.
 */
public class UndeclaredActivityCheck implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (!IntentStubberRegistry.isLoaded()) {
            IntentStubberRegistry.load(intent -> {
                Application app = RuntimeEnvironment.getApplication();
                if (app != null) {
                    shadowOf(app).checkActivities(intent.getComponent() != null
                            && intent.getComponent().getPackageName().equals(app.getPackageName()));
                }
                return null;
            });
        }
    }
}
