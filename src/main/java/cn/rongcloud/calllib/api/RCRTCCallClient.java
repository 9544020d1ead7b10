package cn.rongcloud.calllib.api;

import android.content.Context;

import cn.rongcloud.calllib.api.callback.IRCCallListener;
import cn.rongcloud.calllib.api.callback.IRCCallRecordEventListener;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCHangupCallback;
import cn.rongcloud.calllib.api.callback.IRCInviteCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCReceivedCallListener;
import cn.rongcloud.calllib.api.callback.IRCStartCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.RCCallDurationListener;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.impl.RCCallTimeStampInfo;
import cn.rongcloud.calllib.utils.CallExtension;
import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCScreenShareOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCJoinedRoomInfo;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;
import java.util.Map;

/**
 * RCRTCCallClient 类用于处理语音通话功能的类<br>
 * 如果实现一对一语音通话、多人语音通话，邀请他人入会，他人接听、拒绝、挂断、
 * 语音通话切换为视频通话或视频通话切换为语音通话，等功能都有此类的方法完成<br/>
 */
public abstract class RCRTCCallClient {

    /**
     * 获取 CallLib 版本号
     *
     * @return CallLib 版本号
     */
    public static String getVersion() {
        // The value is a fixed literal, so it must be edited by hand whenever the library version
        // changes.
        return "0.0.4";
    }

    /**
     * RCRTCCallClient 用于管理 Call 操作
     *
     * @return RCRTCCallClient 实例
     */
    public static RCRTCCallClient getInstance() {
        // Every caller shares the single instance held by RCCallClientImpl; this abstract class
        // never creates its own.
        return RCCallClientImpl.getInstance();
    }

    /**
     * 设置接受通话消息监听
     *
     * @param listener IRCReceivedCall 监听实体类 RCReceivedCallListener
     */
    public abstract void setReceivedCallListener(IRCReceivedCallListener listener);

    /**
     * 设置语音通话事件监听
     *
     * @param listener IRCCallListener 语音通话事件的监听 RCIRCCallListener
     */
    public abstract void setVoIPCallListener(IRCCallListener listener);

    /**
     * 设置 RCCallDuration 接口监听，用于接受 RCCall 状态
     *
     * @param listener 通话时长监听
     */
    public abstract void setCallDurationListener(RCCallDurationListener listener);

    // -------------------------------大分割线--------------多人通话相关方法----------------大分割线-------------------------------- //
    /**
     * 发起多人通话
     *
     * @param startCallConfig 通话者信息体
     * @param users           被邀请方列表
     * @param callConfig      通话配置信息
     * @param extension       发起通话时携带的自定义数据
     * @param callback        发起通话回调
     */
    public abstract void startMultiCall(
            RCStartCallConfig startCallConfig,
            List<RCUserData> users,
            RCCallConfig callConfig,
            CallExtension extension,
            IRCStartCallResultDataCallback callback);

    /**
     * 发起多人通话
     *
     * @param targetInfo 通话者信息体
     * @param users      被呼叫人列表
     * @param callConfig 通话配置信息
     * @param callback   发起通话回调
     */
    public abstract void startMultiCall(
            RCTargetInfo targetInfo, List<RCUserData> users, RCCallConfig callConfig, IRCStartCallResultDataCallback callback);

    // -------------------------------大分割线--------------1V1通话相关方法----------------大分割线-------------------------------- //

    /**
     * （1V1）发起通话
     *
     * @param targetInfo 通话者信息体
     * @param userData   被呼叫人
     * @param callConfig 通话配置信息
     * @param callback   发起通话回调
     * @param secretChat 是否保密聊天
     * @param extension  每次发起通话自定义传递
     */
    public abstract void startSingleCall(
            RCTargetInfo targetInfo,
            RCUserData userData,
            RCCallConfig callConfig,
            RCSecretChat secretChat,
            CallExtension extension,
            IRCStartCallResultDataCallback callback);

    /**
     * （1V1）发起通话
     *
     * @param startCallConfig 通话者信息
     * @param userData        被呼叫人
     * @param callConfig      通话配置信息
     * @param callback        发起通话回调
     * @param secretChat      是否保密聊天
     */
    public abstract void startSingleCall(
            RCStartCallConfig startCallConfig,
            RCUserData userData,
            RCCallConfig callConfig,
            RCSecretChat secretChat,
            IRCStartCallResultDataCallback callback);

