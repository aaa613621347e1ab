package start;

import java.lang.reflect.Field;

import kotlin.Lazy;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test support: Compose keeps one UI dispatcher per JVM. When a test ends while it waits for a frame or a handler
 * message, Robolectric drops that callback but the dispatcher keeps its "already scheduled" flags, so every later
 * Compose screen in the JVM waits without end. Before each test this clears the two flags; the dispatcher's queued
 * work runs with the next dispatch.
 */
public class ComposeFrameReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Class<?> type = Class.forName("androidx.compose.ui.platform.AndroidUiDispatcher");
            Lazy<?> main = (Lazy<?>) field(type, "Main$delegate").get(null);
            if (!main.isInitialized()) return;
            Object dispatcher = ((CoroutineContext) main.getValue()).get(ContinuationInterceptor.Key);
            field(type, "scheduledTrampolineDispatch").setBoolean(dispatcher, false);
            field(type, "scheduledFrameDispatch").setBoolean(dispatcher, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
