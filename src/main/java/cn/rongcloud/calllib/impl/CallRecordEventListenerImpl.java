/*
 * Relays call-record read-status events to a listener on the Handler passed in by the caller.
 * Callbacks therefore run on whichever thread owns that handler's looper. Each event is logged. If
 * either the handler or the listener is missing, the event is logged as an error and dropped. The
 * listener is checked again when the posted task runs.
 */
package cn.rongcloud.calllib.impl;

import android.os.Handler;

import cn.rongcloud.calllib.api.callback.IRCCallRecordEventListener;
import cn.rongcloud.calllib.utils.CallReportUtil;

public final class CallRecordEventListenerImpl extends IRCCallRecordEventListener {
  private final Handler mCallBackHandler;
  private IRCCallRecordEventListener mListener;

  public CallRecordEventListenerImpl(Handler handler) {
    mCallBackHandler = handler;
  }

  /**
   * 设置监听器
   */
  public void setCallRecordEventListener(IRCCallRecordEventListener listener) {
    mListener = listener;
    // The listener can be swapped at any time; only the value seen when a posted task runs
    // receives the event.
    CallReportUtil.libStatus("CallProcessLog","desc","setCallRecordEventListener : " + mListener);
  }

    private void postCallback(final Runnable runnable) {
        if (mCallBackHandler == null || mListener == null) {
            CallReportUtil.libError("onCallRecordReadStatus", "callBackHandler|IRCCallRecordEventListener", mCallBackHandler, mListener);
            return;
        }
        mCallBackHandler.post(runnable);
    }

  @Override
  public void onCallRecordReadStatus(final String userId, final String callId) {
    CallReportUtil.libStatus("onCallRecordReadStatus","userId|callId",userId,callId);
        postCallback(new Runnable() {
            @Override
            public void run() {
                // Covers a listener cleared between posting and running; the event is logged and
                // discarded.
                if (mListener == null) {
                    CallReportUtil.libError("onCallRecordReadStatus","desc","listener is empty");
                    return;
                }
                mListener.onCallRecordReadStatus(userId, callId);
    }
  });
  }
}
