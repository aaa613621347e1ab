/*
 * Checks when HttpTaskRetryStrategy sends a task again. Scripted replaces the network send with a
 * queue of reply codes and counts each send. run wires a strategy with the given path suffix to
 * the task and executes it, then idles the main looper in 10 ms steps until the finished callback
 * fires. Code -11 on an ordinary path gets one resend, and a second -11 is passed on as a failure.
 * A token path or another code is not resent.
 */
package com.obvalia.talk.baseservice.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskRetryStrategyTest {

    /** A task whose replies are given in turn, so each send is counted. */
    private static final class Scripted extends HttpTask {
        /**
         * One reply is taken per send, in order; success is set only for code 0, so -11 and -3
         * count as failures.
         */
        final ArrayDeque<HttpEngine.Result> replies = new ArrayDeque<>();
        int sends;

        Scripted(int... codes) {
            super("https://stand-in/klian/x", null, null);
            for (int code : codes) {
                HttpEngine.Result r = new HttpEngine.Result();
                r.code = code;
                r.success = code == 0;
                replies.add(r);
            }
        }

        @Override
        protected void performRequest() {
            sends++;
            // poll takes the next scripted reply, so the number of sends decides which code the
            // strategy sees.
            result = replies.poll();
        }
    }

    private static List<HttpTask> run(String suffix, Scripted task) throws InterruptedException {
        List<HttpTask> finished = new ArrayList<>();
        HttpTaskRetryStrategy strategy = new HttpTaskRetryStrategy(null, suffix, finished::add);
        strategy.setHttpTask(task);
        task.executeWith(strategy);
        // Up to 300 rounds of 10 ms bound the wait at roughly three seconds of sleep.
        for (int i = 0; i < 300 && finished.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return finished;
    }

    @Test
    public void aLapsedLoginIsSentOnceMore() throws Exception {
        Scripted task = new Scripted(-11, 0);
        List<HttpTask> finished = run("/ugc/curriculum/get", task);
        assertEquals(2, task.sends);
        assertEquals(1, finished.size());
        assertTrue(finished.get(0).result.success);
    }

    @Test
    public void onlyOnceThenTheFailureIsTold() throws Exception {
        // The trailing 0 would turn into a success if a second resend happened. Two sends and a
        // failed result therefore pin the limit at one resend.
        Scripted task = new Scripted(-11, -11, 0);
        List<HttpTask> finished = run("/ugc/curriculum/get", task);
        assertEquals(2, task.sends);
        assertFalse(finished.get(0).result.success);
    }

    @Test
    public void tokenCallsAndOtherErrorsAreNotRetried() throws Exception {
        // "/account/uptoken" gets -11 and is sent only once, so the token call itself is kept out
        // of the retry.
        Scripted token = new Scripted(-11, 0);
        run("/account/uptoken", token);
        assertEquals(1, token.sends);

        Scripted other = new Scripted(-3, 0);
        run("/ugc/curriculum/get", other);
        assertEquals(1, other.sends);
    }
}
