/*
 * Checks how CallSignalManager replies reach a data callback and how call records come back from
 * getCallRecords. The first test compares a good reply, a reply for an unknown call id and a
 * failure while IM is disconnected; the second ends three calls, deletes one record and reads the
 * rest in both orders.
 */
package cn.rongcloud.calllib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallDirection;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallRecord;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.callplus.CallTestBase;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusType;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.RongCoreClient;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

/** Issue 5: SignalWrapper's reply handling and the parsing of a syncCallLog reply, on the call-server stand-in. */
public class SignalRulesTest extends CallTestBase {

    @Test
    public void repliesGiveTheDataOrTheError() throws Exception {
        String callId = startCall(RCCallPlusType.PRIVATE, RCCallPlusMediaType.AUDIO, "bob");
        // On success the callback gets the raw JSON text, which carries the call id.
        String data = (String) result(f -> CallSignalManager.getInstance().getCallTimeInfo(callId, data(f)));
        assertEquals(callId, new JSONObject(data).getString("callId"));
        // Call id 1 has no call on the server, and that reply is reported as
        // INVALID_SERVER_RESPONSE_DATA.
        assertSame(CallErrorCode.INVALID_SERVER_RESPONSE_DATA,
                result(f -> CallSignalManager.getInstance().getCallTimeInfo("1", data(f))));
        hangup();

        // With the client uninitialised and IM disconnected, the request fails; the code passed
        // back keeps the IM error's number, RC_NOT_CONNECTED, and is not one that gets retried.
        client.unInit();
        RongCoreClient.getInstance().disconnect();
        CallErrorCode code = (CallErrorCode) result(f -> CallSignalManager.getInstance().getCallTimeInfo(callId, data(f)));
        // Reconnects right after the failing query, before any assert can throw, so later tests
        // run connected.
        RongCoreClient.getInstance().connect(ME);
        assertEquals(IRongCoreEnum.CoreErrorCode.RC_NOT_CONNECTED.getValue(), code.getValue());
        assertFalse(CallUtils.needRetry(code.getValue()));
    }

    @Test
    public void syncCallLogPagesByOrderWithDeletedRecords() {
        String first = endedCall();
        String second = endedCall();
        String third = endedCall();
        RCRTCCallClient engine = RCRTCCallClient.getInstance();
        // The first call's record is deleted before the fetch, so it appears among the deleted
        // records, with the user id, rather than in the list.
        assertEquals(true, result(f -> engine.deleteCallRecords(Collections.singletonList(first), ok(f))));
        RCCallRecord ascending = (RCCallRecord) result(f -> engine.getCallRecords(0, 10, 0, data(f)));
        // With order 0 the list runs oldest first, so index 1 is the third call, and the reply's
        // sync time equals that record's.
        RCRecord newest = ascending.getRecordArrayList().get(1);
        assertEquals(Arrays.asList(second, third), Arrays.asList(ascending.getRecordArrayList().get(0).getCallId(), newest.getCallId()));
        assertEquals(newest.getSyncTime(), ascending.getSyncTime());
        assertEquals(first, ascending.getDeletedRecords().get(0).getCallId());
        assertEquals(ME, ascending.getDeletedRecords().get(0).getUserId());
        assertEquals(ME, newest.getUserId());
        assertEquals(ME, newest.getCallingUserId());
        assertEquals(RCCallType.PRIVATE, newest.getCallType());
        assertEquals(RCCallDirection.CALL_OUT, newest.getCallDir());
        assertEquals(RCCallReason.CANCELED, newest.getEndCallReason());
        // The call's user ids list this user first and then bob.
        assertEquals(Arrays.asList(ME, "bob"), newest.getCallUserIds());

        // Order 1 reverses the list, and the reply's sync time is then that of the oldest
        // remaining record, the second call.
        RCCallRecord descending = (RCCallRecord) result(f -> engine.getCallRecords(0, 10, 1, data(f)));
        assertEquals(third, descending.getRecordArrayList().get(0).getCallId());
        assertEquals(ascending.getRecordArrayList().get(0).getSyncTime(), descending.getSyncTime());
    }
}
