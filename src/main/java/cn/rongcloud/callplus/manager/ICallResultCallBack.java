/*
 * Callback with a single onComplete signal that carries no result values.
 */
package cn.rongcloud.callplus.manager;

public interface ICallResultCallBack {
    void onComplete();
}
