/*
 * Tests that engine events reach the app's listeners through the facade. These include remote user
 * states, first frames and server timestamps, remote mute changes, the current session's contents,
 * the result listener wrapper, and the status report and frame listeners. Remote peers are steered
 * through the static `RTCRemotePeers` controls, which the engine reads globally, so a test that
 * changes them resets them in a `finally` block. Server timestamps are checked against the local
 * clock with a 60 000 ms tolerance, not for exact values.
 */
package cn.rongcloud.callplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusPacketLossStats;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusSessionStatus;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUserSessionStatus;
import cn.rongcloud.callplus.api.callback.IRCCallPlusResultListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusStatusReportListener;
import cn.rongcloud.callplus.impl.CallPlusResultListenerImpl;
import cn.rongcloud.callplus.impl.CallPlusUserImpl;

import cn.rongcloud.rtc.engine.RTCRemotePeers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** Jobs 7 (call events), 13 (the current call session) and 14 (status reports, frame listeners). */
public class EventsTest extends CallTestBase {

    @Test
    public void remoteUserStatesReachTheApp() {
        String callId = startCall(RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO, "bob");
        // Only the first three arguments (call id, user, status) are compared, so any further
        // arguments of this callback do not affect the check.
        assertEquals(Arrays.asList(callId, "bob", RCCallPlusUserSessionStatus.INVITED),
                Arrays.asList(events.await("onRemoteUserStateChanged")).subList(0, 3));
        // Each await takes the next state event not yet taken, so the ring and accept must produce
        // `RINGING` and then `ON_CALL`, in that order.
        server.ring(callId, "bob");
        assertEquals(RCCallPlusUserSessionStatus.RINGING, events.await("onRemoteUserStateChanged")[2]);
        server.accept(callId, "bob");
        events.await("onCallConnected");
        assertEquals(RCCallPlusUserSessionStatus.ON_CALL, events.await("onRemoteUserStateChanged")[2]);
        hangup();
    }

    @Test
    public void mediaEventsReachTheApp() {
        // The camera is started before the call so that a local video frame is produced, whose
        // first argument must be positive.
        client.startCamera();
        String callId = connectedCall(RCCallPlusMediaType.VIDEO, "bob");
        assertEquals("bob", events.await("onFirstRemoteAudioFrame")[0]);
        Object[] video = events.await("onFirstRemoteVideoFrame");
        assertEquals("bob", video[0]);
        assertEquals(640, video[1]);
        assertTrue((int) events.await("onFirstLocalVideoFrame")[0] > 0);
        long start = (long) events.await("onCallStartTimeFromServer")[0];
        // This uses the three-argument `assertEquals` with a delta, so a server start time within
        // 60 000 ms of now passes. The first-frame time must then lie within the same span of it.
        assertEquals(System.currentTimeMillis(), start, 60_000);
        assertEquals(start, (long) events.await("onCallFirstFrameTimeFromServer")[0], 60_000);
        // Muting bob on the remote side yields `onRemoteMicrophoneStateChanged` with exactly three
        // arguments, (callId, "bob", true); the camera mute below follows the same pattern.
        RTCRemotePeers.setAudioMuted(callId, "bob", true);
        assertEquals(Arrays.asList(callId, "bob", true),
                Arrays.asList(events.await("onRemoteMicrophoneStateChanged")));
        RTCRemotePeers.setVideoMuted(callId, "bob", true);
        assertEquals(Arrays.asList(callId, "bob", true),
                Arrays.asList(events.await("onRemoteCameraStateChanged")));
        client.stopCamera();
        hangup();
    }

    @Test
    public void currentSessionDuringAndAfterTheCall() {
        String callId = connectedCall(RCCallPlusMediaType.VIDEO, "bob");
        RCCallPlusSession session = client.getCurrentCallSession();
        assertEquals(callId, session.getCallId());
        assertEquals(RCCallPlusType.PRIVATE, session.getCallType());
        assertEquals(RCCallPlusMediaType.VIDEO, session.getMediaType());
        assertEquals(RCCallPlusSessionStatus.ON_CALL, session.getState());
        assertEquals(ME, session.getCallerUserId());
        assertEquals("bob", session.getRemoteUserList().get(0).getUserId());
        assertEquals(RCCallPlusUserSessionStatus.ON_CALL, session.getRemoteUserList().get(0).getUserSessionStatus());
        // A user the server left out has no devices on.
        assertFalse(new CallPlusUserImpl(null).cameraEnable() || new CallPlusUserImpl(null).microphoneEnable());
        hangup();
        // The session is read again once the call has ended, to confirm that it is cleared and not
        // left in an ended state.
        waitUntil(() -> client.getCurrentCallSession() == null);
    }

    @Test
    public void startCallResultWithoutBusyUsersReachesTheApp() {
        CallPlusResultListenerImpl results = new CallPlusResultListenerImpl();
        results.setResultListener(events.of(IRCCallPlusResultListener.class));
        // The wrapper is driven directly with a null third argument, and the app's listener must
        // receive that null unchanged.
        results.onStartCall(RCCallPlusCode.SUCCESS, "1", null);
        assertEquals(Arrays.asList(RCCallPlusCode.SUCCESS, "1", null), Arrays.asList(events.await("onStartCall")));
    }

    @Test
    public void statusReportsAndFramesReachTheListeners() {
        // The listeners are set before the call starts, so the first reports and frames of the
        // call are captured.
        client.setCallPlusStatusReportListener(events.of(IRCCallPlusStatusReportListener.class));
        // The counters are atomic because the frame listeners write them from the engine's
        // callbacks while `waitUntil` reads them on the test thread.
        AtomicInteger videoFrames = new AtomicInteger();
        AtomicInteger audioBytes = new AtomicInteger();
        client.setVideoFrameListener(frame -> {
            videoFrames.incrementAndGet();
            return frame;
        });
        client.setAudioFrameListener(frame -> {
            audioBytes.addAndGet(frame.getBytes().length);
            return frame.getBytes();
        });
        // The configured loss rate of 12 must come back both in the send report and in bob's entry
        // of the receive report.
        RTCRemotePeers.setPacketLostRate(12);
        try {
            client.startCamera();
            connectedCall(RCCallPlusMediaType.VIDEO, "bob");
            Object[] sent = events.await("onSendPacketLoss");
            assertEquals(System.currentTimeMillis(), (long) sent[0], 60_000);
            assertEquals(12, sent[1]);
            HashMap<?, ?> received = (HashMap<?, ?>) events.await("onReceivePacketLoss")[0];
            assertEquals(12, ((RCCallPlusPacketLossStats) received.get("bob")).packetLostRate);
            HashMap<?, ?> levels = (HashMap<?, ?>) events.await("onUserAudioLevelChanged")[0];
            // The audio level map is keyed by user id and needs a positive level for both alice
            // and bob.
            assertTrue((int) levels.get(ME) > 0 && (int) levels.get("bob") > 0);
            waitUntil(() -> videoFrames.get() > 0 && audioBytes.get() > 0);
        } finally {
            // The global loss rate and the listeners are reset even when an assertion fails, so
            // later tests do not inherit them. Waiting for the end of the call happens after the
            // `finally` block.
            RTCRemotePeers.setPacketLostRate(0);
            client.setCallPlusStatusReportListener(null);
            client.setVideoFrameListener(null);
            client.setAudioFrameListener(null);
            client.stopCamera();
            client.hangup();
        }
        events.await("onCallEnded");
    }
}