    /**
     * 邀请他人进入当前通话
     *
     * @param userDataList 邀请用户
     * @param extension    每次邀请动作携带自定义数据
     * @param callback     邀请结果回调
     */
    public abstract void inviteCall(
            List<RCUserData> userDataList,
            CallExtension extension,
            IRCCallResultDataCallback<List<RCCallUser>> callback);

    /**
     * 邀请他人进入当前通话
     *
     * @param userDataList 邀请用户
     * @param callback     邀请结果回调
     */
    public abstract void inviteCall(List<RCUserData> userDataList, IRCInviteCallResultDataCallback callback);

    /**
     * 接听通话
     *
     * @param callId         当前呼叫的唯一标识通过 incomingCall {@link IRCReceivedCallListener#onReceivedCall(RCRTCRongCallSession)}
     *                       或者 getCallSession {@link #getCallSession(String, IRCCallResultDataCallback)} 获取
     * @param callConfig     配置结构体
     * @param extra          接受通话时候的自定义数据，对方能收到
     * @param callback       接听通话结果回调
     */
    public abstract void acceptCall(String callId, RCCallConfig callConfig, String extra
            , IRCCallResultCallback callback);

    /**
     * 挂断通话
     *
     * @param callback 挂断通话结果回调，用于通知处理成功或失败
     */
    public abstract void hangUpCall(IRCHangupCallback callback);

    /**
     * The code is passed through unchanged as the hang-up code, and the extension carries custom
     * data with this hang-up.
     */
    public abstract void hangUpCall(String callId, int code, CallExtension extension, IRCHangupCallback callback);

    /**
     * 忙线时挂断电话
     *
     * @param callId   当前呼叫的唯一标识通过 incomingCall {@link IRCReceivedCallListener#onReceivedCall(RCRTCRongCallSession)}
     *                 或者 getCallSession {@link #getCallSession(String, IRCCallResultDataCallback)} 获取
     * @param callback 用于通知处理成功或失败
     */
    public abstract void hangupForBusyRing(String callId, IRCCallResultCallback callback);

    /**
     * 加入通话
     *
     * @param roomId   房间号
     * @param callback 加入结果回调 IRCCallResultCallback
     */
    public abstract void joinCall(String roomId, RCCallConfig callConfig, IRCCallResultCallback callback);

    /**
     * 请求媒体切换
     *
     * @param targetIds 通话中的用户 Id
     * @param type      切换到的通话媒体类型（视频或音频）
     * @param callback  请求回调{@link IRCCallResultDataCallback} 用于通知处理成功或失败
     */
    public abstract void requestChangeMediaType(List<String> targetIds, RCRTCMediaType type, IRCCallResultDataCallback<String> callback);

    /**
     * 回复音视频切换邀请
     *
     * @param callId   音视频切换邀请的事件 id，在 requestChangeMediaType 时返回
     * @param accept   是否同意音视频切换
     * @param callback 回复切换邀请回调 {@link IRCCallResultCallback } 用于通知处理成功或失败
     */
    public abstract void responseChangeMediaType(String callId, boolean accept, IRCCallResultCallback callback);

    /**
     * 取消音视频切换邀请
     *
     * @param callId   音视频切换邀请的事件 id，在 requestChangeMediaType 时返回
     * @param callback 取消切换邀请回调 {@link IRCCallResultCallback } 用于通知处理成功或失败
     */
    public abstract void cancelChangeMediaType(String callId, IRCCallResultCallback callback);

    // -------------------------------大分割线--------------WebRTC相关方法----------------大分割线-------------------------------- //

    /**
     * 注册 RTC 状态报告监听器
     *
     * @param listener 状态监听
     */
    public abstract void registerStatusReportListener(IRCRTCStatusReportListener listener);

    /**
     * 取消注册 RTC 状态报告监听器
     */
    public abstract void unregisterStatusReportListener();

    /**
     * 设置扩展消息
     */
    public abstract void setCallAttribute(String key, String value, MessageContent message, final IRCCallResultCallback callback);

