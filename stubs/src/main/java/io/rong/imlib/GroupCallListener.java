// Stand-in for the missing IM client SDK: the callback types of the call-signal channel between the call SDK and
// the call server (see RongCoreClientImpl and CallServerStub).
package io.rong.imlib;

import java.util.Map;

public interface GroupCallListener {

    /** Answer to one signal: the server's reply JSON {code, data, desc}, or a transport error. */
    interface GroupCallSignalCallBack {
        void onSuccess(String key, String signalInfo);

        void onError(IRongCoreEnum.CoreErrorCode code);
    }

    /** Server pushes: key = push name (or a call id), value = JSON string. */
    interface GroupCallSignalListener {
        void onCallSignalReceived(Map<String, String> map);
    }
}
