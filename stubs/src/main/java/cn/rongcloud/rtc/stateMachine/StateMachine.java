// Stand-in for the missing RTC engine SDK: a hierarchical state machine on its own HandlerThread.
// A message goes to the current (leaf) state, then up its parents until one returns true, else to the
// unhandled-message listener. transitionTo takes effect after the current message: the states are exited up to the
// common ancestor and entered down to the destination; then deferred messages go to the front of the queue in
// their order. The handler also runs Runnables posted to it.
package cn.rongcloud.rtc.stateMachine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StateMachine {

    /** The internal start message: a negative what (project events are positive) plus this token as obj. */
    private static final int SM_INIT_CMD = -1;
    private static final Object SM_INIT_TOKEN = new Object();

    private static class StateInfo {
        final State state;
        StateInfo parent;
        boolean active;

        StateInfo(State state) {
            this.state = state;
        }
    }

    private final Handler mHandler;
    private final Map<State, StateInfo> mStates = new HashMap<>();
    private final List<Message> mDeferredMessages = new ArrayList<>();
    private State mInitialState;
    private volatile State mCurrentState;
    private State mDestState;
    private IUnhandledMessageListener mUnhandledMessageListener;

    public StateMachine(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.setDaemon(true);
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                StateMachine.this.handleMessage(msg);
            }
        };
    }

    public void setUnhandledMessageListener(IUnhandledMessageListener listener) {
        mUnhandledMessageListener = listener;
    }

    public void addState(State state) {
        addState(state, null);
    }

    /** Adds state under parent; a parent not added before is added as a root. */
    public synchronized void addState(State state, State parent) {
        StateInfo parentInfo = null;
        if (parent != null) {
            parentInfo = mStates.get(parent);
            if (parentInfo == null) {
                parentInfo = new StateInfo(parent);
                mStates.put(parent, parentInfo);
            }
        }
        StateInfo info = mStates.get(state);
        if (info == null) {
            info = new StateInfo(state);
            mStates.put(state, info);
        }
        info.parent = parentInfo;
    }

    public void setInitialState(State initialState) {
        mInitialState = initialState;
    }

    /** The initial state is current as soon as this returns; its chain is entered, root first, on the machine's thread. */
    public void start() {
        mCurrentState = mInitialState;
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(SM_INIT_CMD, SM_INIT_TOKEN));
    }

    /** The current leaf state; callable from any thread. */
    public State getCurrentState() {
        return mCurrentState;
    }

    /** Called on the machine's thread; the transition happens once the current message is processed. */
    public void transitionTo(State destState) {
        mDestState = destState;
    }

    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    public void sendMessage(int what, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    public void sendMessage(int what, Object... objs) {
        mHandler.sendMessage(mHandler.obtainMessage(what, objs));
    }

    /** msg.obj is a Map from the names in key ("a|b|c") to the values, in order. */
    public void sendMessage(int what, String key, Object... objs) {
        Map<String, Object> map = new HashMap<>();
        String[] keys = key == null ? new String[0] : key.split("\\|");
        for (int i = 0; objs != null && i < objs.length; i++) {
            map.put(i < keys.length ? keys[i] : String.valueOf(i), objs[i]);
        }
        mHandler.sendMessage(mHandler.obtainMessage(what, map));
    }

    /** Keeps a copy of msg; it goes to the front of the queue after the next transition. */
    public synchronized void deferMessage(Message msg) {
        Message copy = mHandler.obtainMessage();
        copy.copyFrom(msg);
        mDeferredMessages.add(copy);
    }

    public synchronized void clearDeferredMessage() {
        mDeferredMessages.clear();
    }

    public Message obtainMessage() {
        return mHandler.obtainMessage();
    }

    public Handler getHandler() {
        return mHandler;
    }

    private void handleMessage(Message msg) {
        if (msg.what == SM_INIT_CMD && msg.obj == SM_INIT_TOKEN) {
            mDestState = mInitialState;
        } else {
            StateInfo info = getInfo(mCurrentState);
            while (info != null && !info.state.processMessage(msg)) {
                info = info.parent;
            }
            if (info == null && mUnhandledMessageListener != null) {
                mUnhandledMessageListener.unhandledMessage(msg);
            }
        }
        performTransitions();
    }

    private void performTransitions() {
        while (mDestState != null) {
            State dest = mDestState;
            mDestState = null;
            List<StateInfo> toEnter = new ArrayList<>();
            StateInfo common = getInfo(dest);
            do {
                toEnter.add(0, common);
                common = common.parent;
            } while (common != null && !common.active);
            StateInfo exiting = getInfo(mCurrentState);
            while (exiting != null && exiting.active && exiting != common) {
                exiting.state.exit();
                exiting.active = false;
                exiting = exiting.parent;
            }
            mCurrentState = dest;
            for (StateInfo entering : toEnter) {
                entering.active = true;
                entering.state.enter();
            }
            moveDeferredMessagesToFront();
        }
    }

    private synchronized void moveDeferredMessagesToFront() {
        for (int i = mDeferredMessages.size() - 1; i >= 0; i--) {
            mHandler.sendMessageAtFrontOfQueue(mDeferredMessages.get(i));
        }
        mDeferredMessages.clear();
    }

    private synchronized StateInfo getInfo(State state) {
        return state == null ? null : mStates.get(state);
    }
}
