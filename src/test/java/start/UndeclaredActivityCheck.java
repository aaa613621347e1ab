package start;

import androidx.test.runner.intent.IntentStubberRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: Robolectric starts an activity the manifest doesn't declare unless it is told to check, while a
 * phone refuses it with ActivityNotFoundException. Robolectric makes each test's instrumentation after this plugin
 * runs, so the check can't be set here; the instrumentation asks the intent stubber before every start, and this
 * one turns the check on and stubs nothing.
 */
public class UndeclaredActivityCheck implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (!IntentStubberRegistry.isLoaded()) {
            IntentStubberRegistry.load(intent -> {
                shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
                return null;
            });
        }
    }
}
