/*
 * Joins an RTC room as a call room through RTCManager and blocks in onCall until the join
 * completes. The room configuration is built once in the constructor from RCCallConfig, using its
 * join type and its audio and video encryption switches, and is reused unchanged on every attempt.
 * On success the joined RCRTCRoom goes to the result callback, and a non-retryable failure is sent
 * there too. A retryable failure sets needRetry and keeps the error code in the shared
 * RetryResults.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallConfig;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCRoomConfig;
import cn.rongcloud.rtc.base.RCRTCRoomType;

import java.util.concurrent.locks.LockSupport;

public class JoinRTCRoomWork extends RetryWork {

    private final static String TAG = "JoinRTCRoomWork";
    private final IRCCallResultDataCallback<RCRTCRoom> mResultDataCallback;
    private final RetryResults mResults;
    private final String mRoomId;
    private final RCRTCRoomConfig mRoomConfig;
    private boolean mNeedRetry;

    public JoinRTCRoomWork(
            String roomId,
            RCCallConfig callConfig,
            IRCCallResultDataCallback<RCRTCRoom> resultDataCallback) {
        // The room id also serves as the id given to the superclass.
        super(roomId, TAG);
        mResultDataCallback = resultDataCallback;
        mRoomId = roomId;
        mResults = new RetryResults();
        // callConfig is read only here and must be non-null. The room type is fixed to CALL
        // whatever the config holds.
        mRoomConfig =
                RCRTCRoomConfig.Builder.create()
                        .setRoomType(RCRTCRoomType.CALL)
                        .setJoinType(callConfig.getJoinType())
                        .enableVideoEncryption(callConfig.isVideoEncryptionEnable())
                        .enableAudioEncryption(callConfig.isAudioEncryptionEnable())
                        .build();
    }

    @Override
    public RetryResults onCall() {
        Thread currentThread = Thread.currentThread();
        RTCManager.getInstance()
                .joinRoom(
                        mRoomId,
                        mRoomConfig,
                        new IRCCallResultDataCallback<RCRTCRoom>() {
                            @Override
                            public void onSuccess(RCRTCRoom rcrtcRoom) {
                                mResults.setNeedRetry(false);
                                // Waking the worker before delivering the room means onCall can
                                // return while the callback is still handling the room.
                                LockSupport.unpark(currentThread);
                                mResultDataCallback.onSuccess(rcrtcRoom);
                            }

                            @Override
                            public void onFailed(CallErrorCode errorCode) {
                                // Whether the failure can be retried comes from the numeric error
                                // code. The room id is logged with the code and the decision.
                                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                                CallReportUtil.libError(
                                        "CallProcessLog",
                                        "roomId|code|needRetry|desc",
                                        mRoomId,
                                        errorCode.getValue(),
                                        mNeedRetry,
                                        TAG);
                                mResults.setNeedRetry(mNeedRetry);
                                if (mNeedRetry) {
                                    mResults.setObject(errorCode);
                                } else {
                                    mResultDataCallback.onFailed(errorCode);
                                }
                                LockSupport.unpark(currentThread);
                            }
                        });
        // A permit left by an earlier unpark makes this return immediately.
        LockSupport.park();
        return mResults;
    }
}
