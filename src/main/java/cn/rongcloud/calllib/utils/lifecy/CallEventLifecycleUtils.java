/*
 * A singleton created on the first getInstance call stores at most one listener per lifecycle
 * event in volatile fields. Setters replace the listener, and passing null removes it. Each on...
 * method forwards the call id to the current listener on the caller's own thread, or does nothing
 * when none is set.
 */
package cn.rongcloud.calllib.utils.lifecy;

/**
 * Holds the app's call lifecycle listeners (one of each kind); the call states tell them when
 * their event has happened.
 */
public class CallEventLifecycleUtils {

    /**
     * Holder is public, but its field is package-private, so code outside this package reaches the
     * instance only through getInstance.
     */
    public static class Holder {
        static CallEventLifecycleUtils callLifeCycle = new CallEventLifecycleUtils();
    }

    private CallEventLifecycleUtils() {
    }

    public static CallEventLifecycleUtils getInstance() {
        return Holder.callLifeCycle;
    }

    /**
     * Each holds one listener at a time; setting replaces the previous one, and it stays null
     * until set.
     */
    private volatile ICallSubCompletedListener mSubCompletedListener;
    private volatile ICallRemoteUserPublishCompletedListener mRemoteUserPublishCompletedListener;
    private volatile ICallJoinRoomCompletedListener mJoinRoomCompletedListener;
    private volatile ICallIncomingEnterListener mIncomingEnterListener;
    private volatile ICallPullKvMsgEvery30sCompletedListener mPullKvMsgEvery30sCompletedListener;

    public void setSubCompletedListener(ICallSubCompletedListener listener) {
        mSubCompletedListener = listener;
    }

    public void setRemoteUserPublishCompletedListener(ICallRemoteUserPublishCompletedListener listener) {
        mRemoteUserPublishCompletedListener = listener;
    }

    public void setJoinRoomCompletedListener(ICallJoinRoomCompletedListener listener) {
        mJoinRoomCompletedListener = listener;
    }

    public void setIncomingEnterListener(ICallIncomingEnterListener listener) {
        mIncomingEnterListener = listener;
    }

    public void setPullKvMsgEvery30sCompletedListener(ICallPullKvMsgEvery30sCompletedListener listener) {
        mPullKvMsgEvery30sCompletedListener = listener;
    }

    /**
     * 订阅远端资源完成
     */
    public void onSubCompleted(String callId) {
        // The field is read once into a local, so a setter clearing it between the null check and
        // the call cannot cause a NullPointerException.
        ICallSubCompletedListener listener = mSubCompletedListener;
        if (listener != null) {
            listener.onSubCompleted(callId);
        }
    }

    /**
     * 远端用户发布资源（处理）完成
     */
    public void onRemoteUserPublishCompleted(String callId) {
        // Same single read as in onSubCompleted, for the same reason.
        ICallRemoteUserPublishCompletedListener listener = mRemoteUserPublishCompletedListener;
        if (listener != null) {
            listener.onRemoteUserPublishCompleted(callId);
        }
    }

    /**
     * 加入 RTC 房间完成
     */
    public void onJoinRoomCompleted(String callId) {
        // Single read of the volatile field, as above.
        ICallJoinRoomCompletedListener listener = mJoinRoomCompletedListener;
        if (listener != null) {
            listener.onJoinRoomCompleted(callId);
        }
    }

    /**
     * 进入来电状态
     */
    public void onIncomingEnter(String callId) {
        // Single read of the volatile field, as above.
        ICallIncomingEnterListener listener = mIncomingEnterListener;
        if (listener != null) {
            listener.onIncomingEnter(callId);
        }
    }

    /**
     * 每 30 秒一次的拉取 KV 消息完成
     */
    public void onPullKvMsgEvery30sCompleted(String callId) {
        // Single read of the volatile field, as above; the listener receives the call id given
        // here unchanged.
        ICallPullKvMsgEvery30sCompletedListener listener = mPullKvMsgEvery30sCompletedListener;
        if (listener != null) {
            listener.onPullKvMsgEvery30sCompleted(callId);
        }
    }
}
