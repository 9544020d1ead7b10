// Stand-in for the missing IM client SDK: the IM client's login state for one user on this device. The app (the
// example and the tests) calls init, connect and disconnect as it would on the real client; the "token" of
// connect is the user id. Its init also plays the host's part of starting the call module. The call-signal
// channel to the call server (CallServerStub) is in RongCoreClientImpl.
package io.rong.imlib;

import android.content.Context;

import cn.rongcloud.calllib.impl.RCCallClientImpl;

import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Message;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RongCoreClient {

    private static final String DEVICE_ID = UUID.randomUUID().toString();

    private final List<IRongCoreListener.ConnectionStatusListener> mConnectionStatusListeners = new CopyOnWriteArrayList<>();
    private final List<IRongCoreListener.OnReceiveMessageListener> mReceiveMessageListeners = new CopyOnWriteArrayList<>();
    private volatile ConnectionStatus mStatus = ConnectionStatus.DISCONNECTED;
    private volatile String mCurrentUserId = "";

    public static RongCoreClient getInstance() {
        return RongCoreClientImpl.INSTANCE;
    }

    /**
     * Starts the call module with the application context, as the host does for a loaded module.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        RCCallClientImpl.getInstance().initCall(app != null ? app : context);
    }

    /** Logs in as userId (the stand-in's token) and registers this device with the call server. */
    public void connect(String userId) {
        mCurrentUserId = userId == null ? "" : userId;
        // The SDK connects asynchronously and reports the result through a callback; this stub is
        // connected at once, without passing CONNECTING.
        mStatus = ConnectionStatus.CONNECTED;
        CallServerStub.getInstance().connectUser(mCurrentUserId, DEVICE_ID);
        notifyStatus(mStatus);
    }

    public void disconnect() {
        mStatus = ConnectionStatus.DISCONNECTED;
        CallServerStub.getInstance().connectUser(null, DEVICE_ID);
        notifyStatus(mStatus);
    }

    private void notifyStatus(ConnectionStatus status) {
        for (IRongCoreListener.ConnectionStatusListener listener : mConnectionStatusListeners) {
            listener.onChanged(status);
        }
    }

    public void addConnectionStatusListener(IRongCoreListener.ConnectionStatusListener listener) {
        if (listener != null && !mConnectionStatusListeners.contains(listener)) {
            mConnectionStatusListeners.add(listener);
        }
    }

    public void addOnReceiveMessageListener(IRongCoreListener.OnReceiveMessageListener listener) {
        if (listener != null && !mReceiveMessageListeners.contains(listener)) {
            mReceiveMessageListeners.add(listener);
        }
    }

    /** A message reaches the local user: every receive listener gets it. */
    public void receiveMessage(Message message) {
        for (IRongCoreListener.OnReceiveMessageListener listener : mReceiveMessageListeners) {
            listener.onReceived(message);
        }
    }

    public String getDeviceId() {
        return DEVICE_ID;
    }

    public ConnectionStatus getCurrentConnectionStatus() {
        return mStatus;
    }

    public String getCurrentUserId() {
        return mCurrentUserId;
    }
}
