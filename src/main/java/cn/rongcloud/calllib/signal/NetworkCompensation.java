/*
 * Fetches missed downstream call data and call status through retrying background work, and sends
 * acks for downstream data, while keeping seq ids in a shared list. reportDownDataAck adds an id
 * before sending its ack and removes it once the ack succeeds; a successful getDownDataBySeqId or
 * getCallStatus also removes its id. Other code asks through contains whether an id is still
 * listed. Each fetch wraps a work item and its result callback in a TimeIntervalStrategy with a
 * listener for finished or interrupted retries, then queues it on the shared RetryClient; every
 * outcome is also reported through CallReportUtil.
 */
package cn.rongcloud.calllib.signal;

import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;
import cn.rongcloud.calllib.retry.work.GetCallStatusWork;
import cn.rongcloud.calllib.retry.work.GetDownDataBySeqId;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkCompensation {

    /**
     * Seq ids added by reportDownDataAck and not yet cleared by a success callback. The list is
     * written from those callbacks and read through contains, and a copy-on-write list lets reads
     * proceed alongside writes without extra locking. Duplicates are kept: adding an id twice and
     * removing it once leaves it present.
     */
    private final CopyOnWriteArrayList<String> mAckedSeqIds = new CopyOnWriteArrayList<>();

    /**
     * Single-entry interval array handed to setTimeInterval for getCallStatus, in place of the
     * CallUtils.retryTimeInterval() values used by getDownDataBySeqId.
     */
    private static final int[] TIME_INTERVAL_ARRAY = new int[]{0};

    /**
     * The string result reaches callback only on success, which also drops seqId from
     * mAckedSeqIds; failures leave the id listed. A null callback means outcomes are only reported
     * through CallReportUtil.
     */
    public void getDownDataBySeqId(
            final String callId,
            final String seqId,
            final IRCCallResultDataCallback<String> callback) {
        CallReportUtil.libTask("getDownDataBySeqId", "cseqId", seqId);
        GetDownDataBySeqId retryWork =
                new GetDownDataBySeqId(
                        callId,
                        seqId,
                        new IRCCallResultDataCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                CallReportUtil.libRes("getDownDataBySeqId", "cseqId", seqId);

                                // Clears an id that reportDownDataAck may have left listed after a
                                // failed ack, so contains reports false for it from here on.
                                NetworkCompensation.this.remove(seqId);

                                if (callback != null) {
                                    callback.onSuccess(s);
                                }
                            }

                            @Override
                            public void onFailed(CallErrorCode errorCode) {
                                CallReportUtil.libError(
                                        "getDownDataBySeqId",
                                        "seqId|code",
                                        seqId, errorCode.getValue());

                                if (callback != null) {
                                    callback.onFailed(errorCode);
                                }
                            }
                        });
        TimeIntervalStrategy strategy =
                TimeIntervalStrategy.Builder.create(retryWork)
                        .setTag("GetDownDataBySeqId")
                        .setTimeInterval(CallUtils.retryTimeInterval())
                        .setRetryListener(
                                new IRetryListener() {
                                    @Override
                                    public void onComplete(Object o) {

                                        // The retry client hands over the final error as a plain
                                        // Object; anything other than a CallErrorCode throws
                                        // ClassCastException here.
                                        CallErrorCode errorCode = (CallErrorCode) o;
                                        CallReportUtil.libError(
                                                "getDownDataBySeqId",
                                                "seqId|code",
                                                seqId, errorCode.getValue());

                                        if (callback != null) {
                                            callback.onFailed(errorCode);
                                        }
                                    }

                                    @Override
                                    public void onInterrupt() {

                                        // An interruption carries no error of its own, so
                                        // EXECUTION_METHOD_INTERRUPTED is reported in its place.
                                        CallErrorCode errorCode =
                                                CallErrorCode.EXECUTION_METHOD_INTERRUPTED;

                                        CallReportUtil.libError(
                                                "getDownDataBySeqId", "seqId|code", seqId, errorCode.getValue());

                                        if (callback != null) {
                                            callback.onFailed(errorCode);
                                        }
                                    }
                                })
                        .build();

        // Nothing is returned; all results come through the callbacks above.
        RetryClient.getInstance().enqueue(strategy);
    }

    /**
     * Same flow as getDownDataBySeqId, but the work is built from callId alone; cSeq is used only
     * for reporting and for removing an entry from mAckedSeqIds on success.
     */
    public void getCallStatus(String callId, String cSeq, IRCCallResultDataCallback<String> callback) {
        CallReportUtil.libTask("getCallStatus", "cseqId", cSeq);
        GetCallStatusWork retryWork = new GetCallStatusWork(callId, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                CallReportUtil.libRes("getCallStatus", "seqId", cSeq);

                NetworkCompensation.this.remove(cSeq);

                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("getCallStatus", "seqId|code", cSeq, errorCode.getValue());

                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
        TimeIntervalStrategy strategy = TimeIntervalStrategy.Builder.create(retryWork)
                .setTag("GetCallStatusWork")
                .setTimeInterval(TIME_INTERVAL_ARRAY)
                .setRetryListener(new IRetryListener() {

                    @Override
                    public void onComplete(Object o) {

                        // Same rule as in getDownDataBySeqId: the completion object must be a
                        // CallErrorCode.
                        CallErrorCode errorCode = (CallErrorCode) o;
                        CallReportUtil.libError("getCallStatus", "seqId|code", cSeq, errorCode.getValue());

                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }

                    @Override
                    public void onInterrupt() {

                        CallErrorCode errorCode = CallErrorCode.EXECUTION_METHOD_INTERRUPTED;

                        CallReportUtil.libError("getCallStatus", "seqId|code", cSeq, errorCode.getValue());

                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }
                }).build();

        RetryClient.getInstance().enqueue(strategy);
    }

    /**
     * Because the id is recorded before the request, contains returns true while the ack is
     * outstanding and stays true if the ack fails; only a successful ack removes it.
     */
    public void reportDownDataAck(String callId, final String seqId) {
        CallReportUtil.libTask("reportDownDataAck", "cseqId", seqId);
        // TextUtils.isEmpty treats null and "" alike; if either argument is empty, the call is
        // reported and dropped without touching the list or sending anything.
        if (TextUtils.isEmpty(callId) || TextUtils.isEmpty(seqId)) {

            CallReportUtil.libError("reportDownDataAck", "seqId|desc", seqId, "callId or seqId is empty");
            return;
        }

        add(seqId);
        CallSignalManager.getInstance().reportDownDataAck(callId, seqId, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                CallReportUtil.libRes("reportDownDataAck", "cseqId", seqId);
                NetworkCompensation.this.remove(seqId);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("reportDownDataAck", "seqId|code", seqId, errorCode.getValue());
            }
        });
    }

    /**
     * Logs at error level under the networkCompensationData tag; an id already present is appended
     * again, not merged.
     */
    private void add(String value) {
        Log.e("networkCompensationData", "listAdd: " + value);
        mAckedSeqIds.add(value);
    }

    /**
     * Removes only the first occurrence; an absent id is just logged.
     */
    private void remove(String value) {
        Log.e("networkCompensationData", "listRemove: " + value);
        mAckedSeqIds.remove(value);
    }

    /**
     * Each check is logged with its result.
     */
    public boolean contains(String value) {
        boolean inCache = mAckedSeqIds.contains(value);
        Log.e("networkCompensationData", "data: " + value + " , inCache : " + inCache);
        return inCache;
    }
}
