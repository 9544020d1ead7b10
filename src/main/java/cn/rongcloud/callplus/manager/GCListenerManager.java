package cn.rongcloud.callplus.manager;

import android.annotation.SuppressLint;
import android.util.Log;

import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.api.callback.ICallPlusEventListener;
import cn.rongcloud.callplus.impl.CallPlusEventListenerImpl;
import cn.rongcloud.callplus.impl.GroupCallListenerImpl;
import cn.rongcloud.callplus.impl.GroupCallReceivedListenerImpl;

import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;

/**
 * Process-wide singleton created lazily by the holder class on first getInstance call.
 */
public final class GCListenerManager {

    private GroupCallListenerImpl mGroupCallListener;

    private GroupCallReceivedListenerImpl mGroupCallReceivedListener;

    private CallPlusEventListenerImpl mCallPlusEventListenerImpl;


    private static class Holder {
        static GCListenerManager manager = new GCListenerManager();
    }

    public static GCListenerManager getInstance() {
        return Holder.manager;
    }

    /**
     * 设置 GroupCallListener 监听
     */
    public void setVoIPCallListener() {
        // Registers only once; later calls keep the first listener.
        if (mGroupCallListener != null) return;
        mGroupCallListener = new GroupCallListenerImpl();
        RCRTCCallClient.getInstance().setVoIPCallListener(mGroupCallListener);
    }

    /**
     * 事件监听
     *
     * @param listener 如果需要移除监听，传 null
     */
    @SuppressLint("LongLogTag")
    public void setCallEventListener(ICallPlusEventListener listener) {
        // setVoIPCallListener must have run first, as mGroupCallListener is dereferenced in both
        // branches.
        if (listener == null) {
            RCRTCCallClient.getInstance().setReceivedCallListener(null);
            if (mCallPlusEventListenerImpl != null) {
                mCallPlusEventListenerImpl.release();
            }
            mGroupCallListener.setCallPlusEventListenerImpl(null);
            mCallPlusEventListenerImpl = null;
            mGroupCallReceivedListener = null;
        } else {
            // A non-null listener replaces any previous wrapper without releasing it, and the
            // received-call listener is replaced with it.
            mCallPlusEventListenerImpl = new CallPlusEventListenerImpl(listener);
            mGroupCallListener.setCallPlusEventListenerImpl(mCallPlusEventListenerImpl);
            mGroupCallReceivedListener = new GroupCallReceivedListenerImpl(mCallPlusEventListenerImpl);
            RCRTCCallClient.getInstance().setReceivedCallListener(mGroupCallReceivedListener);
        }
        IRongCoreListener.ConnectionStatusListener.ConnectionStatus connectionStatus = RongCoreClient.getInstance().getCurrentConnectionStatus();
        // Reports through CallReportUtil only while connected; otherwise it only writes a local
        // debug log.
        if (connectionStatus == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            CallReportUtil.appStatus("(CallPlus)setCallEventListener",
                    "listener", listener);
        } else {
            Log.d("(CallPlus)setCallEventListener", "listener: " +
                    "" + listener +
                    " ,connectionStatus : " + connectionStatus.name());
        }
    }


    /**
     * Calling this twice, or before setVoIPCallListener, dereferences a null mGroupCallListener.
     * After it, setVoIPCallListener registers a new listener.
     */
    public void release() {
        if (mCallPlusEventListenerImpl != null) {
            mCallPlusEventListenerImpl.release();
        }
        mCallPlusEventListenerImpl = null;
        // The listener stays registered with RCRTCCallClient; only its reference to the event
        // wrapper is cleared.
        mGroupCallListener.setCallPlusEventListenerImpl(null);
        mGroupCallListener = null;
        mGroupCallReceivedListener = null;
    }
}
