package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import stubs.api.ApiStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the app's Application (made by Robolectric from the manifest) and its
 * launcher activity, or another screen opened the way the app opens it, then the screen printed, then each step.
 *
 * System properties: start.screen (an ARouter path or an activity class), start.extras (key=value,...),
 * start.replies (a folder of JSON replies for the API stand-in), start.steps (click:ID, type:ID=TEXT, back; split
 * by ';').
 */
@RunWith(RobolectricTestRunner.class)
public class StartCommand {

    @Test
    public void start() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            String replies = System.getProperty("start.replies", "");
            if (!replies.isEmpty()) {
                api.replies(new File(replies));
            }
            Activity activity = open(System.getProperty("start.screen", ""), System.getProperty("start.extras", ""));
            activity = print(activity);
            for (String step : System.getProperty("start.steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                System.out.println("== step: " + step);
                activity = print(AppUnderTest.step(activity, step));
            }
            System.out.println("== the app sent:");
            for (ApiStandIn.Request request : api.requests()) {
                System.out.println("  " + request);
            }
        }
    }

    private static Activity open(String screen, String extras) throws Exception {
        Intent intent;
        if (screen.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else if (screen.startsWith("/")) {
            Postcard postcard = ARouter.getInstance().build(screen);
            LogisticsCenter.completion(postcard);
            intent = new Intent(RuntimeEnvironment.getApplication(), postcard.getDestination());
            intent.putExtras(postcard.getExtras());
        } else {
            intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(screen));
        }
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return AppUnderTest.launch(intent);
    }

    /** Prints the screen, follows the screens it opens, and returns the one on top. */
    private static Activity print(Activity activity) {
        AppUnderTest.idleFor(Duration.ofSeconds(3));
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : "")
                    + " opened " + next.getComponent());
            printViews(activity.getWindow().getDecorView(), "  ");
            activity = AppUnderTest.launch(next);
            AppUnderTest.idleFor(Duration.ofSeconds(3));
        }
        System.out.println("== screen: " + activity.getClass().getName());
        printViews(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + dialog.getClass().getName());
            printViews(dialog.getWindow().getDecorView(), "  ");
        }
        return activity;
    }

    static void printViews(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException unnamed) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(view instanceof EditText ? " [" : " \"").append(((TextView) view).getText())
                    .append(view instanceof EditText ? "]" : "\"");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /** Runs the app's screens for the start command and the tests. */
    public static final class AppUnderTest {
        private AppUnderTest() {
        }

        /**
         * ARouter keeps the first Application it was given for navigations without a context; in tests each test
         * runs its own Application.
         */
        private static void pointARouterAtThisApp() {
            try {
                java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter")
                        .getDeclaredField("mContext");
                context.setAccessible(true);
                context.set(null, RuntimeEnvironment.getApplication());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The API stand-in, with the app's server setting pointed at it. */
        public static ApiStandIn server() throws Exception {
            pointARouterAtThisApp();
            ApiStandIn api = new ApiStandIn();
            ServerSetting.pointAt(api.host());
            return api;
        }

        /** Runs the main looper, and the app's clock, for the given time. */
        public static void idleFor(Duration time) {
            shadowOf(Looper.getMainLooper()).idleFor(time);
        }

        /**
         * The next screen the app starts. A navigation passes ARouter's interceptors on their own thread first, so
         * the screen may start a moment after the call; the app's clock runs on meanwhile.
         */
        public static Intent nextStartedActivity() {
            for (int i = 0; i < 500; i++) {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    return next;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return null;
        }

        public static Activity launch(Intent intent) {
            pointARouterAtThisApp();
            try {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                return controller.setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        public static Activity step(Activity activity, String step) {
            if (step.equals("back")) {
                activity.onBackPressed();
                return activity;
            }
            String target = step.substring(step.indexOf(':') + 1);
            String text = null;
            if (step.startsWith("type:")) {
                text = target.substring(target.indexOf('=') + 1);
                target = target.substring(0, target.indexOf('='));
            }
            int id = activity.getResources().getIdentifier(target, "id", activity.getPackageName());
            View view = activity.findViewById(id);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (view == null && dialog != null && dialog.isShowing()) {
                view = dialog.findViewById(id);
            }
            if (view == null) {
                throw new IllegalArgumentException("no view #" + target + " on " + activity.getClass().getName());
            }
            if (text != null) {
                ((TextView) view).setText(text);
            } else {
                view.performClick();
            }
            return activity;
        }
    }
}
