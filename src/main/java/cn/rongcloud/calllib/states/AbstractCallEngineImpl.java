/*
 * Base for the call client that owns a StateMachine running on a thread named CallEngineThread and
 * exposes it to subclasses and states. Sends and transitions pass through here so each is reported
 * via CallReportUtil, with the event or target state and the current state's name, before reaching
 * the machine. Subclasses register states, choose the initial one and start the machine through
 * the protected final helpers.
 */
package cn.rongcloud.calllib.states;

import android.os.Handler;
import android.os.Message;

import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.rtc.stateMachine.IUnhandledMessageListener;
import cn.rongcloud.rtc.stateMachine.StateMachine;

public abstract class AbstractCallEngineImpl extends RCRTCCallClient
        implements IUnhandledMessageListener {

    private final StateMachine mStateMachine;

    protected AbstractCallEngineImpl() {
        mStateMachine = new StateMachine("CallEngineThread");
        // Registers this object to receive messages that no state handled; see unhandledMessage.
        mStateMachine.setUnhandledMessageListener(this);
    }

    protected void transitionTo(AbstractBaseState state) {
        CallReportUtil.libStatus("CallProcessLog", "currentState|destState", getCurrentState().getName(), state.getName());

        mStateMachine.transitionTo(state);
    }

    protected AbstractBaseState getCurrentState() {
        return (AbstractBaseState) mStateMachine.getCurrentState();
    }

    protected final void setInitialState(AbstractBaseState state) {
        mStateMachine.setInitialState(state);
    }

    protected final void addState(AbstractBaseState state) {
        mStateMachine.addState(state);
    }

    protected final void addState(AbstractBaseState state, AbstractBaseState parent) {
        mStateMachine.addState(state, parent);
    }

    public final void sendMessage(Message msg) {
        CallReportUtil.libStatus("sendMessage", "event|currentState", CallEvent.eventToString(msg.what), getCurrentState().getName());
        mStateMachine.sendMessage(msg);
    }

    public final void sendMessage(int what, Object obj) {
        CallReportUtil.libStatus("sendMessage", "event|currentState", CallEvent.eventToString(what), getCurrentState().getName());
        mStateMachine.sendMessage(what, obj);
    }

    public final void sendMessage(int what, Object... obj) {
        CallReportUtil.libStatus("sendMessage", "event|currentState", CallEvent.eventToString(what), getCurrentState().getName());
        mStateMachine.sendMessage(what, obj);
    }

    public final void sendMessageForMap(int what, String key, Object... obj) {
        CallReportUtil.libStatus("sendMessage", "event|currentState", CallEvent.eventToString(what), getCurrentState().getName());
        mStateMachine.sendMessage(what, key, obj);
    }

    protected final void deferMessage(Message msg) {
        mStateMachine.deferMessage(msg);
    }

    /**
     * Does nothing, so a message that no state handles is dropped without a trace.
     */
    @Override
    public void unhandledMessage(Message msg) {}

    public void clearDeferredMessage() {
        mStateMachine.clearDeferredMessage();
    }

    /**
     * States use this to get a Message to fill when re-sending a copy.
     */
    protected final Message obtainMessage() {
        return mStateMachine.obtainMessage();
    }

    /**
     * Handler of the machine's thread; states post work to it through postEngineThread.
     */
    public final Handler getHandler() {
        return mStateMachine.getHandler();
    }

    protected final void start() {
        mStateMachine.start();
    }
}
