package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inspector.WindowInspector;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.lifecycle.Lifecycle;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.utils.PrivacyHelper;
import com.obvalia.utils.storage.AppKeyValueStore;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import stubs.api.ApiStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the app's Application (made by Robolectric from the manifest) and its
 * launcher activity, or another screen opened the way the app opens it, then the screen printed, then each step.
 *
 * System properties: start.screen (an ARouter path, with an optional query, or an activity class), start.group,
 * start.extras (key=value or key:long=value,...), start.user (a user id to sign in), start.grant, start.parentcheck
 * (off), start.replies (a folder of JSON replies for the API stand-in), start.pictures (a folder of the phone's
 * pictures), start.sound (the sound file a recording holds), start.camera (a folder of the camera's photos),
 * start.steps (click:ID[@N], hold:ID[@N][=MS], touch:ID@F[,G], type:ID=TEXT, enter:ID, tap:TEXT, pick:FILE[,FILE],
 * shoot:FILE, push:JSON, wait, back; split by ';').
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = {PhoneRecorder.class, PhoneVideos.class})
public class StartCommand {
    /** The screens opened so far, the latest last: a screen that finishes gives the one below it back. */
    private static final Deque<Activity> SCREENS = new ArrayDeque<>();
    private static int toastsShown;
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /** A screen started for a result: the screen that asked and its request. */
    private static final Map<Activity, Object[]> REQUESTS = new HashMap<>();
    /** Each screen's controller and where it stands (as androidx names it: RESUMED, STARTED paused, CREATED stopped). */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();
    private static final Map<Activity, Lifecycle.State> STATES = new HashMap<>();
    /** The phone's picture picker while it is open: the screen that asked and its request. */
    private static Object[] picker;

    @Test
    public void start() throws Exception {
        // A frame comes when the clock reaches it, at a phone's pace, not at once on each request (a screen that asks
        // for a layout in every frame would keep the main looper busy without end).
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        try (ApiStandIn api = AppUnderTest.server()) {
            String replies = System.getProperty("start.replies", "");
            if (!replies.isEmpty()) {
                api.replies(new File(replies));
            }
            if (Boolean.getBoolean("start.grant")) {
                grantPermissions();
            }
            if (!System.getProperty("start.pictures", "").isEmpty()) {
                Robolectric.setupContentProvider(PhonePictures.class, MediaStore.AUTHORITY);
                Robolectric.setupContentProvider(PhonePictures.class, PhonePictures.DOCUMENTS);
                installPickers();
            }
            PhoneCamera.install();
            PhoneRecorder.installPlayer();
            String user = System.getProperty("start.user", "");
            if (!user.isEmpty()) {
                // As a login saves the account its reply names (AccountUtil.saveLoginInfoWithPassword): country
                // code 86, no phone bound.
                AccountImpl.getImpl().updateLoginState(false, Long.parseLong(user), "", "t");
                AccountImpl.getImpl().updateMemberInfo(new JSONObject().put("mid", Long.parseLong(user))
                        .put("area", "86").put("phone", ""));
                AccountImpl.getImpl().saveToStorage();
            }
            if ("off".equals(System.getProperty("start.parentcheck"))) {
                // As the Settings switch stores it once the parent check is answered (SettingFragment).
                AppKeyValueStore.putBoolean("open_parent_check", false);
            }
            String screen = System.getProperty("start.screen", "");
            if (!screen.isEmpty() && PrivacyHelper.shouldShowPrivacyPolicy()) {
                // A returning user agreed on an earlier start: what the splash's agree stores and starts.
                AppKeyValueStore.putInt("junior_code_privacy_policy", 1);
                BaseApp.getInstance().initDelayed();
            }
            Activity activity = open(screen, System.getProperty("start.group", ""),
                    System.getProperty("start.extras", ""));
            if (activity != null) {
                activity = print(activity);
                for (String step : System.getProperty("start.steps", "").split(";")) {
                    step = step.trim();
                    if (step.isEmpty()) {
                        continue;
                    }
                    System.out.println("== step: " + step);
                    if (step.equals("wait")) {
                        AppUnderTest.awaitStart(Duration.ofSeconds(3));
                    } else {
                        AppUnderTest.step(activity, step);
                    }
                    activity = print(activity);
                }
            }
            System.out.println("== the app sent:");
            for (ApiStandIn.Request request : api.requests()) {
                System.out.println("  " + request);
            }
        }
    }

