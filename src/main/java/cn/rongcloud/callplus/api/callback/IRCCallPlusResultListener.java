package cn.rongcloud.callplus.api.callback;

import cn.rongcloud.calllib.api.RCCallPlusOrder;
import cn.rongcloud.callplus.api.RCCallPlusCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusRecordInfo;
import cn.rongcloud.callplus.api.RCCallPlusUser;

import java.util.List;

/**
 * Result callbacks for asynchronous calls. Every method defaults to a no-op, so an unhandled
 * result is dropped without any error.
 */
public interface IRCCallPlusResultListener {

    /**
     * 发起通话
     */
    default void onStartCall(RCCallPlusCode code, String callId, List<RCCallPlusUser> busyUserList) {
    }

    /**
     * 加入通话
     */
    default void onJoinCall(RCCallPlusCode code, String callId) {
    }

    /**
     * 邀请成员
     *
     * @param code     请求是否成功
     * @param callId   通话 id
     * @param userIds  被邀请的用户 id
     * @param userList 邀请结果中的用户
     */
    default void onInvite(RCCallPlusCode code, String callId, List<String> userIds, List<RCCallPlusUser> userList) {
    }

    /**
     * 接受邀请的返回值
     */
    default void onAccept(RCCallPlusCode code, String callId) {
    }

    /**
     * 挂断的返回值
     */
    default void onHangup(RCCallPlusCode code, String callId) {
    }

    /**
     * 开启默认摄像头
     */
    default void onStartCamera(RCCallPlusCode code, boolean mirror) {
    }

    /**
     * 开启指定摄像头
     *
     * @param code     startCamera 的调用结果
     * @param cameraId 摄像头 id
     * @param mirror   是否镜像
     */
    default void onStartCamera(RCCallPlusCode code, int cameraId, boolean mirror) {
    }

    /**
     * 关闭摄像头
     */
    default void onStopCamera(RCCallPlusCode code) {
    }

    /**
     * 切换默认摄像头
     */
    default void onSwitchCamera(RCCallPlusCode code, boolean isFrontCamera) {
    }

    /**
     * 切换到指定摄像头
     *
     * @param code          switchCamera 的调用结果
     * @param cameraId      摄像头 id
     * @param mirror        是否镜像
     * @param isFrontCamera 是否为前置摄像头
     */
    default void onSwitchCamera(RCCallPlusCode code, int cameraId, boolean mirror, boolean isFrontCamera) {
    }

    /**
     * 从服务器获取通话记录
     */
    default void onGetCallRecordsFromServer(RCCallPlusCode code, RCCallPlusRecordInfo record) {
    }

    /**
     * 按指定顺序从服务器获取通话记录
     */
    default void onGetCallRecordsFromServer(RCCallPlusCode code, RCCallPlusRecordInfo record, RCCallPlusOrder order) {
    }

    /**
     * 从服务器删除指定 callId 的通话记录
     */
    default void onDeleteCallRecordsFromServer(RCCallPlusCode code, List<String> callIds) {
    }

    /**
     * 获取当前最近通话列表
     */
    default void onGetAvailableCallRecordsFromServer(RCCallPlusCode code, List<RCCallPlusCallRecord> recordList) {
    }

    /**
     * 从服务器删除当前最近通话列表
     */
    default void onDeleteAllCallRecordsFromServer(RCCallPlusCode code) {
    }

    /**
     * 请求修改通话媒体类型返回结果
     */
    default void onRequestChangeMediaType(RCCallPlusCode code, String callId, String transactionId, RCCallPlusMediaType mediaType) {
    }

    /**
     * 回复修改通话媒体类型请求结果
     */
    default void onReplyChangeMediaType(RCCallPlusCode code, String callId, String transactionId, boolean isAgreed) {
    }

    /**
     * 取消修改通话媒体类型请求结果
     */
    default void onCancelChangeMediaType(RCCallPlusCode code, String callId, String transactionId) {
    }
}
