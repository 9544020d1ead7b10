/*
 * Receives a no-argument notice when a group call ends for one of several exception reasons.
 */
package cn.rongcloud.callplus.impl;

/**
 * 发生异常的回调
 *
 */
public interface IRCCallUserExceptionStateListener {

    void onExceptionState();
}
