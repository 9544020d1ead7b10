/*
 * Turns CallPlus stream handles into RTC input streams and asks the call client to subscribe to
 * them, unsubscribe from them, or replace the whole subscription set, then reports each outcome to
 * a single result listener. Each public method first converts its argument through
 * getRCRTCInputStreams, which logs the streams and skips null entries or entries with no
 * underlying stream. updateSubscribeList also reads the current room and sends the streams to keep
 * and the streams to drop in one request. Results only reach the listener set through
 * setCallPlusResultListener; while it is null, each outcome is written as an error report instead.
 */
package cn.rongcloud.callplus.manager;

import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.api.IRCCallPlusStream;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.impl.CallPlusResultListenerImpl;
import cn.rongcloud.callplus.impl.stream.CPStreamImpl;
import cn.rongcloud.callplus.utils.CallPlusUtils;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCStreamType;

import java.util.ArrayList;
import java.util.List;

public final class SubscribeAndUnsubscribeStreamsManager {

    /**
     * Read when each callback fires rather than when the request starts, so a listener set after a
     * request is sent still receives that request's result.
     */
    private CallPlusResultListenerImpl mCallPlusResultListener;

    public void setCallPlusResultListener(CallPlusResultListenerImpl callPlusResultListener) {
        this.mCallPlusResultListener = callPlusResultListener;
    }

    /**
     * Makes the given streams the complete subscription set: every remote stream in the room that
     * does not match an entry is unsubscribed. The listener is always given the caller's original
     * list, including any entries that were skipped during conversion.
     */
    public void updateSubscribeList(final List<? extends IRCCallPlusStream> callPlusStreams) {
        String tag = "(CallPlus)updateSubscribeList";
        CallReportUtil.appStatus(tag, "", "");
        final List<RCRTCInputStream> subscribeStreams = getRCRTCInputStreams(tag,callPlusStreams);
        RCRTCRoom rcrtcRoom = RCRTCEngine.getInstance().getRoom();
        // A missing room or a room with no remote users is reported as
        // CURRENT_CALL_NOT_ESTABLISHED without sending any request.
        if(rcrtcRoom == null || rcrtcRoom.getRemoteUsers() == null || rcrtcRoom.getRemoteUsers().isEmpty()){
            if (mCallPlusResultListener == null) {
                CallReportUtil.appError(tag, "code|desc", RCCallPlusCode.CURRENT_CALL_NOT_ESTABLISHED.getValue(), "IRCCallPlusResultListener is empty");
                return;
            }
            mCallPlusResultListener.onUpdateSubscribeList(RCCallPlusCode.CURRENT_CALL_NOT_ESTABLISHED, callPlusStreams);
            return;
        }

        final List<RCRTCInputStream> unsubscribeStreams = new ArrayList<>();
        // 没有要订阅的流时，取消订阅所有远端流
        if(subscribeStreams == null || subscribeStreams.isEmpty()){
            // This branch is reached when the input was null or empty (conversion returns null) or
            // when every entry was skipped (conversion returns an empty list).
            for(RCRTCRemoteUser rcrtcRemoteUser : rcrtcRoom.getRemoteUsers()){
                unsubscribeStreams.addAll(rcrtcRemoteUser.getStreams());
            }
            // A null subscribe list with a full unsubscribe list means the request only drops
            // streams.
            subscribeAndUnsubscribeStreams(callPlusStreams,null,unsubscribeStreams);
            return;
        }

        //求出所有不在 subscribeStreams 中、需要取消订阅的远端流
        for(RCRTCRemoteUser rcrtcRemoteUser : rcrtcRoom.getRemoteUsers()){
            List<RCRTCInputStream> inputStreamList = rcrtcRemoteUser.getStreams();
            if(inputStreamList != null && !inputStreamList.isEmpty()){
                for(RCRTCInputStream rcrtcInputStream : inputStreamList){
                    // Example: remote user A publishes audio and video under the same stream id
                    // and only the video is requested; the video matches and is kept, while the
                    // audio fails the media-type check and is added to the unsubscribe list.
                    boolean inSubList = inSubList(rcrtcInputStream, subscribeStreams);
                    if(!inSubList){
                        unsubscribeStreams.add(rcrtcInputStream);
                    }
                }
            }
        }
        // 更新订阅列表
        subscribeAndUnsubscribeStreams(callPlusStreams,subscribeStreams,unsubscribeStreams);
    }

