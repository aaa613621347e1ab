package start;

import android.os.Looper;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import cn.weldalor.im.chat.Chat;
import cn.weldalor.im.chat.ChatManager;

import com.alibaba.android.arouter.thread.DefaultPoolExecutor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.obvalia.baselogic.popup.popuplist.PopupManager;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.network.util.ThreadPool;
import com.obvalia.utils.datastore.DataStoreExtKt;
import com.obvalia.utils.datastore.DataStoreOwner;
import com.obvalia.utils.path.PublicDirManager;
import com.obvalia.utils.path.StorageManager;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import kotlin.Lazy;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Test support: what an earlier test left running is ended before the next one starts, as the tests of one JVM share
 * the app's static pools.
 * - The app's network pool (list queries and other requests) and ARouter's (navigations past its interceptors): queued
 *   tasks are dropped and running ones waited for (a few seconds at most); what they posted to the main looper is
 *   dropped with the rest of the queue. Otherwise a reply came into the next test and showed its toast there, or a
 *   start ran between tests, with no activity thread, and failed the next test.
 * - A request so dropped ends as on a phone, where its reply comes however long it takes: its listener gets the reply
 *   if it came, else a network failure, so what the app keeps in flight for it clears (a poster position
 *   PosterManager held as queried, the chat message being sent) and a later test's request goes out.
 * - The app's key-value store (one DataStore the app opens once in the JVM) is emptied, as Robolectric gives each test
 *   new SharedPreferences: an earlier test's login left its number saved, and a later login screen showed it filled in.
 * - The app's chat list (ChatManager, one in the JVM) forgets the list listeners of earlier tests' screens, which a phone
 *   would have destroyed (each unregisters its own): a chat reload that ended late laid out an earlier test's message
 *   list, which restarted its pictures' requests on a Glide torn down before. No message of an earlier test's chat is
 *   still in flight either (the app sends one at a time across chats), which held a later test's send.
 * - The popup queue (PopupManager) is cleared, as its home screen's end clears it on a phone: an earlier test's main
 *   screen left it waiting on a popup of its own, and a later test's popup never showed.
 * - The app's storage folders (PublicDirManager's, StorageManager's), which the app finds once, inside the storage of the
 *   test that first asked, are found again, and so are the file provider's roots (FileProvider keeps them for the JVM):
 *   a later test's camera photo went to an earlier test's folder, or stood outside the roots kept for an earlier one.
 * - Glide's requests are ended and Glide torn down, so each test gets its own with fresh pools. A view of an earlier
 *   test's screen, laid out again in a later test (by a reply that came late), restarted the request it held on that
 *   Glide's engine, whose pools a teardown had terminated; Glide's one connectivity receiver also kept the earlier
 *   tests' request managers.
 */
public class LeftoverWork implements TestEnvironmentLifecyclePlugin {

