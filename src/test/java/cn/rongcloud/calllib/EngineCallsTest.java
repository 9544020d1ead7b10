/*
 * Drives RCRTCCallClient through calls beyond start, accept and hang up: call attributes,
 * publishing and subscribing by hand, session and time queries, call records, calls started from a
 * push, the busy-ring hangup, the duration listener and group call status messages. Most tests
 * first set up a connected call with connectedCall, then wrap each callback-style method in
 * result(f -> ...), which returns whatever the callback completed the future with, so a success
 * value and a CallErrorCode are compared the same way. Tests that connect a call end it before
 * returning, so the next test starts with no current call.
 */
package cn.rongcloud.calllib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallRecord;
import cn.rongcloud.calllib.api.RCCallTimeInfo;
import cn.rongcloud.calllib.api.RCHasCallStatus;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.RCSingleCallPreParams;
import cn.rongcloud.calllib.api.RCStartCallConfig;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.callback.IRCCallRecordEventListener;
import cn.rongcloud.calllib.api.callback.IRCStartCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.RCCallDurationListener;
import cn.rongcloud.calllib.im.RCGroupCallStatusMessageContent;
import cn.rongcloud.calllib.retry.work.CallTimeStampWork;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.callplus.CallTestBase;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusReason;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCJoinedRoomInfo;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.RCRoomImpl;

import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Job 15: the engine's calls beyond the facade, through RCRTCCallClient. */
public class EngineCallsTest extends CallTestBase {

    /**
     * The singleton engine shared by every test, which is why the listeners set on it are cleared
     * at the end of the tests that set them.
     */
    private final RCRTCCallClient engine = RCRTCCallClient.getInstance();

    @Test
    public void callAttributesSetGetDelete() {
        // Before any call is connected, setting an attribute is refused with CALL_NOT_ESTABLISHED,
        // so attributes exist only within a connected call.
        assertEquals(CallErrorCode.CALL_NOT_ESTABLISHED, result(f -> engine.setCallAttribute("k1", "v1", null, ok(f))));
        connectedCall(RCCallPlusMediaType.AUDIO, "bob");
        assertEquals(true, result(f -> engine.setCallAttribute("k1", "v1", null, ok(f))));
        assertEquals(true, result(f -> engine.setCallAttribute("k2", "v2", null, ok(f))));
        Map<String, String> expected = new HashMap<>();
        expected.put("k1", "v1");
        expected.put("k2", "v2");
        assertEquals(expected, result(f -> engine.getCallAttributes(Arrays.asList("k1", "k2"), data(f))));
        assertEquals(true, result(f -> engine.deleteCallAttributes(Collections.singletonList("k1"), null, ok(f))));
        // After k1 is deleted, asking for both keys gives a map holding only k2, so a missing key
        // is left out of the result rather than mapped to null.
        assertEquals(Collections.singletonMap("k2", "v2"), result(f -> engine.getCallAttributes(Arrays.asList("k1", "k2"), data(f))));
        hangup();
    }

    @Test
    public void publishAndSubscribeByHand() {
        connectedCall(RCCallPlusMediaType.VIDEO, "bob");
        // A stream besides the ones the call publishes by itself; publishing and unpublishing it
        // shows up at once in getPublishedStreams.
        RCRTCVideoOutputStream custom = engine.createVideoOutputStream("custom", RCRTCVideoStreamConfig.Builder.create().build());
        assertEquals(true, result(f -> engine.publishStream(custom, ok(f))));
        assertTrue(engine.getPublishedStreams().contains(custom));
        assertEquals(true, result(f -> engine.unpublishStream(custom, ok(f))));
        assertFalse(engine.getPublishedStreams().contains(custom));

        // The RTC engine's local user is cast to RCRoomImpl.LocalUser to read its subscribed
        // streams.
        RCRoomImpl.LocalUser me = (RCRoomImpl.LocalUser) RCRTCEngine.getInstance().getRoom().getLocalUser();
        // Nothing has been subscribed by hand yet, so this waits until bob is in the room and two
        // of his streams have been subscribed automatically.
        waitUntil(() -> RCRTCEngine.getInstance().getRoom().getRemoteUser("bob") != null
                && me.getSubscribedStreams().size() == 2);
        List<RCRTCInputStream> bobs = RCRTCEngine.getInstance().getRoom().getRemoteUser("bob").getStreams();
        assertEquals(true, result(f -> engine.unsubscribeStreams(bobs, ok(f))));
        assertTrue(me.getSubscribedStreams().isEmpty());
        // Unsubscribing all of bob's streams and then subscribing just the first leaves exactly
        // that one stream subscribed.
        assertEquals(true, result(f -> engine.subscribeStream(bobs.get(0), ok(f))));
        assertEquals(Collections.singletonList(bobs.get(0)), me.getSubscribedStreams());
        // An empty stream list is rejected with PARAMETER_ERROR rather than treated as a no-op.
        assertEquals(CallErrorCode.PARAMETER_ERROR, result(f -> engine.subscribeStreams(Collections.emptyList(), ok(f))));
        hangup();
    }

