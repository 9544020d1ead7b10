/*
 * Turns RTC engine callbacks into numbered CallEvent messages and posts them to the call engine's
 * sendMessage, so call state is handled there and not here. Errors, local audio and video events
 * and connection state changes are passed on as payloads. onKicked picks both the event and an
 * RCCallReason, first from the JSON extra and then from the kicked reason. If no engine was
 * supplied, each event is dropped and an error is reported instead.
 */
package cn.rongcloud.calllib.rtc;

import cn.rongcloud.calllib.states.CallEvent;
import android.text.TextUtils;

import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.states.AbstractCallEngineImpl;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.rtc.api.callback.IRCRTCEngineEventListener;
import cn.rongcloud.rtc.base.RCRTCAudioEventCode;
import cn.rongcloud.rtc.base.RCRTCConnectionState;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCVideoEventCode;
import cn.rongcloud.rtc.base.RTCErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RTC 引擎事件监听,部分事件会通知UI
 */
public class RTCEngineEventWrapper extends IRCRTCEngineEventListener {

    /**
     * Receives every forwarded event. It may be null; sendMessage checks for that before every
     * post.
     */
    private final AbstractCallEngineImpl mCallClient;

    public RTCEngineEventWrapper(AbstractCallEngineImpl callClient) {
        mCallClient = callClient;
    }

    /**
     * The varargs payload reaches the engine as one Object array in call order, and handlers
     * unpack it by position. When the engine is null, this reports the error through libError and
     * returns without posting.
     */
    private void sendMessage(int what, Object... obj) {
        if (mCallClient == null) {
            CallReportUtil.libError("IRCRTCEngineEventListener", "desc", "mCallClient is empty");
            return;
        }
        mCallClient.sendMessage(what, obj);
    }

    /**
     * 错误回调
     *
     * @param errorCode 错误码
     */
    @Override
    public void onError(RTCErrorCode errorCode) {
        super.onError(errorCode);
        // A null error code is forwarded as 0, so handlers of RTC_ENGINE_EVENT_ON_ERROR always receive an int payload.
        sendMessage(CallEvent.RTC_ENGINE_EVENT_ON_ERROR, errorCode == null ? 0 : errorCode.getValue());
    }

    /**
     * Passes an empty extra so the JSON branch below is skipped, because TextUtils.isEmpty("") is
     * true, and the kicked reason alone decides the event.
     */
    public void onKicked(String roomId, RCRTCParamsType.RCRTCKickedReason kickedReason) {
        // 转交给带扩展信息的版本处理，扩展信息为空
        onKicked(roomId, kickedReason, "");
    }

    /**
     * 被踢出房间<br><br>
     *
     * @param roomId       房间 Id
     * @param kickedReason 被踢原因
     * @param kickExtra    扩展信息
     */
    @Override
    public void onKicked(String roomId, RCRTCParamsType.RCRTCKickedReason kickedReason, String kickExtra) {
        super.onKicked(roomId, kickedReason, kickExtra);
        // Logs the raw inputs before any mapping, so each kick is recorded even when no event is
        // posted.
        CallReportUtil.libStatus("CallProcessLog", "kickedReason|roomId|kickExtra", kickedReason.name(), roomId, kickExtra);
        // -1 marks that no event has been chosen yet; it is checked before posting at the end.
        int what = -1;
        // kickExtra 有值代表是通话内踢人
        RCCallReason endCallReason = RCCallReason.NONE;
        if (!TextUtils.isEmpty(kickExtra)) {
            try {
                JSONObject jsonObject = new JSONObject(kickExtra);
                // If the key is missing or not numeric, optInt returns the -1 fallback, which is
                // then passed to valueOf.
                int kickReasonCode = jsonObject.optInt("kickReasonCode", -1);
                endCallReason = RCCallReason.valueOf(kickReasonCode);
            } catch (JSONException e) {
                e.printStackTrace();
                CallReportUtil.libError("CallProcessLog", "desc",
                        "RTConKickedException : " + e.getMessage());
            }
        }
        // A reason from the extra JSON takes priority and is always sent as KICKED_BY_EXTRA, ignoring
        // kickedReason.
        if (endCallReason != RCCallReason.NONE) {
            sendMessage(CallEvent.KICKED_BY_EXTRA, endCallReason);
            return;
        }
        // IM_LOGOUT and IM_DISCONNECTED both post IM_LOGOUT and differ only in the reason payload.
        switch (kickedReason) {
            case SERVER:
                // 服务端回调
                what = CallEvent.KICKED_BY_SERVER;
                endCallReason = RCCallReason.KICKED_BY_SERVER;
                break;
            case OTHER_CLIENT_LOGIN:
                // 其他端登录
                what = CallEvent.OTHER_CLIENT_LOGIN;
                endCallReason = RCCallReason.OTHER_CLIENT_LOGIN;
                break;
            case IM_LOGOUT:
                // IM退出
                what = CallEvent.IM_LOGOUT;
                endCallReason = RCCallReason.LOGOUT;
                break;
            case IM_DISCONNECTED:
                // IM 连接超时或失败
                what = CallEvent.IM_LOGOUT;
                endCallReason = RCCallReason.CONNECTION_ERROR;
                break;
            case OTHER_JOINED_ROOM:
                what = CallEvent.OTHER_JOINED_RTC;
                endCallReason = RCCallReason.OTHER_JOINED_RTC;
                break;
            // Any kicked reason not listed above leaves what at -1, so no message is posted.
            default:
                break;
        }
        if (what != -1) {
            sendMessage(what, endCallReason);
        }
    }

    /**
     * 本端音频事件通知
     *
     * @param event 音频事件
     */
    public void onLocalAudioEventNotify(RCRTCAudioEventCode event) {
        sendMessage(CallEvent.LOCAL_AUDIO_EVENT_NOTIFY, event);
    }

    /**
     * 本端视频事件通知
     *
     * @param event 视频事件
     */
    public void onLocalVideoEventNotify(RCRTCVideoEventCode event) {
        sendMessage(CallEvent.LOCAL_VIDEO_EVENT_NOTIFY, event);
    }

    @Override
    public void onConnectionStateChanged(RCRTCConnectionState state) {
        super.onConnectionStateChanged(state);
        // The state object is forwarded as it is, after the base class has handled it.
        sendMessage(CallEvent.RTC_CONNECTION_STATE_CHANGED, state);
    }
}
