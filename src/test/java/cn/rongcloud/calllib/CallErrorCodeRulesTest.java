/*
 * Checks the mapping between CallErrorCode constants and raw numbers, and the retry rule in
 * CallUtils.needRetry. The first test walks every constant except NONE, expecting
 * valueOf(getValue()) to give back the same constant and needRetry to agree with membership in
 * RETRYABLE; the second feeds a number with no constant of its own and two reason strings through
 * the lookups.
 */
package cn.rongcloud.calllib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.rtc.base.RTCErrorCode;

import io.rong.imlib.IRongCoreEnum;

import java.util.EnumSet;

import org.junit.Test;

/** Issue 5: the retryable codes survive a valueOf round trip and are exactly the ones needRetry retries. */
public class CallErrorCodeRulesTest {

    /**
     * The codes expected to be retried; a constant that needRetry accepts but that is missing here
     * makes the loop below fail with that constant's name.
     */
    private static final EnumSet<CallErrorCode> RETRYABLE = EnumSet.of(
            CallErrorCode.RC_NET_CHANNEL_INVALID, CallErrorCode.RC_NET_UNAVAILABLE, CallErrorCode.RC_MSG_RESP_TIMEOUT,
            CallErrorCode.RC_SOCKET_DISCONNECTED, CallErrorCode.RC_MSG_SEND_FAIL,
            CallErrorCode.RC_NETWORK_IS_DOWN_OR_UNREACHABLE, CallErrorCode.RTC_HTTP_ERROR,
            CallErrorCode.RTC_NETWORK_UNAVAILABLE, CallErrorCode.RTC_SIGNAL_SERVER_NOT_CONNECT, CallErrorCode.RTC_IM_ERROR,
            CallErrorCode.RTC_HTTP_TIMEOUT_ERROR, CallErrorCode.HANGUP_NEED_RETRY);

    @Test
    public void retryableCodesRoundTripAndAreRetried() {
        for (CallErrorCode code : CallErrorCode.values()) {
            // NONE is skipped because it is what valueOf gives for unmapped numbers, carrying that
            // number as its value, so it cannot round-trip.
            if (code == CallErrorCode.NONE) {
                continue;
            }
            assertSame(code, CallErrorCode.valueOf(code.getValue()));
            assertEquals(code.name(), RETRYABLE.contains(code), CallUtils.needRetry(code.getValue()));
        }
        assertSame(CallErrorCode.RC_MSG_SEND_FAIL,
                CallErrorCode.valueOf(IRongCoreEnum.CoreErrorCode.RC_MSG_SEND_FAIL.getValue()));
        assertSame(CallErrorCode.RTC_IM_ERROR, CallErrorCode.valueOf(RTCErrorCode.RongRTCCodeIMError.getValue()));
    }

    @Test
    public void unknownNumbersKeepTheirValueAndAreNotRetried() {
        int notConnected = IRongCoreEnum.CoreErrorCode.RC_NOT_CONNECTED.getValue();
        CallErrorCode code = CallErrorCode.valueOf(notConnected);
        assertSame(CallErrorCode.NONE, code);
        assertEquals(notConnected, code.getValue());
        assertFalse(CallUtils.needRetry(notConnected));
        assertTrue(CallUtils.needRetry(41000));
        // getCallError looks a constant up by its reason text; text that matches none falls back
        // to UNKNOWN.
        assertSame(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY, CallErrorCode.getCallError("callId cannot be empty"));
        assertSame(CallErrorCode.UNKNOWN, CallErrorCode.getCallError("no such reason"));
    }
}