    /** The permissions the manifest asks for, granted as by a user tapping "allow". */
    private static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] asked = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) {
            shadowOf(app).grantPermissions(asked);
        }
    }

    /** The phone's document picker and photo picker, which the app asks for pictures on Android 13 and up. */
    private static void installPickers() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName documents = new ComponentName("com.android.documentsui",
                "com.android.documentsui.picker.PickActivity");
        IntentFilter open = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT);
        open.addAction(Intent.ACTION_GET_CONTENT);
        open.addCategory(Intent.CATEGORY_DEFAULT);
        open.addCategory(Intent.CATEGORY_OPENABLE);
        open.addDataType("*/*");
        packages.addActivityIfNotPresent(documents);
        packages.addIntentFilterForActivity(documents, open);
        ComponentName photos = new ComponentName("com.google.android.providers.media.module",
                "com.android.providers.media.photopicker.PhotoPickerActivity");
        IntentFilter pick = new IntentFilter(MediaStore.ACTION_PICK_IMAGES);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataType("image/*");
        pick.addDataType("video/*");
        packages.addActivityIfNotPresent(photos);
        packages.addIntentFilterForActivity(photos, pick);
    }

    /**
     * The open picker answered with those files of the pictures' folder, as the picker app returns them: content URIs,
     * one as the data, several as clip data. The screen that asked is stopped while the picker covers it.
     */
    private static void pick(String names) {
        boolean photoPicker = MediaStore.ACTION_PICK_IMAGES.equals(((Intent) picker[1]).getAction());
        Intent answer = new Intent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String[] files = names.split(",");
        if (files.length == 1) {
            answer.setData(PhonePictures.picked(files[0].trim(), photoPicker));
        } else {
            ClipData clip = null;
            for (String file : files) {
                Uri uri = PhonePictures.picked(file.trim(), photoPicker);
                if (clip == null) {
                    clip = new ClipData(null, new String[] {"image/*"}, new ClipData.Item(uri));
                } else {
                    clip.addItem(new ClipData.Item(uri));
                }
            }
            answer.setClipData(clip);
        }
        System.out.println("== the picker returns " + (answer.getData() != null ? answer.getData() : answer.getClipData()));
        answer(Activity.RESULT_OK, answer);
    }

    /** The picker closes with that result: the screen that asked it comes back and gets the result. */
    private static void answer(int resultCode, Intent data) {
        Activity asker = (Activity) picker[0];
        Intent asked = (Intent) picker[1];
        picker = null;
        move(asker, Lifecycle.State.STARTED);
        shadowOf(asker).receiveResult(asked, resultCode, data);
        move(asker, Lifecycle.State.RESUMED);
    }

    /** The permission prompt answered as by a user tapping "allow": each permission asked for is granted. */
    private static void allow(Activity activity, Intent prompt) {
        String[] names = prompt.getStringArrayExtra(PERMISSIONS_NAMES);
        shadowOf(activity.getApplication()).grantPermissions(names);
        System.out.println("== allowed " + String.join(", ", names));
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PERMISSIONS_NAMES, names).putExtra(PERMISSIONS_RESULTS, new int[names.length]));
        AppUnderTest.idleFor(Duration.ofSeconds(1));
    }

    private static Activity open(String screen, String group, String extras) throws Exception {
        Intent intent;
        if (screen.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else if (screen.startsWith("/")) {
            // As ARouter opens a link: a query's values are typed by the screen's @Autowired fields.
            Uri uri = Uri.parse(screen);
            Postcard postcard = group.isEmpty() ? ARouter.getInstance().build(uri)
                    : new Postcard(uri.getPath(), group, uri, null);
            LogisticsCenter.completion(postcard);
            if (postcard.getType() != RouteType.ACTIVITY) {
                System.out.println("== " + screen + " is a " + postcard.getType() + " route ("
                        + postcard.getDestination().getName() + "): open the screen that shows it (README)");
                return null;
            }
            intent = new Intent(RuntimeEnvironment.getApplication(), postcard.getDestination());
            intent.putExtras(postcard.getExtras());
        } else {
            intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(screen));
        }
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                putExtra(intent, pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return show(intent);
    }

    /** Starts the screen (see {@link AppUnderTest#launch}) and keeps its controller for what comes over it. */
    private static Activity show(Intent intent) {
        ActivityController<? extends Activity> controller = AppUnderTest.start(intent);
        CONTROLLERS.put(controller.get(), controller);
        STATES.put(controller.get(), controller.get().isFinishing() ? Lifecycle.State.CREATED : Lifecycle.State.RESUMED);
        return controller.get();
    }

    /**
     * A screen brought to a state as a phone brings it: paused (STARTED) when another comes over it, stopped (CREATED)
     * once that one shows, restarted (STARTED) and resumed (RESUMED) when it is on top again, destroyed when it
     * finishes. A screen that finished in onCreate stands at CREATED and is only destroyed.
     */
    private static void move(Activity screen, Lifecycle.State to) {
        ActivityController<? extends Activity> controller = CONTROLLERS.get(screen);
        Lifecycle.State at = STATES.get(screen);
        if (controller == null || at == to || at == Lifecycle.State.DESTROYED) {
            return;
        }
        if (at == Lifecycle.State.CREATED && to.isAtLeast(Lifecycle.State.STARTED)) {
            controller.restart();
        }
        if (to == Lifecycle.State.RESUMED) {
            controller.resume();
        }
        if (at == Lifecycle.State.RESUMED) {
            controller.pause();
        }
        if (at.isAtLeast(Lifecycle.State.STARTED) && !to.isAtLeast(Lifecycle.State.STARTED)) {
            controller.stop();
        }
        if (to == Lifecycle.State.DESTROYED) {
            controller.destroy();
        }
        STATES.put(screen, to);
    }

    /** An extra named key:long, key:int, key:float or key:bool is put with that type; any other as a string. */
    private static void putExtra(Intent intent, String key, String value) {
        int colon = key.lastIndexOf(':');
        String type = colon > 0 ? key.substring(colon + 1) : "";
        String name = colon > 0 ? key.substring(0, colon) : key;
        switch (type) {
            case "long": intent.putExtra(name, Long.parseLong(value)); break;
            case "int": intent.putExtra(name, Integer.parseInt(value)); break;
            case "float": intent.putExtra(name, Float.parseFloat(value)); break;
            case "bool": intent.putExtra(name, Boolean.parseBoolean(value)); break;
            default: intent.putExtra(key, value);
        }
    }

    /** Prints the screen, follows the screens it opens, and returns the one on top. */
    private static Activity print(Activity activity) {
        AppUnderTest.idleFor(Duration.ofSeconds(3));
        SCREENS.remove(activity);
        SCREENS.addLast(activity);
        while (true) {
            Intent next;
            while ((next = AppUnderTest.awaitStart(Duration.ofSeconds(2))) != null) {
                System.out.println("== " + activity.getClass().getName()
                        + (activity.isFinishing() ? " (finishing)" : "") + " opened "
                        + (next.getComponent() != null ? next.getComponent() : next));
                if (next.getComponent() == null
                        || !next.getComponent().getPackageName().equals(activity.getPackageName())) {
                    // A permission request or another app: a phone shows it outside this app.
                    if (Boolean.getBoolean("start.grant") && PERMISSIONS.equals(next.getAction())) {
                        allow(activity, next);
                    } else if (!System.getProperty("start.pictures", "").isEmpty()
                            && (Intent.ACTION_OPEN_DOCUMENT.equals(next.getAction())
                            || Intent.ACTION_GET_CONTENT.equals(next.getAction())
                            || MediaStore.ACTION_PICK_IMAGES.equals(next.getAction()))) {
                        System.out.println("== the picture picker is open (step pick:FILE)");
                        picker = new Object[] {activity, next};
                        move(activity, Lifecycle.State.CREATED);
                    } else if (PhoneCamera.opens(next)) {
                        System.out.println("== the camera is open (step shoot:FILE)");
                        picker = new Object[] {activity, next};
                        move(activity, Lifecycle.State.CREATED);
                    }
                    continue;
                }
                printWindow(activity.getWindow().getDecorView());
                Activity opener = activity;
                move(opener, Lifecycle.State.STARTED);
                activity = show(next);
                if (AppUnderTest.requestCode(next) >= 0) {
                    REQUESTS.put(activity, new Object[] {opener, next});
                }
                SCREENS.addLast(activity);
                if (STATES.get(activity) == Lifecycle.State.RESUMED) {
                    // The new screen shows: the ones it covers are stopped, those that finished destroyed.
                    for (Activity below : SCREENS) {
                        if (below != activity) {
                            move(below, below.isFinishing() ? Lifecycle.State.DESTROYED : Lifecycle.State.CREATED);
                        }
                    }
                }
                AppUnderTest.idleFor(Duration.ofSeconds(3));
            }
            if (!activity.isFinishing() || SCREENS.size() <= 1) {
                break;
            }
            System.out.println("== " + activity.getClass().getName() + " (finishing)");
            SCREENS.removeLast();
            Activity below = SCREENS.getLast();
            move(activity, Lifecycle.State.STARTED);
            if (!below.isFinishing()) {
                move(below, Lifecycle.State.STARTED);
            }
            Object[] request = REQUESTS.remove(activity);
            if (request != null && SCREENS.contains((Activity) request[0])) {
                // As on a phone, the result goes to the screen that asked for it, before it resumes.
                System.out.println("== result " + (shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "OK"
                        : shadowOf(activity).getResultCode() == Activity.RESULT_CANCELED ? "CANCELED"
                        : String.valueOf(shadowOf(activity).getResultCode())) + " to "
                        + request[0].getClass().getName());
                shadowOf((Activity) request[0]).receiveResult((Intent) request[1],
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            if (!below.isFinishing()) {
                move(below, Lifecycle.State.RESUMED);
            }
            move(activity, Lifecycle.State.DESTROYED);
            activity = below;
            AppUnderTest.idleFor(Duration.ofSeconds(3));
        }
        System.out.println("== screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        printWindow(activity.getWindow().getDecorView());
        Dialog dialog = AppUnderTest.dialogOn(activity);
        if (dialog != null) {
            System.out.println("== dialog: " + dialog.getClass().getName());
            printWindow(dialog.getWindow().getDecorView());
        }
        PopupWindow popup = AppUnderTest.popupOn(activity);
        if (popup != null) {
            System.out.println("== popup:");
            printViews(popup.getContentView().getRootView(), "  ");
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            Toast toast = ShadowToast.getLatestToast();
            System.out.println("== toast: " + (ShadowToast.getTextOfLatestToast() != null
                    ? "\"" + ShadowToast.getTextOfLatestToast() + "\"" : ""));
            if (toast.getView() != null) {
                printViews(toast.getView(), "  ");
            }
        }
        if (activity.isFinishing()) {
            move(activity, Lifecycle.State.DESTROYED);
        }
        return activity;
    }

    /** A window laid out at the screen's size, a phone's (as a phone lays it out before drawing), then its views. */
    private static void printWindow(View decor) {
        if (!decor.isAttachedToWindow()) {
            return; // a screen that finished in onCreate never showed
        }
        askComposeForLayout(decor); // a phone's draw lets Compose measure what arrived late; runs never draw
        DisplayMetrics screen = decor.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, screen.widthPixels, screen.heightPixels);
        AppUnderTest.idleFor(Duration.ofMillis(100));
        printViews(decor, "  ");
    }

    /** A view that a later sibling with an opaque background lies wholly over can't be seen (nor touched there). */
    private static boolean coveredBySibling(View view) {
        if (!(view.getParent() instanceof ViewGroup)) {
            return false;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        for (int i = parent.indexOfChild(view) + 1; i < parent.getChildCount(); i++) {
            View cover = parent.getChildAt(i);
            if (cover.getVisibility() == View.VISIBLE && cover.getBackground() != null
                    && cover.getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE
                    && cover.getWidth() > 0 && cover.getHeight() > 0 && cover.getZ() >= view.getZ()
                    && cover.getLeft() <= view.getLeft() && cover.getTop() <= view.getTop()
                    && cover.getRight() >= view.getRight() && cover.getBottom() >= view.getBottom()) {
                return true;
            }
        }
        return false;
    }

    /** The view, or a view it is in, lies under an opaque sibling. */
    static boolean covered(View view) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (coveredBySibling((View) v)) {
                return true;
            }
        }
        return false;
    }

    private static void askComposeForLayout(View view) {
        if (view instanceof ViewRootForTest) {
            view.requestLayout();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                askComposeForLayout(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static void printViews(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE || coveredBySibling(view)) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException unnamed) {
                line.setLength(line.length() - 2);
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(view instanceof EditText ? " [" : " \"").append(((TextView) view).getText())
                    .append(view instanceof EditText ? "]" : "\"");
            if (view.getContentDescription() != null && view.getContentDescription().length() > 0
                    && !view.getContentDescription().toString().equals(((TextView) view).getText().toString())) {
                // A text that is also a button may say what it does (a call's timer that hangs up).
                line.append(" desc \"").append(view.getContentDescription()).append("\"");
            }
        } else if (view instanceof TextView && ((TextView) view).getHint() != null
                && ((TextView) view).getHint().length() > 0) {
            // An empty field shows its hint.
            line.append(" hint \"").append(((TextView) view).getHint()).append("\"");
        } else if (!(view instanceof TextView) && view.getContentDescription() != null
                && view.getContentDescription().length() > 0) {
            // A picture button's word is its description.
            line.append(" desc \"").append(view.getContentDescription()).append("\"");
        }
        System.out.println(line);
        if (view instanceof ViewRootForTest) {
            ComposeTexts.print(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(),
                    indent + "  ");
        }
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

        /** Runs the main looper, and the app's clock, for the given time (in the start command, frame by frame). */
        public static void idleFor(Duration time) {
            if (!ShadowChoreographer.isPaused()) {
                shadowOf(Looper.getMainLooper()).idleFor(time);
                return;
            }
            // The start command's frames: one each frame time as the clock passes it, as on a phone.
            Duration frame = ShadowChoreographer.getFrameDelay();
            for (Duration left = time; left.compareTo(Duration.ZERO) > 0; left = left.minus(frame)) {
                shadowOf(Looper.getMainLooper()).idleFor(left.compareTo(frame) < 0 ? left : frame);
                for (View window : WindowInspector.getGlobalWindowViews()) {
                    computeScroll(window);
                }
            }
        }

        /**
         * What a frame's draw asks of each view shown before drawing it (runs never draw): its scroll's next step, so a
         * smooth scroll (a pager's turn, a fling) moves on with the clock and comes to rest as on a phone.
         */
        private static void computeScroll(View view) {
            if (view.getVisibility() != View.VISIBLE || !view.isAttachedToWindow()) {
                return;
            }
            view.computeScroll();
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    computeScroll(((ViewGroup) view).getChildAt(i));
                }
            }
        }

        /**
         * The next screen the app starts. A navigation passes ARouter's interceptors on their own thread first, so
         * the screen may start a moment after the call; the app's clock runs on meanwhile.
         */
        public static Intent nextStartedActivity() {
            return poll(500, 0);
        }

        /**
         * The next screen the app starts within the given real time, while the main looper runs: a navigation
         * that passes ARouter's interceptors starts a moment later.
         */
        public static Intent awaitStart(Duration realTime) {
            return poll(1, realTime.toNanos());
        }

        /** Looks for a started screen at least the given number of times and for the given real time. */
        private static Intent poll(int tries, long realNanos) {
            long end = System.nanoTime() + realNanos;
            for (int i = 0; i < tries || System.nanoTime() < end; i++) {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    return next;
                }
                idleFor(Duration.ofMillis(10));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return null;
        }

        /** Starts the screen as a phone does: one that finishes in onCreate is not started or resumed. */
        public static Activity launch(Intent intent) {
            return start(intent).get();
        }

        static ActivityController<? extends Activity> start(Intent intent) {
            pointARouterAtThisApp();
            try {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                controller.create();
                if (controller.get().isFinishing()) {
                    return controller;
                }
                return controller.start().postCreate(null).resume().visible();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The latest dialog, if it shows on this screen (or on no screen): one left by a finished screen is gone. */
        static Dialog dialogOn(Activity activity) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                return null;
            }
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            return !(context instanceof Activity) || context == activity ? dialog : null;
        }

        /** The latest popup window, if it shows on this screen. */
        static PopupWindow popupOn(Activity activity) {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup == null || !popup.isShowing()) {
                return null;
            }
            Context context = popup.getContentView().getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            return context == activity ? popup : null;
        }

        /** The request code a screen was started with: -1 when it was not started for a result. */
        static int requestCode(Intent intent) {
            try {
                Object instrumentation = Shadow.extract(InstrumentationRegistry.getInstrumentation());
                java.lang.reflect.Method find = instrumentation.getClass()
                        .getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
                find.setAccessible(true);
                Object found = find.invoke(instrumentation, intent);
                java.lang.reflect.Field code = found.getClass().getDeclaredField("requestCode");
                code.setAccessible(true);
                return code.getInt(found);
            } catch (ReflectiveOperationException e) {
                return -1;
            }
        }

        /**
         * back (the dialog on top first); click:ID (click:ID@N, the N-th view with that id, from 1); hold:ID[@N] (a
         * long press; hold:ID[@N]=MS a finger held on the view for MS ms, then lifted); touch:ID@F[,G] (pressed and lifted at fraction F of its width, G of its height or half);
         * type:ID=TEXT (or into the first text field inside that view, if it is enabled and focusable, else nothing is
         * typed; TEXT=... a Compose field by its label or placeholder); enter:ID (the keyboard's action key on that text field, or the first inside it); tap:TEXT (the
         * Compose element or the view showing TEXT); push:JSON (a message from the push server, handed to the app's push
         * entry); pick:FILE[,FILE] (the open picture picker answered); shoot:FILE (the open camera takes that photo).
         * A press falls through as a touch does, see {@link #press}. The popup and the dialog on top are tapped before the screen.
         */
        public static Activity step(Activity activity, String step) {
            Dialog dialog = dialogOn(activity);
            PopupWindow popup = popupOn(activity);
            List<View> windows = new ArrayList<>();
            if (popup != null) {
                windows.add(popup.getContentView().getRootView());
            }
            if (dialog != null) {
                windows.add(dialog.getWindow().getDecorView());
            }
            windows.add(activity.getWindow().getDecorView());
            if (step.equals("back")) {
                // The open picker is closed first, then the window on top that takes keys: a focusable popup, a dialog.
                View keys = popup != null && popup.isFocusable() ? windows.get(0)
                        : dialog != null ? dialog.getWindow().getDecorView() : null;
                if (picker != null) {
                    answer(Activity.RESULT_CANCELED, null);
                } else if (keys != null) {
                    keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else {
                    activity.onBackPressed();
                }
                return activity;
            }
            String target = step.substring(step.indexOf(':') + 1);
            if (step.startsWith("push:")) {
                cn.weldalor.push.distribute.PushMessageHandler.handle(activity, target, SystemClock.uptimeMillis());
                return activity;
            }
            if (step.startsWith("pick:")) {
                if (picker == null) {
                    throw new IllegalArgumentException("no picture picker is open (start.pictures, and a screen that asks)");
                }
                pick(target);
                return activity;
            }
            if (step.startsWith("shoot:")) {
                if (picker == null || !PhoneCamera.opens((Intent) picker[1])) {
                    throw new IllegalArgumentException("no camera is open (start.camera, and a screen that asks)");
                }
                answer(Activity.RESULT_OK, PhoneCamera.shoot(target, (Intent) picker[1]));
                return activity;
            }
            if (step.startsWith("tap:")) {
                for (View window : windows) {
                    if (ComposeTexts.tap(window, target)) {
                        return activity;
                    }
                    View shown = showing(window, target);
                    if (shown != null) {
                        press(shown, false);
                        return activity;
                    }
                }
                throw new IllegalArgumentException("nothing shows \"" + target + "\" on "
                        + activity.getClass().getName());
            }
            String text = null;
            long held = -1;
            if (step.startsWith("hold:") && target.contains("=")) {
                held = Long.parseLong(target.substring(target.indexOf('=') + 1));
                target = target.substring(0, target.indexOf('='));
            }
            if (step.startsWith("type:")) {
                text = target.substring(target.indexOf('=') + 1);
                target = target.substring(0, target.indexOf('='));
            }
            String at = "1";
            if (target.contains("@")) {
                at = target.substring(target.indexOf('@') + 1);
                target = target.substring(0, target.indexOf('@'));
            }
            int nth = step.startsWith("touch:") ? 1 : Integer.parseInt(at);
            int id = activity.getResources().getIdentifier(target, "id", activity.getPackageName());
            List<View> found = new ArrayList<>();
            Collections.reverse(windows);
            for (View window : windows) {
                collect(window, id, found);
            }
            if (found.size() < nth && text != null) {
                for (View window : windows) {
                    if (ComposeTexts.type(window, target, text)) {
                        return activity;
                    }
                }
            }
            if (found.size() < nth) {
                throw new IllegalArgumentException("no view #" + target + (nth > 1 ? "@" + nth : "") + " on "
                        + activity.getClass().getName());
            }
            View view = found.get(nth - 1);
            if (!view.isShown() || covered(view)) {
                // As on a phone, a view that is hidden (or inside a hidden one) takes no tap, key or typing.
                System.out.println("== #" + target + " isn't shown: nothing done");
                return activity;
            }
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                // Nor one with no size: there is nothing on the screen to put a finger on.
                System.out.println("== #" + target + " has no size (" + view.getWidth() + "x" + view.getHeight()
                        + "): nothing done");
                return activity;
            }
            View field = view instanceof EditText ? view : firstOf(view, EditText.class);
            if (text != null) {
                // As on a phone, a field that can't take focus or is turned off takes no typing.
                TextView typed = (TextView) (field != null ? field : view);
                if (typed.isEnabled() && typed.isFocusable()) {
                    typed.setText(text);
                } else {
                    System.out.println("== #" + target + " can't be typed into (" + (typed.isEnabled() ? "not focusable"
                            : "not enabled") + "): typed nothing");
                }
            } else if (step.startsWith("enter:")) {
                enter((TextView) (field != null ? field : view));
            } else if (step.startsWith("touch:")) {
                String[] fractions = (at + ",0.5").split(",");
                float x = view.getWidth() * Float.parseFloat(fractions[0]);
                float y = view.getHeight() * Float.parseFloat(fractions[1]);
                long now = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
            } else if (held >= 0) {
                PhoneRecorder.hold(view, held);
            } else {
                press(view, step.startsWith("hold:"));
            }
            return activity;
        }

        /**
         * A tap (or a long press) as a touch does it: the nearest view that takes it, from the view up, or, in a row of
         * an AdapterView (ListView, GridView), the AdapterView's item click (item long click) for that row.
         */
        private static void press(View view, boolean hold) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (hold ? v.isLongClickable() : v.isClickable()) {
                    if (hold) {
                        v.performLongClick();
                    } else {
                        v.performClick();
                    }
                    return;
                }
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    long rowId = list.getItemIdAtPosition(position);
                    if (!hold) {
                        list.performItemClick(v, position, rowId);
                    } else if (list.getOnItemLongClickListener() == null
                            || !list.getOnItemLongClickListener().onItemLongClick(list, v, position, rowId)) {
                        list.showContextMenuForChild(v);
                    }
                    return;
                }
            }
        }

        /**
         * The keyboard's action key on a text field, as a keyboard presses it: the field's editor action (its imeOptions'
         * action, or its action id when it names a label), or the Enter key where the field asks for none.
         */
        private static void enter(TextView field) {
            field.requestFocus();
            EditorInfo info = new EditorInfo();
            InputConnection input = field.onCreateInputConnection(info);
            int action = (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0 ? EditorInfo.IME_ACTION_NONE
                    : info.actionLabel != null ? info.actionId : info.imeOptions & EditorInfo.IME_MASK_ACTION;
            if (input != null && action != EditorInfo.IME_ACTION_NONE) {
                input.performEditorAction(action);
            } else {
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            }
        }

        /** The first shown view, from the window down, whose text is the given one. */
        private static View showing(View view, String text) {
            if (!view.isShown() || coveredBySibling(view)) {
                return null;
            }
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = showing(((ViewGroup) view).getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private static View firstOf(View view, Class<? extends View> type) {
            if (type.isInstance(view)) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = firstOf(((ViewGroup) view).getChildAt(i), type);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private static void collect(View view, int id, List<View> found) {
            if (view.getId() == id) {
                found.add(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), id, found);
                }
            }
        }
    }
}
