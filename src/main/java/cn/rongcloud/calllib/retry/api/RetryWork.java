/*
 * Base class for one unit of retryable work: call() wraps the subclass's onCall() between a task
 * log and a result log keyed by call id, tag and sequence id, and returns the result unchanged.
 */
package cn.rongcloud.calllib.retry.api;

import cn.rongcloud.calllib.utils.CallReportUtil;

/**
 * 封装执行接口任务
 */
public abstract class RetryWork {
    protected final String TAG;
    protected final String mCallId;
    protected final String mSequenceId;

    public RetryWork(String callId, String tag, String sequenceId) {
        mCallId = callId;
        TAG = tag;
        mSequenceId = sequenceId;
    }

    public RetryWork(String callId, String tag) {
        // Without a sequence id the logs carry an empty string.
        this(callId, tag, "");
    }

    public final RetryResults call() {
        CallReportUtil.libTask("(CP)WorkTask", "callId|tag|sequenceId", mCallId, TAG, mSequenceId);
        RetryResults retryResults = onCall();
        // A null result is logged as no retry but is still returned as null.
        boolean isRetry = retryResults != null ? retryResults.isNeedRetry() : false;
        CallReportUtil.libRes("(CP)WorkTask", "callId|tag|sequenceId|isRetry", mCallId, TAG, mSequenceId, isRetry);
        return retryResults;
    }

    protected abstract RetryResults onCall();

    public String getCallId() {
        return mCallId;
    }

    public String getTAG() {
        return TAG;
    }

    public String getSequenceId() {
        return mSequenceId;
    }
}