    /** Drops the pool's queued tasks and waits, until the given time at most, for its running ones to end. */
    private static void settle(ThreadPoolExecutor pool, long end) {
        pool.getQueue().clear();
        while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Ends the app's requests that were dropped, as {@link HttpTask}'s own reply on the main thread does; true if any. */
    private static boolean endDropped() throws ReflectiveOperationException {
        Field tasks = HttpTask.class.getDeclaredField("activeTasks");
        Field pool = HttpTask.class.getDeclaredField("threadPool");
        Field future = ThreadPool.class.getDeclaredField("task");
        Method reply = ThreadPool.class.getDeclaredMethod("onMainThread");
        Method failure = HttpEngine.Result.class.getDeclaredMethod("failure", String.class, int.class, String.class);
        for (AccessibleObject each : new AccessibleObject[]{tasks, pool, future, reply, failure}) {
            each.setAccessible(true);
        }
        List<HttpTask> dropped = new ArrayList<>();
        // The app's weak set, which threads change unsynchronized: its size may be off, so it is walked, not copied.
        for (int tries = 0; tries < 10; tries++) {
            try {
                dropped.clear();
                for (Object task : ((Map<?, ?>) tasks.get(null)).keySet()) {
                    if (task != null && pool.get(task) != null) {
                        dropped.add((HttpTask) task);
                    }
                }
                break;
            } catch (ConcurrentModificationException changed) {
                // A task made on another thread meanwhile: walked again.
            }
        }
        for (HttpTask task : dropped) {
            Object work = pool.get(task);
            if (work == null) {
                continue; // its reply came meanwhile
            }
            Future<?> running = (Future<?>) future.get(work);
            if (running == null || !running.isDone()) {
                // Dropped before it ran, or still running: the reply of an earlier execution is not this one's.
                task.result = (HttpEngine.Result) failure.invoke(null, null, HttpEngine.ERROR_NETWORK, "dropped");
            }
            try {
                reply.invoke(work);
            } catch (InvocationTargetException earlierScreen) {
                // The listener of an earlier test's screen: what it failed on is no part of the next test.
            }
        }
        return !dropped.isEmpty();
    }

    @Override
    public void onSetupApplicationState() {
        long end = System.currentTimeMillis() + 5_000;
        boolean ended = false;
        try {
            // A listener may send again (a queued chat message): three rounds at most.
            for (int round = 0; round < 3; round++) {
                settle((ThreadPoolExecutor) ThreadPool.getExecutor(), end);
                settle(DefaultPoolExecutor.getInstance(), end);
                if (!endDropped()) {
                    break;
                }
                ended = true;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (ended) {
            // A dialog those listeners showed is no later test's latest one.
            ShadowDialog.reset();
            ShadowAlertDialog.reset();
        }
        if (Looper.getMainLooper() != null) {
            ShadowPausedLooper.resetLoopers();
            // A dropped request's listener may have had Compose schedule a dispatch that the reset dropped.
            new ComposeFrameReset().onSetupApplicationState();
        }
        try {
            Field listeners = BaseList.class.getDeclaredField("listUpdateListeners");
            listeners.setAccessible(true);
            Set<?> heard = (Set<?>) listeners.get(ChatManager.instance());
            synchronized (heard) {
                heard.clear();
            }
            // One message at a time is sent across the app's chats: one an earlier test's chat left in flight is not.
            Field sending = Chat.class.getDeclaredField("sSendingMessage");
            sending.setAccessible(true);
            sending.set(null, null);
            Field waiting = Chat.class.getDeclaredField("sWaitingSendMessages");
            waiting.setAccessible(true);
            ((List<?>) waiting.get(null)).clear();
            // The popup queue's home screen, which a phone would have destroyed: its end clears the queue.
            PopupManager.Companion.instance().clear();
            Field owner = Class.forName("com.obvalia.utils.SPUtilKt").getDeclaredField("commitOwner$delegate");
            owner.setAccessible(true);
            Lazy<?> store = (Lazy<?>) owner.get(null);
            if (store.isInitialized()) {
                DataStore<Preferences> data = ((DataStoreOwner) store.getValue()).getDataStore();
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> DataStoreExtKt.clear(data, done));
            }
            for (Field folder : new Field[]{PublicDirManager.class.getDeclaredField("mConfigAblePublicDir"),
                    StorageManager.class.getDeclaredField("mStorageDir")}) {
                folder.setAccessible(true);
                folder.set(null, null);
            }
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            synchronized (roots.get(null)) {
                ((Map<?, ?>) roots.get(null)).clear();
            }
            Field glide = Glide.class.getDeclaredField("glide");
            glide.setAccessible(true);
            Glide earlier = (Glide) glide.get(null);
            if (earlier != null) {
                // Its requests end, and leave the views they were loading into: a view of an earlier screen laid out
                // again restarts the request it holds, on this Glide's engine.
                Field managers = Glide.class.getDeclaredField("managers");
                managers.setAccessible(true);
                List<?> each;
                synchronized (managers.get(earlier)) {
                    each = new ArrayList<>((List<?>) managers.get(earlier));
                }
                for (Object manager : each) {
                    ((RequestManager) manager).onDestroy();
                }
                try {
                    Glide.tearDown();
                } catch (RuntimeException stuck) {
                    // A pool that would not stop in time: this Glide is not used again.
                    glide.set(null, null);
                }
            }
            Method reset = Class.forName("com.bumptech.glide.manager.SingletonConnectivityReceiver")
                    .getDeclaredMethod("reset");
            reset.setAccessible(true);
            reset.invoke(null);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
