/*
 * Checks the call state machine's endings and refusals against the test server: timeouts with and
 * without ringing, an accept on another device, requests made in the wrong state, a cancel while
 * inviting and a second incoming call during a connected one. The timeout is shortened by writing
 * the static CallBaseState.sCallTimeoutMillis, which every call reads, and restoreTimeout puts
 * back TimerUtils.TIMEOUT_MILLIS after each test so that other tests keep the normal value.
 */
package cn.rongcloud.calllib.states;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCSignalRefer;
import cn.rongcloud.calllib.api.callback.IRCReceivedCallListener;
import cn.rongcloud.calllib.utils.TimerUtils;
import cn.rongcloud.callplus.CallTestBase;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusReason;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUserSessionStatus;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

/** Issue 6: the state rules behind the endings, illegal requests, hangup reasons and a second incoming call. */
public class CallStateRulesTest extends CallTestBase {

    /**
     * Filled only by the received-call listener of the last test; result() takes one value from it
     * or fails after 10 seconds.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @After
    public void restoreTimeout() {
        CallBaseState.sCallTimeoutMillis = TimerUtils.TIMEOUT_MILLIS;
    }

    private Object result() throws Exception {
        Object value = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no result in 10 s", value);
        return value;
    }

    @Test
    public void noAnswerTimesOut() {
        // A 300 ms timeout for all three calls below; none of them ends until the clock is moved
        // forward by that much.
        CallBaseState.sCallTimeoutMillis = 300;
        String unrung = startCall(RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO, "bob");
        ShadowSystemClock.advanceBy(Duration.ofMillis(300)); // the timer runs on Robolectric's clock
        // An outgoing call that never rang times out as MISSED.
        assertEnded(unrung, RCCallPlusReason.MISSED, RCCallPlusUserSessionStatus.MISSED);
        String rung = startCall(RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO, "bob");
        server.ring(rung, "bob");
        // Waits until the client sees bob ringing, so the timeout that follows ends a ringing
        // call, which gives NO_ANSWER instead of MISSED.
        waitUntil(() -> client.getCurrentCallSession().getRemoteUserList().get(0).getUserSessionStatus()
                == RCCallPlusUserSessionStatus.RINGING);
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        assertEnded(rung, RCCallPlusReason.NO_ANSWER, RCCallPlusUserSessionStatus.NO_ANSWER);
        assertEquals(1002, server.getUserState(rung, "bob"));
        RCCallPlusSession incoming = incomingCall("bob", RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO);
        waitUntil(() -> server.getUserState(incoming.getCallId(), ME) == 102); // rung after its timer started
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        // An incoming call left unanswered also ends as NO_ANSWER, and the server's state for this
        // user differs from the one it kept for bob in the outgoing case.
        assertEnded(incoming.getCallId(), RCCallPlusReason.NO_ANSWER, RCCallPlusUserSessionStatus.NO_ANSWER);
        assertEquals(1001, server.getUserState(incoming.getCallId(), ME));
    }

    @Test
    public void acceptedOnOtherDeviceEndsHereOnly() {
        RCCallPlusSession incoming = incomingCall("bob", RCCallPlusType.PRIVATE, RCCallPlusMediaType.VIDEO);
        // The accept on another of this user's devices ends the call here with
        // ACCEPT_BY_OTHER_CLIENT, while the server's state for the user stays at 300.
        server.acceptOnOtherDevice(incoming.getCallId());
        Object[] ended = events.await("onCallEnded");
        assertEquals(RCCallPlusReason.ACCEPT_BY_OTHER_CLIENT, ended[1]);
        waitUntil(() -> client.getCurrentCallSession() == null);
        assertEquals(300, server.getUserState(incoming.getCallId(), ME));
        // Ends the call on the server from bob's side, so it does not outlive the test.
        server.hangup(incoming.getCallId(), "bob");
    }

    @Test
    public void requestsIllegalInTheStateFail() throws Exception {
        RCCallPlusSession incoming = incomingCall("bob", RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO);
        // Changing the media type while the incoming call is still ringing is refused with
        // CALL_ILLEGAL_STATE.
        assertEquals(CallErrorCode.CALL_ILLEGAL_STATE, result(f -> RCRTCCallClient.getInstance().requestChangeMediaType(
                Collections.singletonList("bob"), RCRTCMediaType.VIDEO, data(f))));
        client.accept(incoming.getCallId());
        events.await("onCallConnected");
        // Joining a call that is already connected is refused in the same way.
        assertEquals(CallErrorCode.CALL_ILLEGAL_STATE, result(f -> RCRTCCallClient.getInstance().joinCall(incoming.getCallId(), null, ok(f))));
        hangup();
    }

    @Test
    public void cancellingWhileInvitingGivesCanceled() {
        String callId = startCall(RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO, "bob");
        server.ring(callId, "bob");
        // Hanging up after bob rings but before he answers ends the call as CANCELED; the server
        // then holds 1003 for the caller and 1002 for bob.
        client.hangup();
        assertEnded(callId, RCCallPlusReason.CANCELED, RCCallPlusUserSessionStatus.CANCELED);
        assertEquals(1003, server.getUserState(callId, ME));
        assertEquals(1002, server.getUserState(callId, "bob"));
    }

    @Test
    public void secondIncomingCallIsBlockedWhileInACall() throws Exception {
        String callId = connectedCall(RCCallPlusMediaType.AUDIO, "bob");
        // Only onReceivedCall and onInterceptSignal feed results; the second call has to come
        // through onInterceptSignal as a content map holding its call id and the reason
        // CALL_ILLEGAL_STATE.
        RCRTCCallClient.getInstance().setReceivedCallListener(new IRCReceivedCallListener() {
            @Override
            public void onReceivedCall(RCRTCRongCallSession callSession, String extra) {
                results.add(callSession);
            }

            @Override
            public void onInterceptSignal(RCSignalRefer refer, Map<String, Object> content) {
                results.add(content);
            }

            @Override
            public void onReceivedCallRecords(RCRecord record) {
            }

            @Override
            public void onReceivedOtherClientCallChange(String callId, RCCallSessionStatus callStatus, RCCallUser user) {
            }

            @Override
            public void onDirectReceivedSignal(RCSignalRefer refer, Map<String, Object> content) {
            }

            @Override
            public void onUpdateCallSession(RCRTCRongCallSession callSession) {
            }
        });
        String second = server.startCall("carol", Collections.singletonList(ME), 0, 0);
        Map<?, ?> intercepted = (Map<?, ?>) result();
        assertEquals(second, intercepted.get("callId"));
        assertEquals(CallErrorCode.CALL_ILLEGAL_STATE, intercepted.get("reason"));
        // The connected call is still the current one after the second call is turned away.
        assertEquals(callId, client.getCurrentCallSession().getCallId());
        hangup();
    }
}
