/*
 * Forwards call-duration updates to a listener on a dedicated background thread. The constructor
 * starts the thread and binds a Handler to its looper. onDuration posts a task, and the listener
 * is checked both before posting and when the task runs, so clearing it in between drops the
 * update. After release() the handler is null, so later updates are silently dropped.
 */
package cn.rongcloud.calllib.impl;

import android.os.Handler;
import android.os.HandlerThread;

import cn.rongcloud.calllib.api.callback.RCCallDurationListener;

public final class CallDurationListenerWrapper extends RCCallDurationListener {
    private HandlerThread mCallBackHandlerThread = new HandlerThread( "CallDurationCallbackThread");
    private Handler mCallbackHandler;
    private RCCallDurationListener mCallDurationListener;

    private void postCallback(final Runnable runnable) {
        if (mCallbackHandler == null || mCallDurationListener == null) {
            return;
        }
        mCallbackHandler.post(runnable);
    }

    public CallDurationListenerWrapper() {
        mCallBackHandlerThread.start();
        mCallbackHandler = new Handler(mCallBackHandlerThread.getLooper());
    }

    /**
     * 设置监听器
     * */
    public void setCallDurationListener(RCCallDurationListener listener) {
        this.mCallDurationListener = listener;
    }


  /**
   * 释放资源，停止回调线程
   * */
  public void release() {
    // Quits the looper, which ends the thread once pending messages are handled. The handler is
    // then nulled so postCallback stops queuing work.
    if (mCallBackHandlerThread != null) {
      mCallBackHandlerThread.getLooper().quit();
    }
    mCallBackHandlerThread = null;
    if (mCallbackHandler != null) {
      mCallbackHandler.getLooper().quit();
    }
    mCallbackHandler = null;
  }

  /**
   * 在回调线程中通知监听器通话时长
   */
  @Override
  public void onDuration(final long duration) {
    postCallback(new Runnable() {
      @Override
      public void run() {
        // The listener may have been replaced or cleared after posting, so it is read again on the
        // callback thread.
        if (mCallDurationListener == null) {
          return;
        }
        mCallDurationListener.onDuration(duration);
      }
    });
  }
}
