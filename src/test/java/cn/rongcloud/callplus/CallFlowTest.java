/*
 * Tests drive the call facade (`client`) through outgoing, incoming, joined and invited calls,
 * while `server` plays the remote users. Each test checks two things: the listener callbacks that
 * `Events` recorded, and the per-user state codes the server keeps. Facade methods report through
 * listeners rather than return values, so every request is followed by `events.await` for its
 * named callback. A test that leaves a call running ends it with `hangup()`, so the base teardown,
 * which waits for no current session, finds the facade idle.
 */
package cn.rongcloud.callplus;

import static org.junit.Assert.assertEquals;

import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusPushConfig;
import cn.rongcloud.callplus.api.RCCallPlusReason;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusType;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 2–5: start, receive (accept/decline), join and invite, through the facade. */
public class CallFlowTest extends CallTestBase {

    @Test
    public void startSingleAudioCallThenAnotherFails() {
        String callId = startCall(RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO, "bob");
        assertEquals(101, server.getUserState(callId, "bob"));
        assertEquals(callId, client.getCurrentCallSession().getCallId());
        // This second `startCall` is made while the first call is still current, so `onStartCall`
        // reports `CALL_ILLEGAL_STATE`, and carol's server state stays -1.
        client.startCall(Collections.singletonList("carol"), RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO);
        assertEquals(RCCallPlusCode.CALL_ILLEGAL_STATE, events.await("onStartCall")[0]);
        assertEquals(-1, server.getUserState(callId, "carol"));
        hangup();
    }

    @Test
    public void startVideoCallWithPushConfigAndExtra() throws Exception {
        // The five-argument overload also carries a push configuration and an extra string for the
        // callee.
        client.startCall(Collections.singletonList("bob"), RCCallPlusType.PRIVATE, RCCallPlusMediaType.VIDEO,
                RCCallPlusPushConfig.Builder.create().setPushTitle("title").setPushContent("alice calls").build(), "hi bob");
        Object[] started = events.await("onStartCall");
        assertEquals(RCCallPlusCode.SUCCESS, started[0]);
        String callId = (String) started[1];
        assertEquals(RCCallPlusMediaType.VIDEO, client.getCurrentCallSession().getMediaType());
        // This reads the session back from the lower call client. `result` blocks until `data(f)`
        // completes the future, which can take up to 10 s. The app's extra string ends up inside a
        // JSON object under the key "extra".
        RCRTCRongCallSession session = (RCRTCRongCallSession) result(f -> RCRTCCallClient.getInstance().getCallSession(callId, data(f)));
        assertEquals("hi bob", new JSONObject(session.getExtra()).getString("extra"));
        hangup();
    }

    @Test
    public void startGroupCall() {
        String callId = startCall(RCCallPlusType.MULTI, RCCallPlusMediaType.AUDIO, "bob", "carol");
        RCCallPlusSession session = client.getCurrentCallSession();
        assertEquals(RCCallPlusType.MULTI, session.getCallType());
        assertEquals(101, server.getUserState(callId, "carol"));
        // Only bob accepts here; carol stays at her invited state, yet `onCallConnected` still
        // arrives for the group call.
        server.accept(callId, "bob");
        events.await("onCallConnected");
        hangup();
    }

    @Test
    public void incomingCallAccepted() {
        RCCallPlusSession session = incomingCall("bob", RCCallPlusType.PRIVATE, RCCallPlusMediaType.VIDEO);
        assertEquals("bob", session.getCallerUserId());
        // The facade updates alice's server state asynchronously after `onReceivedCall`, so the
        // test polls until it reads 102 before sending the accept.
        waitUntil(() -> server.getUserState(session.getCallId(), ME) == 102);
        client.accept(session.getCallId());
        assertEquals(RCCallPlusCode.SUCCESS, events.await("onAccept")[0]);
        assertEquals(session.getCallId(), ((RCCallPlusSession) events.await("onCallConnected")[0]).getCallId());
        assertEquals(300, server.getUserState(session.getCallId(), ME));
        hangup();
    }

    @Test
    public void incomingCallDeclined() {
        RCCallPlusSession session = incomingCall("bob", RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO);
        // Hanging up an incoming call that was never accepted counts as declining it, so the
        // reason is `DECLINED` rather than `ENDED`.
        client.hangup(session.getCallId());
        assertEquals(RCCallPlusReason.DECLINED, events.await("onCallEnded")[1]);
        assertEquals(1004, server.getUserState(session.getCallId(), ME));
    }

    @Test
    public void joinGroupCallById() {
        // Bob starts this call to carol with numeric type 1 and media 0, and the joined session
        // later reports it as `MULTI`. Alice is not among the invitees.
        String callId = server.startCall("bob", Collections.singletonList("carol"), 1, 0);
        server.accept(callId, "carol");
        // `joinCall` enters an existing call by its id alone; no invitation for alice is needed.
        client.joinCall(callId);
        assertEquals(RCCallPlusCode.SUCCESS, events.await("onJoinCall")[0]);
        RCCallPlusSession session = (RCCallPlusSession) events.await("onCallConnected")[0];
        assertEquals(callId, session.getCallId());
        assertEquals(RCCallPlusType.MULTI, session.getCallType());
        assertEquals(300, server.getUserState(callId, ME));
        hangup();
        // After alice leaves, bob's state is still 300, the same value alice had while on the
        // call, so leaving a group call does not end it for the others.
        assertEquals(300, server.getUserState(callId, "bob"));
    }

    @Test
    public void inviteMakesSingleCallGroup() {
        String callId = connectedCall(RCCallPlusMediaType.AUDIO, "bob");
        // Inviting into a connected private call first yields `onInvite` echoing the call id, then
        // `onCallTypeChanged` with the new type `MULTI` as its second argument.
        client.invite(Arrays.asList("carol"));
        Object[] invited = events.await("onInvite");
        assertEquals(RCCallPlusCode.SUCCESS, invited[0]);
        assertEquals(callId, invited[1]);
        assertEquals(RCCallPlusType.MULTI, events.await("onCallTypeChanged")[1]);
        assertEquals(101, server.getUserState(callId, "carol"));
        assertEquals(RCCallPlusType.MULTI, client.getCurrentCallSession().getCallType());
        server.accept(callId, "carol");
        // Carol accepts first and only then invites dave. The app receives `onRemoteUserInvited`
        // with the invitees as the second argument and the inviter as the third.
        server.invite(callId, "carol", Arrays.asList("dave"));
        Object[] remoteInvite = events.await("onRemoteUserInvited");
        assertEquals(Arrays.asList("dave"), remoteInvite[1]);
        assertEquals("carol", remoteInvite[2]);
        hangup();
    }
}
