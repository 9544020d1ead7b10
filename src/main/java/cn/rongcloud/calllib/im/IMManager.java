package cn.rongcloud.calllib.im;

import android.content.Context;

import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.utils.CallReportUtil;

import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Message;

/**
 * The call library's view of the IM client: login state, device id, connect, and the two IM
 * listeners that feed connection changes and received messages into the call engine.
 */
public final class IMManager {

    /**
     * Holder delays building the instance until getInstance is first called. The JVM runs its
     * class initializer once, so only one manager is ever built.
     */
    private static class Holder {
        static IMManager manager = new IMManager();
    }

    private IMManager() {
    }

    public static IMManager getInstance() {
        return Holder.manager;
    }

    /**
     * Read and written only inside the synchronized init, under this instance's monitor.
     */
    private boolean mInitialized = false;

    /**
     * Called by both RCCallClientImpl.initCall and RTCManager.init; only the first call registers
     * the listeners.
     */
    public synchronized void init(Context context) {
        if (mInitialized) {
            return;
        }
        // Set before the listeners are added, so a second init never registers a second pair. A
        // second pair would deliver each event twice.
        mInitialized = true;
        RongCoreClient.getInstance().addConnectionStatusListener(new IRongCoreListener.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus status) {
                CallReportUtil.libStatus("IMManager", "status", status);
                RCCallClientImpl.getInstance().onIMConnectChanged(status);
            }
        });
        RongCoreClient.getInstance().addOnReceiveMessageListener(new IRongCoreListener.OnReceiveMessageListener() {
            @Override
            public void onReceived(Message message) {
                RCRTCCallClient.getInstance().onReceiveMessage(message);
            }
        });
        CallReportUtil.libStatus("IMManager", "desc", "init");
    }

    /**
     * The logged-in user, or "" when nobody is logged in.
     */
    public String getCurrentUserId() {
        String userId = RongCoreClient.getInstance().getCurrentUserId();
        // Never null, so callers compare it without a null check.
        return userId == null ? "" : userId;
    }

    public String getDeviceId() {
        String deviceId = RongCoreClient.getInstance().getDeviceId();
        return deviceId == null ? "" : deviceId;
    }

    /**
     * Never null: an unknown status reads as DISCONNECTED.
     */
    public ConnectionStatus getCurrentIMConnectionStatus() {
        ConnectionStatus status = RongCoreClient.getInstance().getCurrentConnectionStatus();
        return status == null ? ConnectionStatus.DISCONNECTED : status;
    }

    /**
     * Connects the IM client with the token. The client has no connect time limit, so
     * timeLimit (seconds) is only logged.
     */
    public void connectIM(String token, int timeLimit) {
        CallReportUtil.libTask("IMManager", "token|timeLimit", token, timeLimit);
        RongCoreClient.getInstance().connect(token);
    }
}
