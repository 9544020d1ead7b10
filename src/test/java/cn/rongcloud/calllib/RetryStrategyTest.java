/*
 * Checks FixedNumberStrategy and TimeIntervalStrategy as RetryClient runs them on a single named
 * thread in the order they were queued. Each test queues strategies built around work(succeedAt),
 * which records the time of every attempt, and then waits on one of two things: the listener's
 * outcome future, or drain, which queues a one-shot work and waits until it has run. After each
 * test, release cancels whatever is still queued on the thread.
 */
package cn.rongcloud.calllib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.calllib.retry.api.FixedNumberStrategy;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 5: the retry strategies, run by RetryClient on its own thread. */
@RunWith(RobolectricTestRunner.class)
public class RetryStrategyTest {

    /**
     * The thread that every strategy in this class is queued on; release cancels work by the same
     * name.
     */
    private static final String THREAD = "RetryStrategyTest";
    /**
     * Attempt times in milliseconds, shared by all works in a test, so attempt numbers count
     * across strategies.
     */
    private final List<Long> attempts = new CopyOnWriteArrayList<>();
    private final CompletableFuture<Object> outcome = new CompletableFuture<>();

    /** A work that asks for a retry until its attempt number reaches succeedAt, and returns the attempt number. */
    private RetryWork work(int succeedAt) {
        return new RetryWork("call", "test") {
            @Override
            protected RetryResults onCall() {
                attempts.add(System.currentTimeMillis());
                RetryResults results = new RetryResults();
                results.setObject(attempts.size());
                // A retry is requested while fewer than succeedAt attempts have been made overall;
                // for example, work(5) queued after three failed attempts succeeds on its own
                // second attempt.
                results.setNeedRetry(attempts.size() < succeedAt);
                return results;
            }
        };
    }

    private final IRetryListener listener = new IRetryListener() {
        @Override
        public void onComplete(Object object) {
            outcome.complete(object);
        }

        @Override
        public void onInterrupt() {
            outcome.complete("interrupted");
        }
    };

    private Object outcome() throws Exception {
        return outcome.get(10, TimeUnit.SECONDS);
    }

    @After
    public void release() {
        RetryClient.getInstance().cancelWorkByThreadName(THREAD);
    }

    private static void enqueue(cn.rongcloud.calllib.retry.api.AbstractStrategy strategy) {
        // Each enqueue has to be accepted, otherwise the test fails at once.
        assertTrue(RetryClient.getInstance().enqueueOnNewThread(strategy, THREAD, false));
    }

    /** Waits until everything queued before has run: the thread runs one strategy at a time. */
    private static void drain() throws Exception {
        CompletableFuture<Void> drained = new CompletableFuture<>();
        enqueue(FixedNumberStrategy.Builder.create(new RetryWork("call", "drain") {
            @Override
            protected RetryResults onCall() {
                drained.complete(null);
                return new RetryResults();
            }
        }).setCount(1).build());
        drained.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void fixedNumberRunsUntilSuccessOrCount() throws Exception {
        List<String> counts = new CopyOnWriteArrayList<>();
        enqueue(FixedNumberStrategy.Builder.create(work(100)).setCount(3)
                .setRetryCallBack((current, total, tag) -> counts.add(current + "/" + total)).build());
        // The next one succeeds on the 5th attempt overall, its 2nd of 9.
        enqueue(FixedNumberStrategy.Builder.create(work(5)).setCount(9).build());
        drain();
        assertEquals(5, attempts.size());
        // The first strategy's three attempts give three callbacks numbered 1 to 3, each with a
        // total of 4, one more than the count.
        assertEquals(Arrays.asList("1/4", "2/4", "3/4"), counts);
    }

    @Test
    public void aWorkWithNoResultLeavesTheQueueRunning() throws Exception {
        enqueue(FixedNumberStrategy.Builder.create(new RetryWork("call", "no result") {
            @Override
            protected RetryResults onCall() {
                // Returning null from onCall must not stop the thread: the drain that follows
                // still has to complete.
                return null;
            }
        }).setCount(1).build());
        drain();
    }

    @Test
    public void timeIntervalWaitsAndCompletesWithTheLastResult() throws Exception {
        // One attempt per element, each made after that many seconds; the 1 makes the gap between
        // the first and second attempts at least 900 ms, leaving slack for the clock.
        enqueue(TimeIntervalStrategy.Builder.create(work(100)).setTimeInterval(new int[]{0, 1, 0})
                .setRetryListener(listener).build());
        // The listener gets the last attempt's object, 3, even though that attempt still asked for
        // a retry.
        assertEquals(3, outcome());
        assertTrue(attempts.get(1) - attempts.get(0) >= 900);
    }

    @Test
    public void timeIntervalStopsOnInterruptOrSuccess() throws Exception {
        enqueue(TimeIntervalStrategy.Builder.create(work(100)).setTimeInterval(new int[]{0, 0})
                .setRetryListener(listener).setInterrupted(true).build());
        assertEquals("interrupted", outcome());
        enqueue(TimeIntervalStrategy.Builder.create(work(1)).setTimeInterval(new int[]{0, 0, 0}).build());
        drain();
        // The interrupted strategy made no attempt, so the single attempt counted here is the one
        // that succeeds, and it also cuts the three-element schedule short.
        assertEquals(1, attempts.size());
    }
}
