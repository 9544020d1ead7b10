package cn.rongcloud.callplus.api;

/**
 * 通话的目标（会话 id）。
 */
public class RCCallPlusTargetInfo {
}