    /**
     * 删除扩展消息
     */

    public abstract void deleteCallAttributes(List<String> attributeKeys, MessageContent message, final IRCCallResultCallback callback);

    /**
     * 查询扩展消息
     */

    public abstract void getCallAttributes(List<String> attributeKeys, final IRCCallResultDataCallback<Map<String, String>> callback);
    // -------------------------------大分割线--------------系统相关方法----------------大分割线-------------------------------- //

    /**
     * 设置是否通过扬声器播放语音
     */
    public abstract void enableSpeaker(boolean enable);

    /**
     * 返回扬声器是否已启用
     */
    public abstract boolean isSpeakerphoneEnabled();

    /**
     * The result comes back through the callback as an array of joined-room infos rather than as a
     * return value.
     */
    public abstract void queryJoinedRoom(IRCRTCResultDataCallback<RCRTCJoinedRoomInfo[]> callback);

    /**
     * The callId must come from an incoming call or from an earlier session lookup, as in
     * acceptCall.
     */
    public abstract void getCallSession(String callId, final IRCCallResultDataCallback<RCRTCRongCallSession> callback);

    // -------------------------------大分割线--------------流订阅相关操作----------------大分割线-------------------------------- //

    /// 订阅流
    ///
    /// @param subscribedStreamList 订阅流列表
    /// @param callback             结果回调
    public abstract void subscribeStreams(List<? extends RCRTCInputStream> subscribedStreamList, IRCCallResultCallback callback);

    /// 订阅流
    ///
    /// @param stream   订阅流
    /// @param callback 结果回调
    public abstract void subscribeStream(RCRTCInputStream stream, IRCCallResultCallback callback);

    /**
     * 取消订阅远端流
     */
    public abstract void unsubscribeStreams(List<? extends RCRTCInputStream> unsubscribedStream, IRCCallResultCallback callback);

    /**
     * 取消订阅单个远端流
     */
    public abstract void unsubscribeStream(RCRTCInputStream stream, IRCCallResultCallback callback);

    /**
     * 同时订阅和取消订阅流
     */

    public abstract void subscribeAndUnsubscribeStreams(List<? extends RCRTCInputStream> subscribedStreamList,
                                                        List<? extends RCRTCInputStream> unsubscribeStreamList,
                                                        IRCCallResultCallback callback);

    // --------------------------------纯分割线---------------------------------------- //

    public abstract RCCallAudioVideoStream createLocalAudioVideoStream(RCRTCConfig config);

    /**
     * This overload takes no RCRTCConfig, so the implementation decides the stream configuration.
     */
    public abstract RCCallAudioVideoStream createLocalAudioVideoStream();

    /**
     * This returns the screen-share stream instead of creating one, so repeated calls may hand
     * back a shared object.
     */
    public abstract RCRTCScreenShareOutputStream getScreenShareVideoStream();

    /**
     * The video is read from the file at path; replace and playback go to the engine as given,
     * and the tag names the stream.
     */
    public abstract RCRTCFileVideoOutputStream createFileVideoOutputStream(String path,
                                                                           boolean replace,
                                                                           boolean playback,
                                                                           String tag,
                                                                           RCRTCVideoStreamConfig config);

    /**
     * The tag names the created video stream, and config sets its video parameters.
     */
    public abstract RCRTCVideoOutputStream createVideoOutputStream(String tag, RCRTCVideoStreamConfig config);

    /**
     * 发布流
     *
     * @param streamList 待发布的流
     * @param callback   异步回调
     */
    public abstract void publishStreams(List<? extends RCRTCOutputStream> streamList, IRCCallResultCallback callback);

    /**
     * 取消发布流
     *
     * @param streamList 待取消发布的流
     * @param callback   异步回调
     */
    public abstract void unpublishStreams(List<RCRTCOutputStream> streamList, IRCCallResultCallback callback);

    /**
     * 获取已经发布成功的 RTC 流
     */
    public abstract List<RCRTCOutputStream> getPublishedStreams();

    /**
     * This is the single-stream form of publishStreams and reports through the same kind of
     * callback.
     */
    public abstract void publishStream(RCRTCOutputStream stream, IRCCallResultCallback callback);

