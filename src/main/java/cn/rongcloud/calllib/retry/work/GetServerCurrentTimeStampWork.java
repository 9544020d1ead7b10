/*
 * Measures the offset between the server clock and the local clock by timing one
 * getServerCurrentTimeStamp request, and blocks in onCall until the reply arrives. The round trip
 * decides the outcome. A round trip no longer than CallUtils.MILLISECONDS_MIN is final and goes to
 * the result callback. A longer one asks for a retry, and if it is also below MILLISECONDS_MAX it
 * is first handed to LowestStandardCallback. Failures are split into retryable and final in the
 * same way as in the other works.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;

import java.util.concurrent.locks.LockSupport;

public class GetServerCurrentTimeStampWork extends RetryWork {

    private final static String TAG = "retryGetServerCurrentTimeStampWork";
    private final IRCCallResultDataCallback<Object[]> mResultDataCallback;
    private final RetryResults mResults;
    private final LowestStandardCallback mLowestStandardCallback;
    /**
     * Server time minus the local send time, corrected by half the round trip; recomputed on every
     * successful reply.
     */
    private long timeDifference;
    private long roundTripTime;
    private long startRequestTime;
    private long endRequestTime;
    private boolean mNeedRetry;

    public GetServerCurrentTimeStampWork(
            IRCCallResultDataCallback<Object[]> callback, LowestStandardCallback lowestCallback) {
        super("", TAG);
        mResultDataCallback = callback;
        mResults = new RetryResults();
        mLowestStandardCallback = lowestCallback;
    }

    @Override
    public RetryResults onCall() {
        // Taken before the request is sent, so the round trip covers the whole signalling
        // exchange.
        startRequestTime = System.currentTimeMillis();
        Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance()
                .getServerCurrentTimeStamp(
                        new IRCCallResultDataCallback<Long>() {
                            @Override
                            public void onSuccess(Long syncTime) {
                                endRequestTime = System.currentTimeMillis();
                                roundTripTime = endRequestTime - startRequestTime;
                                // Assumes the server stamped its time halfway through the trip.
                                // With start 1000, end 1200 and server time 5100, the round trip
                                // is 200 and the offset is 5100 - 1000 - 100 = 4000.
                                timeDifference =
                                        syncTime - startRequestTime - roundTripTime / 2;

                                CallReportUtil.libRes(
                                        "CallProcessLog",
                                        "startRequestTime|roundTripTime|timeDifference|desc",
                                        startRequestTime,
                                        roundTripTime,
                                        timeDifference,
                                        TAG);

                                // A round trip above MILLISECONDS_MIN is never accepted as final
                                // and always requests a retry. Only when it is also below
                                // MILLISECONDS_MAX is the sample passed to the lowest-standard
                                // callback first.
                                if (roundTripTime > CallUtils.MILLISECONDS_MIN) {
                                    if (roundTripTime < CallUtils.MILLISECONDS_MAX) {
                                        mLowestStandardCallback.onSuccess(
                                                timeDifference, roundTripTime);
                                    }
                                    mResults.setNeedRetry(true);
                                    LockSupport.unpark(currentThread);
                                    return;
                                }

                                // Reached only when the round trip is at most MILLISECONDS_MIN.
                                // The result array holds the offset, then the round trip, both
                                // boxed as Long.
                                mResults.setNeedRetry(false);
                                LockSupport.unpark(currentThread);
                                mResultDataCallback.onSuccess(
                                        new Object[] {timeDifference, roundTripTime});
                            }

                            @Override
                            public void onFailed(CallErrorCode errorCode) {
                                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                                CallReportUtil.libError(
                                        "CallProcessLog",
                                        "code|needRetry|desc",
                                        errorCode.getValue(),
                                        mNeedRetry,
                                        TAG);
                                mResults.setNeedRetry(mNeedRetry);
                                if (mNeedRetry) {
                                    mResults.setObject(errorCode);
                                } else {
                                    // The result callback is called without a null check, so it
                                    // must be supplied. The same holds for the lowest-standard
                                    // callback whenever a sample falls between the bounds.
                                    mResultDataCallback.onFailed(errorCode);
                                }
                                LockSupport.unpark(currentThread);
                            }
                        });

        LockSupport.park();
        return mResults;
    }
}