    @Test
    public void callQueries() {
        // The status query is made with no call, during the call and after it ends, so it brackets
        // the whole call.
        assertEquals(RCHasCallStatus.NO_EXISTING_CALL, result(f -> engine.getCurrentUserHasCallStatus(data(f))));
        String callId = connectedCall(RCCallPlusMediaType.AUDIO, "bob");
        RCRTCRongCallSession session = (RCRTCRongCallSession) result(f -> engine.getCallSession(callId, data(f)));
        assertEquals(callId, session.getCallId());
        assertEquals(ME, session.getCallingUserId());
        // An empty call id is rejected with CALL_ID_CANNOT_BE_EMPTY.
        assertEquals(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY, result(f -> engine.getCallSession("", data(f))));
        RCCallTimeInfo time = (RCCallTimeInfo) result(f -> engine.getCallTimeData(callId, data(f)));
        assertFalse(time.getNeedToRequestAgain());
        // The duration from getCallTimeInfo is checked against the one in getCallTimeData with a
        // tolerance of 1, because the two queries run one after the other.
        assertEquals(time.getDuration(), (long) (Long) result(f -> engine.getCallTimeInfo(callId, data(f))), 1);
        assertEquals(true, result(f -> engine.queryUserSupport("bob", data(f))));
        assertEquals(CallErrorCode.USER_ID_CANNOT_BE_EMPTY, result(f -> engine.queryUserSupport("", data(f))));
        // The pre-call parameters for bob combine this user's own call status, whether bob
        // supports the new call and whether he is on the blacklist.
        RCSingleCallPreParams params = (RCSingleCallPreParams) result(f -> engine.querySingleCallPreParams(new RCUserData("bob", null, null), data(f)));
        assertEquals(RCHasCallStatus.EXISTING_CALL, params.getCurrentUserHasCallStatus());
        assertTrue(params.invitedUserSupportsNewCall());
        assertFalse(params.invitedUserOnTheBlacklist());
        assertEquals(RCHasCallStatus.EXISTING_CALL, result(f -> engine.getCurrentUserHasCallStatus(data(f))));
        CompletableFuture<RCRTCJoinedRoomInfo[]> rooms = new CompletableFuture<>();
        // queryJoinedRoom takes an RTC callback rather than a call callback, so it gets its own
        // future; a failure fails the join with an AssertionError holding the error code.
        engine.queryJoinedRoom(new IRCRTCResultDataCallback<RCRTCJoinedRoomInfo[]>() {
            @Override
            public void onSuccess(RCRTCJoinedRoomInfo[] data) {
                rooms.complete(data);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                rooms.completeExceptionally(new AssertionError(errorCode));
            }
        });
        // The joined RTC room's id equals the call id, both in the query result and in RTCManager.
        assertEquals(callId, rooms.join()[0].getRoomId());
        assertEquals(callId, RTCManager.getInstance().getRoomId());
        // A second call with no config of its own is refused while this one runs.
        assertEquals(CallErrorCode.CALL_ILLEGAL_STATE, result(f -> engine.startSingleCall((RCStartCallConfig) null,
                new RCUserData("carol", null, null), null, null, new IRCStartCallResultDataCallback() {
                    @Override
                    public void onSuccess(RCRTCRongCallSession callSession) {
                        f.complete(callSession);
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        f.complete(errorCode);
                    }
                })));
        hangup();
        // Waits for the current session to be cleared so that the status query which follows sees
        // no call.
        waitUntil(() -> engine.getCurrentCallSession() == null);
        assertEquals(RCHasCallStatus.NO_EXISTING_CALL, result(f -> engine.getCurrentUserHasCallStatus(data(f))));
        // Until a call connects the server has no start time: the time stamp work asks again and reports nothing.
        CompletableFuture<Object> stamp = new CompletableFuture<>();
        // A call from bob to carol that never connects, so the server has no start time for it.
        String waiting = server.startCall("bob", Collections.singletonList("carol"), 0, 0);
        // The work is run directly through call(), outside any retry strategy, so it reports back
        // only through its result and its callback.
        assertTrue(new CallTimeStampWork(waiting, data(stamp)).call().isNeedRetry());
        assertFalse(stamp.isDone());
    }

    @Test
    public void lastReadCallReachesTheRecordListener() {
        String callId = connectedCall(RCCallPlusMediaType.AUDIO, "bob");
        hangup();
        CompletableFuture<String> read = new CompletableFuture<>();
        engine.setCallRecordEventListener(new IRCCallRecordEventListener() {
            @Override
            public void onCallRecordReadStatus(String userId, String readCallId) {
                read.complete(userId + " " + readCallId);
            }
        });
        // An empty call id is rejected with CALL_ID_CANNOT_BE_EMPTY and does not reach the record
        // listener.
        assertEquals(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY, result(f -> engine.reportLastReadCall("", ok(f))));
        assertEquals(true, result(f -> engine.reportLastReadCall(callId, ok(f))));
        // The listener receives the current user's id and the reported call id.
        assertEquals(ME + " " + callId, read.join());
        // The call records then name the same call as the last one read.
        RCCallRecord records = (RCCallRecord) result(f -> engine.getCallRecords(0, 10, 0, data(f)));
        assertEquals(callId, records.getLastReadCallId());
        // Cleared so that later tests on the shared engine do not reach this test's future.
        engine.setCallRecordEventListener(null);
    }