    /**
     * A match needs the same stream id, media type and tag. TextUtils.equals treats two null
     * values as equal. The video stream type is not part of the match.
     */
    private boolean inSubList(RCRTCInputStream rcrtcInputStream,List<RCRTCInputStream> subscribeStreams){
        boolean inSubList = false;
        for(RCRTCInputStream subscribeStream : subscribeStreams){
            if(TextUtils.equals(rcrtcInputStream.getStreamId(),subscribeStream.getStreamId()) && rcrtcInputStream.getMediaType() == subscribeStream.getMediaType() && TextUtils.equals(rcrtcInputStream.getTag(),subscribeStream.getTag())){
                inSubList = true;
                break;
            }
        }
        return inSubList;
    }
    /**
     * Subscribes to the given streams without touching other subscriptions. The success or failure
     * callback reports the caller's original list.
     */
    public void subscribeStreams(final List<? extends IRCCallPlusStream> callPlusStreams) {
        String tag = "(CallPlus)subscribeStreams";
        CallReportUtil.appStatus(tag, "", "");
        final List<RCRTCInputStream> list = getRCRTCInputStreams(tag,callPlusStreams);
        // If nothing usable is left after conversion, no request is sent and the listener gets
        // STREAMS_CANNOT_BE_EMPTY.
        if (list != null && !list.isEmpty()) {
            RCRTCCallClient.getInstance().subscribeStreams(list, new IRCCallResultCallback() {
                @Override
                public void onSuccess() {
                    if (mCallPlusResultListener == null) {
                        CallReportUtil.appError(tag, "desc", "IRCCallPlusResultListener is empty");
                        return;
                    }
                    mCallPlusResultListener.onSubscribeStreams(RCCallPlusCode.SUCCESS, callPlusStreams);
                }

                @Override
                public void onFailed(CallErrorCode callErrorCode) {
                    // The call-layer error code is mapped to a CallPlus code before it is
                    // reported, so the listener only sees RCCallPlusCode values.
                    RCCallPlusCode code = CallPlusUtils.getPlusCode(callErrorCode);
                    if (mCallPlusResultListener == null) {
                        CallReportUtil.appError(tag, "errorCode|desc", code.getValue(), "IRCCallPlusResultListener is empty");
                        return;
                    }
                    mCallPlusResultListener.onSubscribeStreams(code, callPlusStreams);
                }
            });
        } else {
            if (mCallPlusResultListener == null) {
                CallReportUtil.appError(tag, "desc", "IRCCallPlusResultListener is empty");
                return;
            }
            mCallPlusResultListener.onSubscribeStreams(RCCallPlusCode.STREAMS_CANNOT_BE_EMPTY, callPlusStreams);
        }
    }

    /**
     * Works like subscribeStreams, but the request removes the given streams and the results go to
     * onUnsubscribeStreams.
     */
    public void unsubscribeStreams(final List<? extends IRCCallPlusStream> callPlusStreams) {
        String tag = "(CallPlus)unsubscribeStreams";
        CallReportUtil.appStatus(tag, "", "");
        final List<RCRTCInputStream> list = getRCRTCInputStreams(tag,callPlusStreams);
        if (list != null && !list.isEmpty()) {
            RCRTCCallClient.getInstance().unsubscribeStreams(list, new IRCCallResultCallback() {
                @Override
                public void onSuccess() {
                    if (mCallPlusResultListener == null) {
                        CallReportUtil.appError(tag, "desc", "IRCCallPlusResultListener is empty");
                        return;
                    }
                    mCallPlusResultListener.onUnsubscribeStreams(RCCallPlusCode.SUCCESS, callPlusStreams);
                }

                @Override
                public void onFailed(CallErrorCode callErrorCode) {
                    RCCallPlusCode code = CallPlusUtils.getPlusCode(callErrorCode);
                    if (mCallPlusResultListener == null) {
                        CallReportUtil.appError(tag, "errorCode|desc", code.getValue(), "IRCCallPlusResultListener is empty");
                        return;
                    }
                    mCallPlusResultListener.onUnsubscribeStreams(code, callPlusStreams);
                }
            });
        } else {
            // An empty or fully skipped input gets the same STREAMS_CANNOT_BE_EMPTY answer as in
            // subscribeStreams, and no request is sent.
            if (mCallPlusResultListener == null) {
                CallReportUtil.appError(tag, "desc", "IRCCallPlusResultListener is empty");
                return;
            }
            mCallPlusResultListener.onUnsubscribeStreams(RCCallPlusCode.STREAMS_CANNOT_BE_EMPTY, callPlusStreams);
        }
    }

