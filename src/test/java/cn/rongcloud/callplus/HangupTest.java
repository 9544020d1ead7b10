/*
 * Tests each way a call can end: alice's own hangup, bob's hangup and a caller cancelling before
 * an answer. `assertEnded` checks each one against the reason passed to `onCallEnded` and the
 * local user's status in the call record that follows.
 */
package cn.rongcloud.callplus;

import static org.junit.Assert.assertEquals;

import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusReason;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUserSessionStatus;

import org.junit.Test;

/** Job 6: each ending gives its reason and a call record (the no-answer timeout is in CallStateRulesTest). */
public class HangupTest extends CallTestBase {

    @Test
    public void ownHangup() {
        String callId = connectedCall(RCCallPlusMediaType.AUDIO, "bob");
        client.hangup();
        assertEnded(callId, RCCallPlusReason.ENDED, RCCallPlusUserSessionStatus.ENDED);
        // In a one-to-one call, alice's hangup also moves bob's server state, here to 1000,
        // whereas leaving a group call leaves the others as they were.
        assertEquals(1000, server.getUserState(callId, "bob"));
    }

    @Test
    public void remoteHangup() {
        String callId = connectedCall(RCCallPlusMediaType.VIDEO, "bob");
        server.hangup(callId, "bob");
        assertEnded(callId, RCCallPlusReason.ENDED, RCCallPlusUserSessionStatus.ENDED);
    }

    @Test
    public void callerCancels() {
        RCCallPlusSession session = incomingCall("bob", RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO);
        server.hangup(session.getCallId(), "bob");
        // Bob hanging up before alice answered gives reason `CANCELED`, and alice's record shows
        // `MISSED` rather than `ENDED`.
        assertEnded(session.getCallId(), RCCallPlusReason.CANCELED, RCCallPlusUserSessionStatus.MISSED);
    }
}
