/*
 * Base for the call engine's states: each state holds the RCCallClientImpl it belongs to and
 * forwards message sending, state changes, thread posting and result callbacks to it. The state
 * machine calls the final processMessage(Message), which wraps msg.obj in a MsgObjectWraper and
 * hands both to the subclass's processMessage(Message, MsgObjectWraper); the boolean result goes
 * back to the machine unchanged.
 */
package cn.rongcloud.calllib.states;

import android.os.Message;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.RCUserVersionSupportInfo;
import cn.rongcloud.calllib.api.callback.IRCCallFailedCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCInviteCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCStartCallResultDataCallback;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.rtc.engine.MsgObjectWraper;
import cn.rongcloud.rtc.stateMachine.State;

import java.util.List;

public abstract class AbstractBaseState extends State {

    /**
     * Owning engine; every helper below delegates to it, so it must be non-null before any message
     * is processed.
     */
    protected RCCallClientImpl mCallClientImpl;

    public AbstractBaseState(RCCallClientImpl engine) {
        this.mCallClientImpl = engine;
    }

    protected void sendMessage(Message msg) {
        mCallClientImpl.sendMessage(msg);
    }

    protected final void sendMessage(int what, Object obj) {
        mCallClientImpl.sendMessage(what, obj);
    }

    protected final void sendMessage(int what, Object... obj) {
        mCallClientImpl.sendMessage(what, obj);
    }

    protected final void sendMessageForMap(int what, String key, Object... obj) {
        mCallClientImpl.sendMessageForMap(what, key, obj);
    }

    /**
     * Re-queues a copy rather than msg itself: a fresh Message is obtained from the engine and
     * filled by copyFrom, so the message currently being handled is not queued a second time.
     */
    protected final void copyAndSendMessage(Message msg) {
        Message dst = mCallClientImpl.obtainMessage();
        dst.copyFrom(msg);
        mCallClientImpl.sendMessage(dst);
    }

    /**
     * Identity comparison with the engine's current state, so it is true only for this very
     * instance.
     */
    protected boolean isCurrentState() {
        return this == mCallClientImpl.getCurrentState();
    }

    protected AbstractBaseState getCurrentState() {
        return mCallClientImpl.getCurrentState();
    }

    @Override
    public final boolean processMessage(Message msg) {
        return processMessage(msg, new MsgObjectWraper(msg.obj));
    }

    protected abstract boolean processMessage(Message msg, MsgObjectWraper objWraper);


    /**
     * Runs runnable later on the state machine's handler thread instead of inline.
     */
    protected void postEngineThread(final Runnable runnable) {
        mCallClientImpl.getHandler().post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
            }
        });
    }

    public void onFailedCallback(final CallErrorCode errorCode, final IRCCallFailedCallback callback) {
        mCallClientImpl.onFailedCallback(errorCode, callback);
    }


    protected void onSuccessCallback(
            final Object object, final IRCCallResultDataCallback callback) {
        mCallClientImpl.onSuccessCallback(object, callback);
    }

    protected void onSuccessCallback(final IRCCallResultCallback callback) {
        mCallClientImpl.onSuccessCallback(callback);
    }

    /**
     * The call id is read from callSession, so a null session throws NullPointerException before
     * the engine is reached.
     */
    public void onSuccessCallback(
            final RCRTCRongCallSession callSession,
            List<RCCallUser> busyUserList,
            List<RCUserVersionSupportInfo> userVersionSupportInfoList,
            final IRCStartCallResultDataCallback callback) {
        mCallClientImpl.onSuccessCallback(
                callSession.getCallId(), callSession, busyUserList, userVersionSupportInfoList, callback);
    }

    public void onSuccessCallback(
            String callId,
            List<RCCallUser> busyUserList,
            List<RCUserVersionSupportInfo> userVersionSupportInfoList,
            final IRCInviteCallResultDataCallback callback) {
        mCallClientImpl.onSuccessCallback(callId, busyUserList, userVersionSupportInfoList, callback);
    }

    protected void postCallback(final Runnable runnable) {
        mCallClientImpl.postCallback(runnable);
    }

    /**
     * The engine logs the current and target state names before switching.
     */
    protected void transitionTo(AbstractBaseState state) {
        mCallClientImpl.transitionTo(state);
    }
}
