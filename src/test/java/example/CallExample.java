/*
 * Shows the call API end to end under Robolectric with the simulated call server: alice connects,
 * starts an audio call to bob, switches it to video, hangs up and reads her call records. The
 * server stub makes bob ring, accept and answer the media-type request. Each step waits on its own
 * one-shot latch, which the matching listener callback counts down. The test thread moves on when
 * that event arrives or after ten seconds, whichever comes first. Results are only printed;
 * nothing is asserted.
 */
package example;


import org.robolectric.RuntimeEnvironment;

import cn.rongcloud.calllib.api.RCCallPlusOrder;
import cn.rongcloud.callplus.api.RCCallPlusCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusClient;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusConfig;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusMediaTypeChangeResult;
import cn.rongcloud.callplus.api.RCCallPlusReason;
import cn.rongcloud.callplus.api.RCCallPlusRecordInfo;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.callback.IRCCallPlusEventListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusResultListener;

import io.rong.imlib.CallServerStub;
import io.rong.imlib.RongCoreClient;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: alice calls bob (audio), bob accepts, the call switches to video, alice hangs up and reads her records.
 * Run it with {@code mvn -B test -Dtest=CallExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class CallExample {

    /**
     * One latch per step, each with a count of one: started, connected, switched, ended and
     * records are released by onStartCall, onCallConnected, onReceivedChangeMediaTypeResult,
     * onCallEnded and onGetCallRecordsFromServer.
     */
    private final CountDownLatch started = new CountDownLatch(1);
    private final CountDownLatch connected = new CountDownLatch(1);
    private final CountDownLatch switched = new CountDownLatch(1);
    private final CountDownLatch ended = new CountDownLatch(1);
    private final CountDownLatch records = new CountDownLatch(1);
    /**
     * Set in onStartCall and read by the test thread after started.await. volatile keeps the write
     * visible across the two threads.
     */
    private volatile String callId;

    @Test
    public void aliceCallsBob() throws Exception {
        // The core client is initialised and connected as "alice" before the call client's init,
        // so every call below is made as her.
        RongCoreClient.init(RuntimeEnvironment.getApplication());
        RongCoreClient.getInstance().connect("alice");
        RCCallPlusClient client = RCCallPlusClient.getInstance();
        System.out.println("init: " + client.init(RCCallPlusConfig.Builder.create().build()));
        // Both listeners are registered before startCall, so no event or result of the call can
        // arrive before a listener is set.
        client.setCallPlusEventListener(new IRCCallPlusEventListener() {
            @Override
            public void onReceivedCall(RCCallPlusSession callSession, String extra) {
                System.out.println("received call " + callSession.getCallId());
            }

            @Override
            public void onCallConnected(RCCallPlusSession callSession) {
                System.out.println("connected: " + callSession.getCallId() + " " + callSession.getMediaType());
                connected.countDown();
            }

            @Override
            public void onReceivedChangeMediaTypeResult(String transactionId, String userId, RCCallPlusMediaType mediaType, RCCallPlusMediaTypeChangeResult result) {
                System.out.println("media type change requested by " + userId + ": " + mediaType + " " + result);
                switched.countDown();
            }

            @Override
            public void onCallEnded(RCCallPlusSession session, RCCallPlusReason reason) {
                System.out.println("ended: " + session.getCallId() + " " + reason);
                ended.countDown();
            }
        });
        client.setCallPlusResultListener(new IRCCallPlusResultListener() {
            @Override
            public void onStartCall(RCCallPlusCode code, String id, java.util.List<cn.rongcloud.callplus.api.RCCallPlusUser> busyUserList) {
                System.out.println("start call: " + code + " " + id);
                callId = id;
                started.countDown();
            }

            @Override
            public void onGetCallRecordsFromServer(RCCallPlusCode code, RCCallPlusRecordInfo record, RCCallPlusOrder order) {
                System.out.println("records: " + code);
                // Only the completed records of the answer are printed.
                for (RCCallPlusCallRecord r : record.getCompletedCallRecords()) {
                    System.out.println("  " + r.getCallId() + " " + r.getMediaType() + " " + r.getCallType());
                }
                records.countDown();
            }
        });
        client.startCall(Collections.singletonList("bob"), RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO);
        started.await(10, TimeUnit.SECONDS);
        // Bob's ringing and acceptance need the call id, so they come only after started is
        // released; acceptance leads to onCallConnected.
        CallServerStub.getInstance().ring(callId, "bob");
        CallServerStub.getInstance().accept(callId, "bob");
        connected.await(10, TimeUnit.SECONDS);
        client.requestChangeMediaType(RCCallPlusMediaType.VIDEO);
        // Unlike MediaTypeChangeTest, which waits for onRequestChangeMediaType, this pause gives
        // the asynchronous request time to be pending before bob answers it.
        Thread.sleep(500);
        CallServerStub.getInstance().replyMediaType(callId, "bob", true);
        switched.await(10, TimeUnit.SECONDS);
        client.hangup();
        ended.await(10, TimeUnit.SECONDS);
        // A short pause after onCallEnded, so the record query is made only after the call's end
        // has been handled.
        Thread.sleep(500);
        // Asks the server for alice's records in descending order; the answer arrives in
        // onGetCallRecordsFromServer.
        client.getCallRecordsFromServer(0, 10, RCCallPlusOrder.DESCENDING);
        records.await(10, TimeUnit.SECONDS);
    }
}
