// Stand-in for the missing IM client SDK: the IM client's implementation, holding the call-signal channel that the
// call SDK reaches by reflection. Signals go to the in-memory call server (CallServerStub); its replies and pushes
// come back through the callback and the registered GroupCallSignalListener.
package io.rong.imlib;

import java.util.Map;

public class RongCoreClientImpl extends RongCoreClient {

    static final RongCoreClientImpl INSTANCE = new RongCoreClientImpl();

    private volatile GroupCallListener.GroupCallSignalListener mGroupCallSignalListener;

    private RongCoreClientImpl() {}

    private void sendGroupCallSignalInfo(String routeId, String signalName, String signalInfo,
                                         GroupCallListener.GroupCallSignalCallBack callBack) {
        if (getCurrentConnectionStatus() != IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            callBack.onError(IRongCoreEnum.CoreErrorCode.RC_NOT_CONNECTED);
            return;
        }
        CallServerStub.getInstance().onSignal(getCurrentUserId(), signalName, signalInfo, callBack);
    }

    private void setGroupCallSignalListener(GroupCallListener.GroupCallSignalListener listener) {
        mGroupCallSignalListener = listener;
    }

    /** A push from the call server to this device. */
    void onCallSignalPushed(Map<String, String> map) {
        GroupCallListener.GroupCallSignalListener listener = mGroupCallSignalListener;
        if (listener != null) {
            listener.onCallSignalReceived(map);
        }
    }
}
