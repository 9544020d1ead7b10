/*
 * Tests media-type changes on a connected call from both sides: a local request that the remote
 * accepts, refuses or has cancelled, and a remote request that is answered locally. Each test uses
 * connectedCall to set up an audio call with "bob" and has the server answer for bob. It then
 * reads the callbacks recorded by events in the order they fire and checks the session's media
 * type before hangup. The request helper makes the local request and returns the transaction id
 * that the later reply, cancel and result checks use.
 */
package cn.rongcloud.callplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusMediaTypeChangeResult;

import org.junit.Test;

/** Job 11: media-type change through the facade. */
public class MediaTypeChangeTest extends CallTestBase {

    /**
     * Makes the request and reads the arguments of onRequestChangeMediaType as the code, the call
     * id and the transaction id, in that order. It fails unless the code is SUCCESS and the id is
     * the given call's, so callers always get a transaction id from an accepted request.
     */
    private String request(String callId, RCCallPlusMediaType mediaType) {
        client.requestChangeMediaType(mediaType);
        Object[] requested = events.await("onRequestChangeMediaType");
        assertEquals(RCCallPlusCode.SUCCESS, requested[0]);
        assertEquals(callId, requested[1]);
        return (String) requested[2];
    }

    @Test
    public void requestAcceptedByRemoteChangesTheMediaType() {
        // With no call yet, the request is not thrown back but answered through the same callback
        // with NOT_IN_CALL as the first argument.
        client.requestChangeMediaType(RCCallPlusMediaType.VIDEO);
        assertEquals(RCCallPlusCode.NOT_IN_CALL, events.await("onRequestChangeMediaType")[0]);
        String callId = connectedCall(RCCallPlusMediaType.AUDIO, "bob");
        String transactionId = request(callId, RCCallPlusMediaType.VIDEO);
        // Bob accepts, so the result names the requester, not bob, and ALLOW; the session changes
        // to video only with this result.
        server.replyMediaType(callId, "bob", true);
        // The userId is the request's promoter (GroupCallListenerImpl: promoterId, the requester).
        assertArrayEquals(new Object[]{transactionId, ME, RCCallPlusMediaType.VIDEO,
                RCCallPlusMediaTypeChangeResult.SERVER_ALLOW_MEDIA_TYPE}, events.await("onReceivedChangeMediaTypeResult"));
        assertEquals(RCCallPlusMediaType.VIDEO, client.getCurrentCallSession().getMediaType());
        // Asking again for the media type already in use is rejected with MEDIA_TYPE_INVALID, and
        // no transaction is started.
        client.requestChangeMediaType(RCCallPlusMediaType.VIDEO);
        assertEquals(RCCallPlusCode.MEDIA_TYPE_INVALID, events.await("onRequestChangeMediaType")[0]);
        hangup();
    }

    @Test
    public void requestRefusedKeepsTheMediaType() {
        String callId = connectedCall(RCCallPlusMediaType.AUDIO, "bob");
        String transactionId = request(callId, RCCallPlusMediaType.VIDEO);
        // Bob refuses, so the result is REFUSE_CHANGE_MEDIA_TYPE and the assert below expects the
        // session to stay on audio.
        server.replyMediaType(callId, "bob", false);
        assertArrayEquals(new Object[]{transactionId, ME, RCCallPlusMediaType.VIDEO,
                RCCallPlusMediaTypeChangeResult.REFUSE_CHANGE_MEDIA_TYPE}, events.await("onReceivedChangeMediaTypeResult"));
        assertEquals(RCCallPlusMediaType.AUDIO, client.getCurrentCallSession().getMediaType());
        hangup();
    }

    @Test
    public void cancelClosesTheRequest() {
        String callId = connectedCall(RCCallPlusMediaType.AUDIO, "bob");
        String transactionId = request(callId, RCCallPlusMediaType.VIDEO);
        // The cancel answer carries the code, the call id and the transaction id, in that order.
        client.cancelChangeMediaType(transactionId);
        assertArrayEquals(new Object[]{RCCallPlusCode.SUCCESS, callId, transactionId}, events.await("onCancelChangeMediaType"));
        // After the cancel, the assert expects false from bob's late acceptance, and the media
        // type below stays audio.
        assertFalse(server.replyMediaType(callId, "bob", true));
        assertEquals(RCCallPlusMediaType.AUDIO, client.getCurrentCallSession().getMediaType());
        hangup();
    }

    @Test
    public void remoteRequestAnsweredByAlice() {
        String callId = connectedCall(RCCallPlusMediaType.AUDIO, "bob");
        // The request starts at the server as bob, with the numeric value of VIDEO. The returned
        // transaction id is the one the client sees in onReceivedChangeMediaTypeRequest.
        String transactionId = server.requestMediaType(callId, "bob", RCCallPlusMediaType.VIDEO.getValue());
        assertArrayEquals(new Object[]{transactionId, "bob", RCCallPlusMediaType.VIDEO},
                events.await("onReceivedChangeMediaTypeRequest"));
        // The local acceptance fires onReplyChangeMediaType (code, call id, transaction id,
        // answer) and then the result. That result names bob, the requester, which is why the user
        // id differs from the first test.
        client.replyChangeMediaType(transactionId, true);
        assertArrayEquals(new Object[]{RCCallPlusCode.SUCCESS, callId, transactionId, true}, events.await("onReplyChangeMediaType"));
        assertArrayEquals(new Object[]{transactionId, "bob", RCCallPlusMediaType.VIDEO,
                RCCallPlusMediaTypeChangeResult.SERVER_ALLOW_MEDIA_TYPE}, events.await("onReceivedChangeMediaTypeResult"));
        assertEquals(RCCallPlusMediaType.VIDEO, client.getCurrentCallSession().getMediaType());
        hangup();
    }
}