    /**
     * This is the single-stream form of unpublishStreams.
     */
    public abstract void unpublishStream(RCRTCOutputStream stream, IRCCallResultCallback callback);
    // --------------------------------纯分割线---------------------------------------- //

    public abstract RCRTCRongCallSession getCurrentCallSession();


    // --------------------------------纯分割线----------------------------//
    // --------------------------------通话记录对外接口部分----------------------------//

    /**
     * 获取当前登录用户的通话记录.
     *
     * @param syncTime 获取记录指定起点时间
     * @param pageSize 获取记录的条数
     * @param order    获取记录排序方式
     * @param callback 异步返回的结果回调
     */
    public abstract void getCallRecords(long syncTime, int pageSize, int order, IRCCallResultDataCallback<RCCallRecord> callback);

    /**
     * 删除当前登录用户的通话记录
     */
    public abstract void deleteCallRecords(List<String> callIds, IRCCallResultCallback callback);

    /**
     * 获取当前用户的通话状态
     */
    public abstract void getCurrentUserHasCallStatus(final IRCCallResultDataCallback<RCHasCallStatus> callback);

    /**
     * 根据当前用户查询未结束的通话记录列表
     */
    public abstract void getCurrentUserHasNotEndedCallRecords(final IRCCallResultDataCallback<List<RCNotEndedCallRecord>> callback);

    /**
     * 删除当前用户未结束的通话记录
     */
    public abstract void cleanCurrentUserCallRecords(IRCCallResultCallback callback);

    /**
     * 判断特定用户，是否支持当前版本
     */
    public abstract void queryUserSupport(String userId, IRCCallResultDataCallback<Boolean> dataCallback);

    /**
     * 获取通话的具体通话时长
     */
    public abstract void getCallTimeInfo(String callId, IRCCallResultDataCallback<Long> callback);

    /**
     * 获取通话记录界面使用的时间数据
     *
     * @param callId 通话记录 Id
     */
    public abstract void getCallTimeData(String callId, IRCCallResultDataCallback<RCCallTimeInfo> callback);

    /**
     * 获取通话时间戳信息
     */
    public abstract void getCallTimeStampData(String callId, IRCCallResultDataCallback<RCCallTimeStampInfo> callback);

    /**
     * 清除 callSession，确保可以拨打下一次
     */

    public abstract void cleanCurrentUserCallSession(boolean allDevice
            , final IRCCallResultCallback callback);

    /**
     * 设置是否静音所有远端音频
     */
    public abstract void muteAllRemoteAudio(boolean isMute, IRCCallResultCallback callback);

    /**
     * 获取发起单人通话前需要的参数
     */
    public abstract void querySingleCallPreParams(RCUserData callee, IRCCallResultDataCallback<RCSingleCallPreParams> callback);

    /**
     * 上报最后已读的通话
     */
    public abstract void reportLastReadCall(String callId, IRCCallResultCallback callback);

    /**
     * 通话信息相关事件的监听事件
     *
     * @param listener 通话信息监听
     */
    public abstract void setCallRecordEventListener(IRCCallRecordEventListener listener);

    // -------------------------------大分割线--------------其他相关----------------大分割线-------------------------------- //
    public abstract void startCamera(int cameraId, boolean mirror, final IRCCallResultDataCallback<Boolean> callback);
    /**
     * This pairs with startCamera, and its result is reported only through the callback.
     */
    public abstract void stopCamera(IRCCallResultCallback callback);
    public abstract void checkIMConnectStatus(String token);
    /**
     * This returns an array, so callers must know the meaning and order of its elements instead of
     * reading one value.
     */
    public abstract long[] getCurrentStandardTimeMillis();

    /**
     * offerMessage is the raw pushed payload as a string; it is not a parsed Message.
     */
    public abstract void receiveCallPush(String offerMessage);
    public abstract void receiveCallMissedPush(String offerMessage);
    public abstract void sendTestMessage();

    public abstract Context getContext();
    /**
     * The type selects the message, and the varargs objects are read according to that type.
     */
    public abstract void sendCustomMessage(int type,Object... objects);
    public abstract void onPermissionDenied();
    /**
     * This feeds an IM message received elsewhere into the call logic.
     */
    public abstract void onReceiveMessage(Message message);
}
