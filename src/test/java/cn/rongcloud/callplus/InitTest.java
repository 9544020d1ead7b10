/*
 * Tests that `init` requires the IM connection and that `unInit` ends a running call and clears
 * the current session.
 */
package cn.rongcloud.callplus;

import static org.junit.Assert.assertEquals;

import cn.rongcloud.callplus.api.RCCallPlusClient;
import cn.rongcloud.callplus.api.RCCallPlusConfig;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusResultCode;
import cn.rongcloud.callplus.api.RCCallPlusType;

import io.rong.imlib.RongCoreClient;

import org.junit.Test;

public class InitTest extends CallTestBase {

    @Test
    public void initWithoutImConnectionFails() {
        // The base has already initialised the facade, so it is uninitialised first. The final
        // `init` succeeds after reconnecting, leaving the facade initialised for teardown.
        client.unInit();
        RongCoreClient.getInstance().disconnect();
        assertEquals(RCCallPlusResultCode.IM_NOT_CONNECTED, client.init(RCCallPlusConfig.Builder.create().build()));
        RongCoreClient.getInstance().connect(ME);
        assertEquals(RCCallPlusResultCode.SUCCESS, client.init(RCCallPlusConfig.Builder.create().build()));
    }

    @Test
    public void unInitEndsTheCall() {
        String callId = startCall(RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO, "bob");
        client.unInit();
        waitUntil(() -> client.getCurrentCallSession() == null);
        // `unInit` during an unanswered outgoing call clears the session asynchronously, and the
        // server then holds state 1003 for alice.
        assertEquals(1003, server.getUserState(callId, ME));
        assertEquals("1.0.0", RCCallPlusClient.getVersion());
    }
}
