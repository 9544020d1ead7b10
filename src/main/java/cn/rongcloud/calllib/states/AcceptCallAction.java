/*
 * Immutable record of an accept or join request, built from a state machine message payload.
 */
package cn.rongcloud.calllib.states;

import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.rtc.engine.MsgObjectWraper;

public final class AcceptCallAction {

    private final String callId;
    private final String extra;
    private final IRCCallResultCallback callback;
    private final boolean isAccept;

    public AcceptCallAction(String callId, String extra, IRCCallResultCallback callback, boolean isAccept) {
        this.callId = callId;
        this.extra = extra;
        this.callback = callback;
        this.isAccept = isAccept;
    }

    /**
     * Reads an ACCEPT_CALL payload [callId, extra, cb] or a JOIN_CALL payload [callId, cb].
     */
    public static AcceptCallAction of(int what, MsgObjectWraper obj) {
        // Any event other than ACCEPT_CALL is read with the join layout. Example: ACCEPT_CALL with
        // ["c1", "x", cb] gives callId c1, extra x, callback cb and isAccept true; JOIN_CALL with
        // ["c1", cb] gives extra null and callback cb from index 1.
        boolean isAccept = what == CallEvent.ACCEPT_CALL;
        return new AcceptCallAction((String) obj.getData(0), isAccept ? (String) obj.getData(1) : null,
                (IRCCallResultCallback) obj.getData(isAccept ? 2 : 1), isAccept);
    }

    public String getCallId() {
        return callId;
    }

    public String getExtra() {
        return extra;
    }

    public IRCCallResultCallback getCallback() {
        return callback;
    }

    public boolean isAccept() {
        return isAccept;
    }
}
