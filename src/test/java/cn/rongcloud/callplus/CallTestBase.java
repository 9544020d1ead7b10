package cn.rongcloud.callplus;

import static org.junit.Assert.assertEquals;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.callplus.api.RCCallPlusClient;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusConfig;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusResultCode;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.callback.IRCCallPlusEventListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusResultListener;

import io.rong.imlib.CallServerStub;
import io.rong.imlib.RongCoreClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's part: alice is logged in to the IM stand-in, the facade is initialised and its listeners record. */
@RunWith(RobolectricTestRunner.class)
public abstract class CallTestBase {

    protected static final String ME = "alice";
    /**
     * One server for all tests; setup resets it so no call carries over.
     */
    protected final CallServerStub server = CallServerStub.getInstance();
    protected final Events events = new Events();
    protected RCCallPlusClient client;

    @Before
    public void initCallPlus() {
        // Init and reset come before connect, so alice logs in to a server with no calls from
        // earlier tests.
        RongCoreClient.init(RuntimeEnvironment.getApplication());
        server.reset();
        RongCoreClient.getInstance().connect(ME);
        client = RCCallPlusClient.getInstance();
        initFacade();
    }

    /** Inits the facade with the recording listeners. */
    protected void initFacade() {
        assertEquals(RCCallPlusResultCode.SUCCESS, client.init(RCCallPlusConfig.Builder.create().build()));
        // The listeners are set through the facade's worker; awaitWorker makes sure they are in
        // place before the test's first request.
        client.setCallPlusEventListener(events.of(IRCCallPlusEventListener.class));
        client.setCallPlusResultListener(events.of(IRCCallPlusResultListener.class));
        awaitWorker();
    }

    /** Waits until the facade's worker thread has run what was handed to it so far, such as listeners to set. */
    protected static void awaitWorker() {
        // A task posted to the same handler runs after everything posted before it, so the latch
        // opening means that earlier work is done.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        cn.rongcloud.callplus.impl.CallPlusClientImpl.getInstance().getHandler().post(done::countDown);
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void unInitCallPlus() {
        // A call ends for the app before the engine drops its session: let the next test start idle.
        waitUntil(() -> client.getCurrentCallSession() == null);
        // Only after the session has dropped, so unInit never meets a call still ending.
        client.unInit();
    }

    /** Waits up to 10 s until the condition holds. */
    protected static void waitUntil(java.util.function.BooleanSupplier condition) {
        // Polls every 20 ms and fails with an AssertionError once 10 s have passed.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sends the request and returns what its callback got: the data, true for a plain success, or the error. */
    protected static Object result(Consumer<CompletableFuture<Object>> request) {
        // The callbacks below complete the future with the data, true, or the error code, so a
        // failed request comes back as a value to assert on; a timeout becomes an AssertionError.
        CompletableFuture<Object> future = new CompletableFuture<>();
        request.accept(future);
        try {
            return future.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static IRCCallResultCallback ok(CompletableFuture<Object> future) {
        return new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                // true marks a success with no data, distinct from any error code.
                future.complete(true);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                future.complete(errorCode);
            }
        };
    }

    protected static <T> IRCCallResultDataCallback<T> data(CompletableFuture<Object> future) {
        return new IRCCallResultDataCallback<T>() {
            @Override
            public void onSuccess(T data) {
                future.complete(data);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                future.complete(errorCode);
            }
        };
    }

    /** Hangs up the current call and waits until it has ended. */
    protected void hangup() {
        client.hangup();
        // Waits for the ending only; the session may still be current, which @After waits out.
        events.await("onCallEnded");
    }

    /** Starts a call to the users and returns the server's call id. */
    protected String startCall(RCCallPlusType type, RCCallPlusMediaType mediaType, String... userIds) {
        client.startCall(Arrays.asList(userIds), type, mediaType);
        // started[1] is the call id; anything but SUCCESS fails the test here.
        Object[] started = events.await("onStartCall");
        assertEquals(RCCallPlusCode.SUCCESS, started[0]);
        return (String) started[1];
    }

    /** A one-to-one call from alice that the user has accepted. */
    protected String connectedCall(RCCallPlusMediaType mediaType, String userId) {
        String callId = startCall(RCCallPlusType.PRIVATE, mediaType, userId);
        // Ring before accept, the order a callee goes through.
        server.ring(callId, userId);
        server.accept(callId, userId);
        events.await("onCallConnected");
        return callId;
    }

    /** A call alice starts and cancels; returns its id once its record is on the server. */
    protected String endedCall() {
        String callId = startCall(RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO, "bob");
        client.hangup();
        // Both events are taken here, since await returns the oldest untaken one by name and a
        // leftover would answer a later await for this call.
        events.await("onReceivedCallRecord");
        events.await("onCallEnded");
        return callId;
    }

    /** A call from the user to alice, received by the facade. */
    protected RCCallPlusSession incomingCall(String fromUserId, RCCallPlusType type, RCCallPlusMediaType mediaType) {
        // Type and media type go to the server as their int values.
        server.startCall(fromUserId, Collections.singletonList(ME), type.getValue(), mediaType.getValue());
        return (RCCallPlusSession) events.await("onReceivedCall")[0];
    }

    /** The call ends with the reason, and its record arrives with the local user's final state. */
    protected void assertEnded(String callId, cn.rongcloud.callplus.api.RCCallPlusReason reason,
                               cn.rongcloud.callplus.api.RCCallPlusUserSessionStatus recordStatus) {
        // Takes the oldest untaken onCallEnded, so every earlier ending must already have been
        // taken.
        Object[] ended = events.await("onCallEnded");
        assertEquals(callId, ((RCCallPlusSession) ended[0]).getCallId());
        assertEquals(reason, ended[1]);
        cn.rongcloud.callplus.api.RCCallPlusCallRecord record =
                (cn.rongcloud.callplus.api.RCCallPlusCallRecord) events.await("onReceivedCallRecord")[0];
        assertEquals(callId, record.getCallId());
        assertEquals(recordStatus, record.getUserSessionStatus());
    }
}