    /**
     * Returns null for a null or empty input, but returns an empty list when every entry is
     * skipped. Callers treat both results as having no streams.
     */
    private List<RCRTCInputStream> getRCRTCInputStreams(String tag, List<? extends IRCCallPlusStream> callPlusStreams) {
        if (callPlusStreams == null || callPlusStreams.isEmpty()) {
            return null;
        }
        List<RCRTCInputStream> rcrtcInputStreamArrayList = new ArrayList<>();
        StringBuilder streamBuilder = new StringBuilder();
        streamBuilder.append("[ ");
        for (IRCCallPlusStream callPlusStream : callPlusStreams) {
            if (null == callPlusStream) {
                streamBuilder.append("null").append(", ");
                continue;
            }
            // Each non-null entry must be a CPStreamImpl whose stream is an RCRTCInputStream; any
            // other implementation fails with a ClassCastException here.
            CPStreamImpl cpStream = (CPStreamImpl) callPlusStream;
            if (cpStream.getStream() == null) {
                streamBuilder.append("null").append(", ");
                continue;
            }
            RCRTCInputStream inputStream = (RCRTCInputStream) cpStream.getStream();
            String streamId = inputStream.getStreamId();
            RCRTCMediaType mediaType = inputStream.getMediaType();
            // Each stream is logged as id_MEDIATYPE, with _STREAMTYPE added for video streams.
            // Skipped entries are logged as "null", so the report still shows where they were in
            // the list. The text keeps a trailing ", " and has no closing bracket.
            streamBuilder.append(streamId).append("_").append(mediaType.name());
            if (inputStream instanceof RCRTCVideoInputStream) {
                RCRTCVideoInputStream videoInputStream = (RCRTCVideoInputStream) inputStream;
                RCRTCStreamType streamType = videoInputStream.getStreamType();
                streamBuilder.append("_").append((null == streamType ? "null" : streamType.name()));
            }
            streamBuilder.append(", ");
            // Only streams that survive the null checks are added, so the result may be shorter
            // than the input.
            rcrtcInputStreamArrayList.add(inputStream);
        }
        CallReportUtil.appStatus(tag, "callPlusStreams", streamBuilder.toString());
        return rcrtcInputStreamArrayList;
    }

    /**
     * Sends the subscribe list and the unsubscribe list in one call-client request. It reports
     * under the updateSubscribeList tag and returns its result through onUpdateSubscribeList,
     * because updateSubscribeList is its only caller. The subscribe list may be null.
     */
    private void subscribeAndUnsubscribeStreams(final List<? extends IRCCallPlusStream> callPlusStreams, List<? extends RCRTCInputStream> subscribeStreams, List<? extends RCRTCInputStream> unsubscribeStreams){
        String tag = "(CallPlus)updateSubscribeList";
        RCRTCCallClient.getInstance().subscribeAndUnsubscribeStreams(subscribeStreams, unsubscribeStreams, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError(tag, "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onUpdateSubscribeList(RCCallPlusCode.SUCCESS, callPlusStreams);
            }

            @Override
            public void onFailed(CallErrorCode callErrorCode) {
                // Failures are mapped the same way as in the single-direction methods.
                RCCallPlusCode code = CallPlusUtils.getPlusCode(callErrorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError(tag, "errorCode|desc", code.getValue(), "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onUpdateSubscribeList(code, callPlusStreams);
            }
        });
    }
}
