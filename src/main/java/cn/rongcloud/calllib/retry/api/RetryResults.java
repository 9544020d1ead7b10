/*
 * Outcome of one work attempt: an untyped payload and a flag telling the executor whether another
 * attempt should follow.
 */
package cn.rongcloud.calllib.retry.api;

/**
 * 执行接口返回结果
 */
public class RetryResults {
    private Object mObject;
    private boolean mNeedRetry;

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public boolean isNeedRetry() {
        return mNeedRetry;
    }

    public void setNeedRetry(boolean needRetry) {
        mNeedRetry = needRetry;
    }
}
