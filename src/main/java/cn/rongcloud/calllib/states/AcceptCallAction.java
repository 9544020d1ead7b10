package cn.rongcloud.calllib.states;

import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;

/**
 * One immutable action for both outcomes, selected by isAccept, carrying the callback to answer.
 */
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