    @Test
    public void callFromPushThenMissedPush() {
        // JSON in the form the push carries; the session built from it must have call id 555 and
        // caller bob.
        String push = "{\"callId\":\"555\",\"memberCount\":2,\"callType\":0,\"mediaType\":0,"
                + "\"inviteUserId\":\"bob\",\"inviteUserNickName\":\"Bob\"}";
        engine.receiveCallPush(push);
        RCCallPlusSession session = (RCCallPlusSession) events.await("onReceivedCall")[0];
        assertEquals("555", session.getCallId());
        assertEquals("bob", session.getCallerUserId());
        assertTrue(engine.getCurrentCallSession().isFromPush());
        // The missed push for 556 ends nothing, since the first onCallEnded seen is for 555; the
        // one for 555 ends the ringing call with DECLINED.
        engine.receiveCallMissedPush("{\"callId\":\"556\"}");
        engine.receiveCallMissedPush("{\"callId\":\"555\"}");
        Object[] ended = events.await("onCallEnded");
        assertEquals("555", ((RCCallPlusSession) ended[0]).getCallId());
        assertEquals(RCCallPlusReason.DECLINED, ended[1]);
    }

    @Test
    public void callAcceptedFromPushConnectsOnceTheImConnects() {
        // The IM link is dropped first, so the call arrives only as a push and is accepted while
        // the client is offline.
        RongCoreClient.getInstance().disconnect();
        String callId = server.startCall("bob", Collections.singletonList(ME), 0, 0);
        engine.receiveCallPush("{\"callId\":\"" + callId + "\",\"memberCount\":2,\"callType\":0,"
                + "\"mediaType\":0,\"inviteUserId\":\"bob\",\"inviteUserNickName\":\"Bob\"}");
        events.await("onReceivedCall");
        client.accept(callId);
        // The accept reports SUCCESS while IM is still down, and onCallConnected comes only after
        // the client reconnects.
        assertEquals(RCCallPlusCode.SUCCESS, events.await("onAccept")[0]);
        RongCoreClient.getInstance().connect(ME);
        assertEquals(callId, ((RCCallPlusSession) events.await("onCallConnected")[0]).getCallId());
        assertEquals(300, server.getUserState(callId, ME));
        client.hangup();
        assertEquals(RCCallPlusReason.ENDED, events.await("onCallEnded")[1]);
    }

    @Test
    public void busyRingHangupEndsTheRingingCall() {
        String callId = incomingCall("bob", RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO).getCallId();
        // A different call id is refused with CALL_ID_NOT_THE_CURRENT_CALL and leaves the ringing
        // call alone; the right id ends it with BUSY_LINE_RINGING.
        assertEquals(CallErrorCode.CALL_ID_NOT_THE_CURRENT_CALL, result(f -> engine.hangupForBusyRing("other", ok(f))));
        assertEquals(true, result(f -> engine.hangupForBusyRing(callId, ok(f))));
        assertEquals(RCCallPlusReason.BUSY_LINE_RINGING, events.await("onCallEnded")[1]);
    }

    @Test
    public void durationListenerTicks() {
        // The listener is set before the call connects so that the first tick is not missed; only
        // the first value reported completes the future.
        CompletableFuture<Long> duration = new CompletableFuture<>();
        engine.setCallDurationListener(new RCCallDurationListener() {
            @Override
            public void onDuration(long seconds) {
                duration.complete(seconds);
            }
        });
        connectedCall(RCCallPlusMediaType.AUDIO, "bob");
        try {
            // Waits up to 10 seconds for a tick; a timeout or any other failure of the wait
            // becomes an AssertionError.
            assertTrue(duration.get(10, TimeUnit.SECONDS) >= 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        engine.setCallDurationListener(null);
        hangup();
    }

    @Test
    public void groupCallStatusMessageReachesTheApp() {
        // A group call status payload in JSON, handed to the message content as UTF-8 bytes.
        String json = "{\"callId\":\"777\",\"eventType\":1,\"groupId\":\"g1\",\"mediaType\":1,\"startUserId\":\"bob\"}";
        Message message = Message.obtain("g1", Conversation.ConversationType.GROUP,
                new RCGroupCallStatusMessageContent(json.getBytes(StandardCharsets.UTF_8)));
        // Delivered as a received IM message; the app listener must get this very Message object,
        // with the call id parsed out of the bytes.
        RongCoreClient.getInstance().receiveMessage(message);
        Message received = (Message) events.await("onReceivedGroupCallStatusMessage")[0];
        assertSame(message, received);
        assertEquals("777", ((RCGroupCallStatusMessageContent) received.getContent()).getCallId());
    }
}
