/*
 * Takes the clock offset and round trip of a usable sample that is still retried.
 */
package cn.rongcloud.calllib.retry.work;

public abstract class LowestStandardCallback {

    public abstract void onSuccess(long timeDifference, long roundTripTime);
}
