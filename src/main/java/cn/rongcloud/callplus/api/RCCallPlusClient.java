/*
 * Declares the whole call API as abstract methods that CallPlusClientImpl implements. Callers set
 * up with init, register the event, result, status-report and frame listeners, then drive a call
 * through start, accept or join, invite and hangup, with camera, microphone, speaker, view and
 * media-type changes in between, and can query or delete server call records. Only init,
 * enableMicrophone, setVideoConfig and setAudioConfig hand back a result code at once; the other
 * actions return void, and the rest return a state value.
 */
package cn.rongcloud.callplus.api;

import cn.rongcloud.calllib.api.RCCallPlusOrder;
import cn.rongcloud.callplus.api.callback.IRCCallPlusAudioFrameListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusEventListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusResultListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusStatusReportListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusVideoFrameListener;
import cn.rongcloud.callplus.impl.CallPlusClientImpl;

import java.util.List;

/**
 * 音视频通话入口。getInstance() 返回进程内唯一的实现，所有调用在其工作线程上执行。
 */
public abstract class RCCallPlusClient {

    /// API
    public static RCCallPlusClient getInstance() {
        // Delegates to the implementation's own getInstance, so every caller gets whatever
        // instance CallPlusClientImpl hands back.
        return CallPlusClientImpl.getInstance();
    }

    /// API
    public static String getVersion() {
        // A fixed string compiled into the class, not read from build metadata.
        return "1.0.0";
    }

    /**
     * Reports its outcome synchronously as a result code.
     */
    public abstract RCCallPlusResultCode init(RCCallPlusConfig config);

    public abstract void unInit();

    public abstract void setCallPlusEventListener(IRCCallPlusEventListener listener);

    public abstract void setCallPlusResultListener(IRCCallPlusResultListener listener);

    public abstract void setCallPlusStatusReportListener(IRCCallPlusStatusReportListener listener);

    public abstract void setVideoFrameListener(IRCCallPlusVideoFrameListener listener);

    public abstract void setAudioFrameListener(IRCCallPlusAudioFrameListener listener);

    /**
     * Shortest of the three startCall overloads; the others add either a push config with an extra
     * string or an RCCallPlusOption.
     */
    public abstract void startCall(List<String> userIds, RCCallPlusType callType, RCCallPlusMediaType mediaType);

    public abstract void startCall(List<String> userIds, RCCallPlusType callType, RCCallPlusMediaType mediaType,
                                   RCCallPlusPushConfig pushConfig, String extra);

    public abstract void startCall(List<String> userIds, RCCallPlusType callType, RCCallPlusMediaType mediaType,
                                   RCCallPlusOption option);

    public abstract void accept(String callId);

    public abstract void joinCall(String callId);

    public abstract void invite(List<String> userIds);

    public abstract void invite(List<String> userIds, RCCallPlusPushConfig pushConfig, String extra);

    /**
     * The no-argument hangup names no call; the overloads below take a call id and can add a push
     * config.
     */
    public abstract void hangup();

    public abstract void hangup(String callId);

    public abstract void hangup(String callId, RCCallPlusPushConfig pushConfig);

    public abstract void setVideoView(RCCallPlusLocalVideoView localVideoView);

    /**
     * The ...2 variants take the IRCCallPlus...VideoView interface types instead of the concrete
     * view classes.
     */
    public abstract void setVideoView2(IRCCallPlusLocalVideoView localVideoView);

    public abstract void setVideoView(List<RCCallPlusRemoteVideoView> remoteVideoViewList);

    public abstract void setVideoView2(List<IRCCallPlusRemoteVideoView> remoteVideoViewList);

    public abstract void removeVideoView(List<String> userIds);

    public abstract void startCamera();

    public abstract void startCamera(int cameraId, boolean mirror);

    public abstract void stopCamera();

    public abstract void switchCamera();

    public abstract void switchCamera(int cameraId, boolean mirror);

    /**
     * Returns a result code at once, unlike enableSpeaker and muteAllRemoteAudio, which return
     * nothing.
     */
    public abstract RCCallPlusResultCode enableMicrophone(boolean enable);

    public abstract boolean isMicrophoneEnabled();

    public abstract void enableSpeaker(boolean enable);

    public abstract boolean isSpeakerphoneEnabled();

    public abstract void muteAllRemoteAudio(boolean mute);

    public abstract RCCallPlusResultCode setVideoConfig(RCCallPlusVideoConfig config);

    public abstract RCCallPlusResultCode setAudioConfig(RCCallPlusAudioConfig config);

    /**
     * Media-type change has three steps: a request for the new type, then a reply that agrees or
     * declines, or a cancel; reply and cancel both name the change by a transaction id.
     */
    public abstract void requestChangeMediaType(RCCallPlusMediaType mediaType);

    public abstract void replyChangeMediaType(String transactionId, boolean agree);

    public abstract void cancelChangeMediaType(String transactionId);

    /**
     * Paged by a sync time and a count; the overload below also takes an RCCallPlusOrder.
     */
    public abstract void getCallRecordsFromServer(long syncTime, int count);

    public abstract void getCallRecordsFromServer(long syncTime, int count, RCCallPlusOrder order);

    public abstract void deleteCallRecordsFromServer(List<String> callIds);

    public abstract void getAvailableCallRecordsFromServer();

    public abstract void deleteAllCallRecordsFromServer();

    public abstract RCCallPlusSession getCurrentCallSession();
}
