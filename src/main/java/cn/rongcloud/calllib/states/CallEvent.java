/*
 * Defines the integer event codes that drive the call state machine and turns any code into a
 * readable label. The codes are plain static int constants, not an enum, grouped by where the
 * event comes from: 10002 to 10065 for call actions, 20000 to 20005 for IM connection events,
 * 20009 to 20026 for RTC engine events, and 20027 upward for hang-up, cleanup, time-sync,
 * sequence-error and permission events. eventToString matches a code against every constant with
 * one switch and returns a lowerCamel label, falling back to the decimal digits when nothing
 * matches. The class is final and holds only constants and one static function, so it has no
 * shared state and needs no setup or call order.
 */
package cn.rongcloud.calllib.states;

import android.text.TextUtils;

// 状态机相关的event
public final class CallEvent {
    /**
     * QCallAction
     */
    public static final int START_CALL = 10002;
    /**
     * Codes in this block run from 10002 to 10065, but 10009, 10012, 10045 and 10046 have no
     * constant. The set is therefore not contiguous, so callers should compare against the named
     * constants rather than range-check or iterate over the span. Passing a skipped value to
     * eventToString returns its digits, e.g. "10009".
     */
    public static final int ACCEPT_CALL = 10003;
    public static final int HANGUP_CALL = 10004;
    public static final int JOIN_CALL = 10005;
    /**
     * The join request and its two outcomes sit on consecutive values, 10005, 10006 and 10007.
     * Nothing derives an outcome code from its request by arithmetic, so the adjacency is only a
     * convention and each code needs its own case in eventToString.
     */
    public static final int JOIN_CALL_SUCCESS = 10006;
    public static final int JOIN_CALL_FAILED = 10007;
    public static final int SYS_STATUS_UP_BUSY_LINE_RINGING = 10008;
    public static final int JOIN_RTC_ROOM_SUCCESS = 10010;
    public static final int JOIN_RTC_ROOM_FAILED = 10011;
    public static final int REQUEST_CHANGE_MEDIA_TYPE = 10013;
    public static final int CANCEL_CHANGE_MEDIA_TYPE = 10014;
    public static final int RECEIVED_OTHER_CLIENT_CALL_CHANGE = 10015;
    public static final int RECEIVED_CALL_RECORDS = 10016;
    public static final int RECEIVED_CALL_STATUS_CHANGE = 10017;
    public static final int RECEIVED_INVITE_CALL = 10018;
    public static final int RECEIVED_START_CALL = 10019;
    public static final int ACCEPT_CALL_SUCCESS = 10020;
    public static final int PULL_KV_MSG_EVERY_30S = 10021;
    public static final int RECEIVED_REMOTE_USER_STATUS_CHANGE = 10022;
    public static final int START_CALL_SUCCESS = 10023;
    /**
     * eventToString has no case for this value, so
     * eventToString(RETRY_JOIN_RTC_ROOM_WORK_COMPLETE) returns the digits "10024" rather than a
     * name. The constants on either side, 10023 and 10025, do map to names.
     */
    public static final int RETRY_JOIN_RTC_ROOM_WORK_COMPLETE = 10024;
    public static final int ACCEPT_CALL_FAILED = 10025;
    public static final int RETRY_START_CALL_COMPLETE = 10026;
    public static final int START_CALL_FAILED = 10027;
    public static final int INCOMING_JOIN_CALL_SUCCESS = 10028;
    public static final int INCOMING_JOIN_CALL_FAILED = 10029;
    public static final int INVITE_CALL = 10030;
    public static final int INVITE_CALL_SUCCESS = 10031;

    /**
     * The blank line above is only visual. Values continue without a break, from
     * INVITE_CALL_SUCCESS at 10031 to 10032 here, so the grouping carries no meaning in code.
     */
    public static final int RESPONSE_CHANGE_MEDIA_TYPE = 10032;
    public static final int HANGUP_DUE_TO_TIMEOUT_INTERNAL = 10033;
    public static final int RTC_KICK_HANGUP_CALL_INTERNAL = 10034;
    public static final int HANGUP_CALL_INTERNAL = 10035;
    public static final int RECEIVE_HANGUP_CALL_INTERNAL = 10036;

    public static final int RECEIVED_MEDIA_CHANGE_CANCEL_MSG = 10037;
    public static final int HANGUP_DUE_TO_OTHER_CLIENT_ACCEPT = 10038;
    public static final int RECEIVED_MEDIA_CHANGE_REQUEST_MSG = 10039;
    public static final int RECEIVED_SERVER_ALLOW_MEDIA_CHANGE_MSG = 10040;
    public static final int RECEIVED_MEDIA_CHANGE_REFUSE_MSG = 10041;

    /**
     * The label for this code is "timeOut" with a capital O, so a text search for "timeout" in
     * printed labels will not find it unless it ignores case.
     */
    public static final int TIMEOUT = 10042;
    public static final int HANGUP_DUE_TO_OTHER_CLIENT_CALLING = 10043;
    public static final int REPORT_FIRST_FRAME_COMPLETE = 10044;

    /**
     * The sequence resumes at 10047 after the skipped 10045 and 10046. The three time-stamp codes
     * here each have their own label, and the later AGAIN variants near 20065 are separate values
     * with separate labels.
     */
    public static final int GET_SERVER_CURRENT_TIME_STAMP_SUCCESS = 10047;
    public static final int GET_SERVER_CURRENT_TIME_STAMP_COMPLETE = 10048;
    public static final int MINIMUM_STANDARD_GLOBAL_TIME_DIFFERENCE = 10049;

    /**
     * Each stream operation below takes three consecutive values: the request, then +1 for success
     * and +2 for failure. For example, PUBLISH_STREAMS is 10050, PUBLISH_STREAMS_SUCCESS is 10051
     * and PUBLISH_STREAMS_FAILED is 10052. The same layout holds for subscribe (10053 to 10055),
     * subscribe-and-unsubscribe (10056 to 10058) and unsubscribe (10059 to 10061).
     */
    public static final int PUBLISH_STREAMS = 10050;
    public static final int PUBLISH_STREAMS_SUCCESS = 10051;
    public static final int PUBLISH_STREAMS_FAILED = 10052;

    public static final int SUBSCRIBE_STREAMS = 10053;
    public static final int SUBSCRIBE_STREAMS_SUCCESS = 10054;
    public static final int SUBSCRIBE_STREAMS_FAILED = 10055;

    public static final int SUBSCRIBE_AND_UNSUBSCRIBE_STREAMS = 10056;
    public static final int SUBSCRIBE_AND_UNSUBSCRIBE_STREAMS_SUCCESS = 10057;
    public static final int SUBSCRIBE_AND_UNSUBSCRIBE_STREAMS_FAILED = 10058;

    public static final int UNSUBSCRIBE_STREAMS = 10059;
    public static final int UNSUBSCRIBE_STREAMS_SUCCESS = 10060;
    public static final int UNSUBSCRIBE_STREAMS_FAILED = 10061;

    /**
     * The label for this code is "saveAccept" without the JOIN part, so searching printed labels
     * for the constant name's wording finds nothing.
     */
    public static final int SAVE_ACCEPT_JOIN = 10062;

    public static final int BLOCKED_CALL = 10063;
    /**
     * The label reverses the word order to "receivedCallMissed", which differs from the constant
     * name RECEIVED_MISSED_CALL.
     */
    public static final int RECEIVED_MISSED_CALL = 10064;

    /**
     * This is the highest call-action value. A new constant must differ from every existing value,
     * because two case labels with the same constant value in eventToString's switch fail to
     * compile.
     */
    public static final int RECEIVED_MEDIA_CHANGE_TIMEOUT_MSG = 10065;
    /**
     * IMLibAction
     */
    public static final int KICKED_BY_SERVER = 20000;
    /**
     * The IM block is contiguous from 20000 to 20005. KICKED_BY_SERVER, declared just above,
     * prints as "kickByServer" rather than "kickedByServer", unlike KICKED_BY_EXTRA, which prints
     * as "kickedByExtra".
     */
    public static final int OTHER_CLIENT_LOGIN = 20001;
    public static final int OTHER_JOINED_RTC = 20002;
    public static final int KICKED_BY_EXTRA = 20003;
    /**
     * The two IM session labels keep an upper-case prefix, "IMLogout" and "IMConnected", unlike
     * the lowerCamel style used everywhere else.
     */
    public static final int IM_LOGOUT = 20004;

    public static final int IM_CONNECTED = 20005;


    /**
     * QCallRTCEvent
     */
    public static final int REMOTE_USER_MUTE_AUDIO = 20009;
    /**
     * The RTC block starts at 20009. Values 20006 to 20008, 20011, 20012 and 20023 have no
     * constant, so each of those prints as its bare digits.
     */
    public static final int REMOTE_USER_MUTE_VIDEO = 20010;
    public static final int RECEIVE_ATTRIBUTE_MESSAGE = 20013;
    public static final int REMOTE_PUB_STREAM = 20014;
    public static final int REMOTE_UN_PUB_STREAM = 20015;

    public static final int LOCAL_AUDIO_EVENT_NOTIFY = 20016;
    public static final int LOCAL_VIDEO_EVENT_NOTIFY = 20017;
    public static final int FIRST_LOCAL_VIDEO_FRAME = 20018;
    public static final int FIRST_REMOTE_AUDIO_FRAME = 20019;
    public static final int FIRST_REMOTE_VIDEO_FRAME = 20020;
    public static final int RTC_CONNECTION_STATE_CHANGED = 20021;
    public static final int RTC_ENGINE_EVENT_ON_ERROR = 20022;

    /**
     * 20023 is skipped between RTC_ENGINE_EVENT_ON_ERROR at 20022 and this constant at 20024. The
     * three user-presence codes 20024, 20025 and 20026 each map to their own "rtcUser..." label.
     */
    public static final int RTC_USER_LEFT = 20024;
    public static final int RTC_USER_OFFLINE = 20025;
    public static final int RTC_USER_JOIN = 20026;

    /**
     * QCallHangUpAction
     */
    public static final int RECEIVE_BUSY_LINE_MSG = 20027;
    /**
     * RECEIVE_BUSY_LINE_MSG (20027, declared above) and RECEIVE_CALL_LOG_MSG (20028) have no case
     * in eventToString, so they print as "20027" and "20028". The two leave-room outcomes that
     * follow do have labels.
     */
    public static final int RECEIVE_CALL_LOG_MSG = 20028;
    public static final int RECEIVE_HANGUP_LEAVE_RTC_ROOM_SUCCESS = 20029;
    public static final int RECEIVE_HANGUP_LEAVE_RTC_ROOM_FAILED = 20030;

    /**
     * QCallHangUpActionImpl
     */
    public static final int HANGUP_AND_LEAVE_ROOM_SUCCESS = 20031;
    /**
     * The success and failure pair of the hang-up-and-leave-room flow sit on 20031 and 20032, one
     * value apart, and map to "hangupAndLeaveRoomSuccess" and "hangupAndLeaveRoomFailed".
     */
    public static final int HANGUP_AND_LEAVE_ROOM_FAILED = 20032;

    /**
     * 离开房间
     */
    public static final int REPORT_SYSTEM_STATUS_AND_LEAVE_ROOM_SUCCESS = 20033;
    public static final int REPORT_SYSTEM_STATUS_AND_LEAVE_ROOM_FAILED = 20034;
    /**
     * These plain hang-up outcomes, 20035 and 20036, are separate values from the hang-up request
     * HANGUP_CALL at 10004, which prints as "hangUp" rather than the "hangup" spelling used here.
     */
    public static final int HANGUP_CALL_SUCCESS = 20035;
    public static final int HANGUP_CALL_FAILED = 20036;

    public static final int HANGUP_TEMPORARY_CALL_SUCCESS = 20037;

    /**
     * QCallHangUpActionImpl
     */
    public static final int RECEIVE_OTHER_CLIENT_CALLING = 20038;
    /**
     * RECEIVE_OTHER_CLIENT_CALLING, declared just above at 20038, prints as
     * "receivedOtherClientCalling" with a trailing d. It is a different value from
     * HANGUP_DUE_TO_OTHER_CLIENT_CALLING at 10043 in the call-action block.
     */
    public static final int HANGUP_DUE_TO_OTHER_CLIENT_CALLING_LEAVE_ROOM_SUCCESS = 20039;
    public static final int HANGUP_DUE_TO_OTHER_CLIENT_CALLING_LEAVE_ROOM_FAILED = 20040;

    /**
     * HANGUP_DUE_TO_FAILURE_TO_JOIN_ROOM
     */
    public static final int HANG_UP_DUE_TO_FAILURE_TO_JOIN_ROOM = 20041;
    /**
     * The hang-up for a failed room join also follows the request, success, failure layout, on
     * 20041, 20042 and 20043.
     */
    public static final int HANG_UP_DUE_TO_FAILURE_TO_JOIN_ROOM_SUCCESS = 20042;
    public static final int HANG_UP_DUE_TO_FAILURE_TO_JOIN_ROOM_FAILED = 20043;

    /**
     * 20044 has no constant, so the sequence jumps from 20043 to 20045 here.
     */
    public static final int HANGUP_DUE_TO_OTHER_CLIENT_HANGUP = 20045;
    public static final int HANGUP_DUE_TO_CURRENT_USER_TIMEOUT_NOT_PROCESSED = 20046;

    public static final int RECEIVED_CURRENT_USER_TIMEOUT_NOT_PROCESSED = 20047;
    public static final int RECEIVED_OTHER_CLIENT_ACCEPT = 20048;
    public static final int RECEIVED_OTHER_CLIENT_HANGUP = 20049;

    /**
     * The cleanup request and its success sit on 20050 and 20051. No failure code is declared for
     * this flow.
     */
    public static final int CLEAN_CURRENT_USER_CALL_SESSION = 20050;
    public static final int CLEAN_CURRENT_USER_CALL_SESSION_SUCCESS = 20051;

    public static final int HANGUP_DUE_TO_PUBLISH_FAILED = 20052;
    public static final int HANGUP_DUE_TO_SUBSCRIBE_FAILED = 20053;
    public static final int HANGUP_DUE_TO_RECEIVED_CALLING_USER_ENDED = 20054;

    public static final int RECEIVED_LOCAL_USER_STATUS_CHANGE = 20055;

    /**
     * The constants spell "LING", but the three labels spell "Line", e.g.
     * "hangupDueToBusyLineRinging". Searching printed labels for "BusyLing" will not match.
     */
    public static final int HANGUP_DUE_TO_BUSY_LING_RINGING = 20056;
    public static final int HANGUP_DUE_TO_BUSY_LING_RINGING_SUCCESS = 20057;
    public static final int HANGUP_DUE_TO_BUSY_LING_RINGING_FAILED = 20058;

    public static final int RECEIVED_CALL_DURATION = 20059;

    /**
     * The three codes from 20060 to 20062 map to "pubCallLogRead", "getCallTimeInfo" and
     * "getCallTimeInfoSuccess".
     */
    public static final int PUB_CALL_LOG_READ = 20060;
    public static final int GET_CALL_TIME_INFO = 20061;
    public static final int GET_CALL_TIME_INFO_SUCCESS = 20062;

    /**
     * eventToString has a case for GET_CALL_TIME_INFO_2 but none for GET_CALL_TIME_INFO_2_SUCCESS,
     * so the latter prints as "20064".
     */
    public static final int GET_CALL_TIME_INFO_2 = 20063;
    public static final int GET_CALL_TIME_INFO_2_SUCCESS = 20064;

    // getServerCurrentTimeStamp_Again_Complete
    public static final int GET_SERVER_CURRENT_TIME_STAMP_AGAIN_COMPLETE = 20065;
    /**
     * The COMPLETE code (20065) has a lower value than the request (20066), so numeric order says
     * nothing about the order in which these two events happen. Both labels keep underscores, e.g.
     * "getServerCurrentTimeStamp_Again".
     */
    public static final int GET_SERVER_CURRENT_TIME_STAMP_AGAIN = 20066;

    /**
     * BOUNDARY_ENDED prints as "BoundaryEnded" with a capital B. The hang-up variant next to it
     * follows the usual lowerCamel style, "hangupDueToBoundaryEnded".
     */
    public static final int BOUNDARY_ENDED = 20067;
    public static final int HANGUP_DUE_TO_BOUNDARY_ENDED = 20068;
    public static final int COMPENSATE_HANGUP_CALL_WORK_COMPLETE = 20069;
    public static final int RTC_KICK_HANGUP_CALL_INTERNAL_COMPLETE = 20070;


    /**
     * These two codes are separate values from INVITE_CALL (10030) and INVITE_CALL_SUCCESS
     * (10031). The labels tell them apart only by the trailing 2, "inviteCall2" and
     * "inviteCallSuccess2".
     */
    public static final int INVITE_CALL2 = 20071;
    public static final int INVITE_CALL_SUCCESS2 = 20072;

    /**
     * CALL_DURATION (20073) and RECEIVED_CALL_DURATION (20059) are separate values with separate
     * labels, "callDuration" and "receivedCallDuration".
     */
    public static final int CALL_DURATION = 20073;

    /**
     * This code is separate from ACCEPT_CALL_SUCCESS at 10020, and eventToString gives it its own
     * label, "acceptCallSuccessWithCallSession".
     */
    public static final int ACCEPT_CALL_SUCCESS_WITH_CALL_SESSION = 20074;
    /**
     * 接口请求SeqId不同步处理相关
     */
    public static final int GET_CALL_STATUS_FATAL_41010 = 20075;
    /**
     * The trailing 41010 is kept as it is in both the constant names and the returned labels, e.g.
     * "getCallStatusFatal41010". The two hang-up variants that follow use the "hangUp" spelling
     * with a capital U.
     */
    public static final int GET_DOWN_DATA_BY_SEQ_ID_FATAL_41010 = 20076;
    public static final int HANG_UP_DUE_TO_GET_CALL_STATUS_FATAL_41010 = 20077;
    public static final int HANG_UP_DUE_TO_GET_DOWN_DATA_BY_SEQ_ID_FATAL_41010 = 20078;

    /**
     * 会话管理器事件
     */
    public static final int RECEIVE_CALL_MESSAGE = 20079;


    /**
     * This is the highest value declared. Any constant added after it needs its own case in
     * eventToString, or it will print as its digits.
     */
    public static final int CALL_LIB_SDK_PERMISSION_DENIED = 20080;


    /**
     * Returns a readable label for an event code using a single switch over the constants. The
     * input is never checked or rejected, so zero, a negative number or an unknown value simply
     * reaches the fallback. For example, eventToString(0) returns "0" and
     * eventToString(START_CALL) returns "startCall".
     */
    public static String eventToString(int event) {
        // The empty start value marks "no case matched": every case assigns a non-empty literal,
        // so name is still empty after the switch only when nothing matched.
        String name = "";
        // Every case ends with break. Without it, control would fall through to the next case and
        // overwrite name with that case's label.
        switch (event) {
            case START_CALL:
                name = "startCall";
                break;
            case ACCEPT_CALL:
                name = "acceptCall";
                break;
            // HANGUP_CALL prints as "hangUp" with a capital U, while most other hang-up labels
            // spell it "hangup".
            case HANGUP_CALL:
                name = "hangUp";
                break;
            case JOIN_CALL:
                name = "joinCall";
                break;
            case JOIN_CALL_SUCCESS:
                name = "joinCallSuccess";
                break;
            case JOIN_CALL_FAILED:
                name = "joinCallFailed";
                break;
            case SYS_STATUS_UP_BUSY_LINE_RINGING:
                name = "sysStatusUpBusyLineRinging";
                break;
            // The join-room labels shorten the constant names, e.g. JOIN_RTC_ROOM_SUCCESS becomes
            // "joinRTCSuccess" without "Room".
            case JOIN_RTC_ROOM_SUCCESS:
                name = "joinRTCSuccess";
                break;
            case JOIN_RTC_ROOM_FAILED:
                name = "joinRTCFailed";
                break;
            case REQUEST_CHANGE_MEDIA_TYPE:
                name = "requestChangeMediaType";
                break;
            case CANCEL_CHANGE_MEDIA_TYPE:
                name = "cancelChangeMediaType";
                break;
            case RECEIVED_OTHER_CLIENT_CALL_CHANGE:
                name = "receivedOtherClientCallChange";
                break;
            case RECEIVED_CALL_RECORDS:
                name = "receivedCallRecords";
                break;
            case RECEIVED_CALL_STATUS_CHANGE:
                name = "receivedCallStatusChange";
                break;
            case RECEIVED_INVITE_CALL:
                name = "receivedInviteCall";
                break;
            case RECEIVED_START_CALL:
                name = "receivedStartCall";
                break;
            case ACCEPT_CALL_SUCCESS:
                name = "acceptCallSuccess";
                break;
            // The label keeps the digits from the constant name, giving "pullKvMsgEvery30s".
            case PULL_KV_MSG_EVERY_30S:
                name = "pullKvMsgEvery30s";
                break;
            case RECEIVED_REMOTE_USER_STATUS_CHANGE:
                name = "receivedRemoteUserStatusChange";
                break;
            case START_CALL_SUCCESS:
                name = "startCallSuccess";
                break;
            case ACCEPT_CALL_FAILED:
                name = "acceptCallFailed";
                break;
            case RETRY_START_CALL_COMPLETE:
                name = "retryStartCallComplete";
                break;
            case START_CALL_FAILED:
                name = "startCallFailed";
                break;
            case INCOMING_JOIN_CALL_SUCCESS:
                name = "incomingJoinCallSuccess";
                break;
            case INCOMING_JOIN_CALL_FAILED:
                name = "incomingJoinCallFailed";
                break;
            case INVITE_CALL:
                name = "inviteCall";
                break;
            case INVITE_CALL_SUCCESS:
                name = "inviteCallSuccess";
                break;
            case RESPONSE_CHANGE_MEDIA_TYPE:
                name = "responseChangeMediaType";
                break;
            case HANGUP_DUE_TO_TIMEOUT_INTERNAL:
                name = "hangupDueToTimeoutInternal";
                break;
            case RTC_KICK_HANGUP_CALL_INTERNAL:
                name = "rtcKickHangupCallInternal";
                break;
            case HANGUP_CALL_INTERNAL:
                name = "hangupCallInternal";
                break;
            case RECEIVE_HANGUP_CALL_INTERNAL:
                name = "receiveHangupCallInternal";
                break;
            case RECEIVED_MEDIA_CHANGE_CANCEL_MSG:
                name = "receivedMediaChangeCancelMsg";
                break;
            case HANGUP_DUE_TO_OTHER_CLIENT_ACCEPT:
                name = "hangupDueToOtherClientAccept";
                break;
            case RECEIVED_MEDIA_CHANGE_REQUEST_MSG:
                name = "receivedMediaChangeRequestMsg";
                break;
            case RECEIVED_SERVER_ALLOW_MEDIA_CHANGE_MSG:
                name = "receivedServerAllowMediaChangeMsg";
                break;
            case RECEIVED_MEDIA_CHANGE_REFUSE_MSG:
                name = "receivedMediaChangeRefuseMsg";
                break;
            case TIMEOUT:
                name = "timeOut";
                break;
            case HANGUP_DUE_TO_OTHER_CLIENT_CALLING:
                name = "hangupDueToOtherClientCalling";
                break;
            case REPORT_FIRST_FRAME_COMPLETE:
                name = "reportFirstFrameComplete";
                break;
            case GET_SERVER_CURRENT_TIME_STAMP_SUCCESS:
                name = "getServerCurrentTimeStampSuccess";
                break;
            case GET_SERVER_CURRENT_TIME_STAMP_COMPLETE:
                name = "getServerCurrentTimeStampComplete";
                break;
            case MINIMUM_STANDARD_GLOBAL_TIME_DIFFERENCE:
                name = "minimumStandardGlobalTimeDifference";
                break;
            case PUBLISH_STREAMS:
                name = "publishStreams";
                break;
            case PUBLISH_STREAMS_SUCCESS:
                name = "publishStreamsSuccess";
                break;
            case PUBLISH_STREAMS_FAILED:
                name = "publishStreamsFailed";
                break;
            case SUBSCRIBE_STREAMS:
                name = "subscribeStreams";
                break;
            case SUBSCRIBE_STREAMS_SUCCESS:
                name = "subscribeStreamsSuccess";
                break;
            case SUBSCRIBE_STREAMS_FAILED:
                name = "subscribeStreamsFailed";
                break;
            case SUBSCRIBE_AND_UNSUBSCRIBE_STREAMS:
                name = "subscribeAndUnSubscribeStreams";
                break;
            case SUBSCRIBE_AND_UNSUBSCRIBE_STREAMS_SUCCESS:
                name = "subscribeAndUnSubscribeStreamsSuccess";
                break;
            case SUBSCRIBE_AND_UNSUBSCRIBE_STREAMS_FAILED:
                name = "subscribeAndUnSubscribeStreamsFailed";
                break;
            case UNSUBSCRIBE_STREAMS:
                name = "unSubscribeStreams";
                break;
            case UNSUBSCRIBE_STREAMS_SUCCESS:
                name = "unSubscribeStreamsSuccess";
                break;
            case UNSUBSCRIBE_STREAMS_FAILED:
                name = "unSubscribeStreamsFailed";
                break;
            // This label drops the JOIN part of the constant name, so a maintainer searching
            // printed output should look for "saveAccept".
            case SAVE_ACCEPT_JOIN:
                name = "saveAccept";
                break;
            case BLOCKED_CALL:
                name = "blockedCall";
                break;
            case RECEIVED_MISSED_CALL:
                name = "receivedCallMissed";
                break;
            case RECEIVED_MEDIA_CHANGE_TIMEOUT_MSG:
                name = "receivedMediaChangeTimeoutMsg";
                break;
            // The label for KICKED_BY_SERVER is "kickByServer", not the "kicked" form used by
            // KICKED_BY_EXTRA a few cases below.
            case KICKED_BY_SERVER:
                name = "kickByServer";
                break;
            case OTHER_CLIENT_LOGIN:
                name = "otherClientLogin";
                break;
            case OTHER_JOINED_RTC:
                name = "otherJoinedRTC";
                break;
            case KICKED_BY_EXTRA:
                name = "kickedByExtra";
                break;
            case IM_LOGOUT:
                name = "IMLogout";
                break;
            case IM_CONNECTED:
                name = "IMConnected";
                break;
            case REMOTE_USER_MUTE_AUDIO:
                name = "remoteUserMuteAudio";
                break;
            case REMOTE_USER_MUTE_VIDEO:
                name = "remoteUserMuteVideo";
                break;
            case RECEIVE_ATTRIBUTE_MESSAGE:
                name = "receiveAttributeMessage";
                break;
            case REMOTE_PUB_STREAM:
                name = "remotePubStream";
                break;
            case REMOTE_UN_PUB_STREAM:
                name = "remoteUnPubStream";
                break;
            case LOCAL_AUDIO_EVENT_NOTIFY:
                name = "localAudioEventNotify";
                break;
            case LOCAL_VIDEO_EVENT_NOTIFY:
                name = "localVideoEventNotify";
                break;
            case FIRST_LOCAL_VIDEO_FRAME:
                name = "firstLocalVideoFrame";
                break;
            case FIRST_REMOTE_AUDIO_FRAME:
                name = "firstRemoteAudioFrame";
                break;
            case FIRST_REMOTE_VIDEO_FRAME:
                name = "firstRemoteVideoFrame";
                break;
            case RTC_CONNECTION_STATE_CHANGED:
                name = "rtcConnectionStateChanged";
                break;
            case RTC_ENGINE_EVENT_ON_ERROR:
                name = "rtcEngineEventOnError";
                break;
            // The three user-presence RTC codes get "rtcUser..." labels. The skipped value 20023
            // falls through to the digit fallback.
            case RTC_USER_LEFT:
                name = "rtcUserLeft";
                break;
            case RTC_USER_OFFLINE:
                name = "rtcUserOffline";
                break;
            case RTC_USER_JOIN:
                name = "rtcUserJoin";
                break;
            // These two cases cover 20029 and 20030. The values just below them, 20027 and 20028,
            // have no case.
            case RECEIVE_HANGUP_LEAVE_RTC_ROOM_SUCCESS:
                name = "receiveHangupLeaveRTCRoomSuccess";
                break;
            case RECEIVE_HANGUP_LEAVE_RTC_ROOM_FAILED:
                name = "receiveHangupLeaveRTCRoomFailed";
                break;
            case HANGUP_AND_LEAVE_ROOM_SUCCESS:
                name = "hangupAndLeaveRoomSuccess";
                break;
            case HANGUP_AND_LEAVE_ROOM_FAILED:
                name = "hangupAndLeaveRoomFailed";
                break;
            case REPORT_SYSTEM_STATUS_AND_LEAVE_ROOM_SUCCESS:
                name = "reportSystemStatusAndLeaveRoomSuccess";
                break;
            case REPORT_SYSTEM_STATUS_AND_LEAVE_ROOM_FAILED:
                name = "reportSystemStatusAndLeaveRoomFailed";
                break;
            case HANGUP_CALL_SUCCESS:
                name = "hangupCallSuccess";
                break;
            case HANGUP_CALL_FAILED:
                name = "hangupCallFailed";
                break;
            case HANGUP_TEMPORARY_CALL_SUCCESS:
                name = "hangupTemporaryCallSuccess";
                break;
            // RECEIVE_OTHER_CLIENT_CALLING prints with a trailing d as
            // "receivedOtherClientCalling", unlike its constant name.
            case RECEIVE_OTHER_CLIENT_CALLING:
                name = "receivedOtherClientCalling";
                break;
            case HANGUP_DUE_TO_OTHER_CLIENT_CALLING_LEAVE_ROOM_SUCCESS:
                name = "hangupDueToOtherClientCallingLeaveRoomSuccess";
                break;
            case HANGUP_DUE_TO_OTHER_CLIENT_CALLING_LEAVE_ROOM_FAILED:
                name = "hangupDueToOtherClientCallingLeaveRoomFailed";
                break;
            case HANG_UP_DUE_TO_FAILURE_TO_JOIN_ROOM:
                name = "hangupDueToFailureToJoinRoom";
                break;
            case HANG_UP_DUE_TO_FAILURE_TO_JOIN_ROOM_SUCCESS:
                name = "hangupDueToFailureToJoinRoomSuccess";
                break;
            case HANG_UP_DUE_TO_FAILURE_TO_JOIN_ROOM_FAILED:
                name = "hangupDueToFailureToJoinRoomFailed";
                break;
            case HANGUP_DUE_TO_OTHER_CLIENT_HANGUP:
                name = "hangupDueToOtherClientHangup";
                break;
            case HANGUP_DUE_TO_CURRENT_USER_TIMEOUT_NOT_PROCESSED:
                name = "hangupDueToCurrentUserTimeoutNotProcessed";
                break;
            case RECEIVED_CURRENT_USER_TIMEOUT_NOT_PROCESSED:
                name = "receivedCurrentUserTimeoutNotProcessed";
                break;
            case RECEIVED_OTHER_CLIENT_ACCEPT:
                name = "receivedOtherClientAccept";
                break;
            case RECEIVED_OTHER_CLIENT_HANGUP:
                name = "receivedOtherClientHangup";
                break;
            case CLEAN_CURRENT_USER_CALL_SESSION:
                name = "cleanCurrentUserCallSession";
                break;
            case CLEAN_CURRENT_USER_CALL_SESSION_SUCCESS:
                name = "cleanCurrentUserCallSessionSuccess";
                break;
            case HANGUP_DUE_TO_PUBLISH_FAILED:
                name = "hangupDueToPublishFailed";
                break;
            case HANGUP_DUE_TO_SUBSCRIBE_FAILED:
                name = "hangupDueToSubscribeFailed";
                break;
            case HANGUP_DUE_TO_RECEIVED_CALLING_USER_ENDED:
                name = "hangupDueToReceivedCallingUserEnded";
                break;
            case RECEIVED_LOCAL_USER_STATUS_CHANGE:
                name = "receivedLocalUserStatusChange";
                break;
            // All three busy-line cases return labels spelled "Line", although the constants are
            // spelled "LING".
            case HANGUP_DUE_TO_BUSY_LING_RINGING:
                name = "hangupDueToBusyLineRinging";
                break;
            case HANGUP_DUE_TO_BUSY_LING_RINGING_SUCCESS:
                name = "hangupDueToBusyLineRingingSuccess";
                break;
            case HANGUP_DUE_TO_BUSY_LING_RINGING_FAILED:
                name = "hangupDueToBusyLineRingingFailed";
                break;
            case RECEIVED_CALL_DURATION:
                name = "receivedCallDuration";
                break;
            case PUB_CALL_LOG_READ:
                name = "pubCallLogRead";
                break;
            case GET_CALL_TIME_INFO:
                name = "getCallTimeInfo";
                break;
            case GET_CALL_TIME_INFO_SUCCESS:
                name = "getCallTimeInfoSuccess";
                break;
            // Only the request of the second time-info pair has a case here.
            // GET_CALL_TIME_INFO_2_SUCCESS reaches the digit fallback.
            case GET_CALL_TIME_INFO_2:
                name = "getCallTimeInfo2";
                break;
            // These two labels keep underscores, unlike every other label, so a parser that
            // expects pure lowerCamel names must allow for them.
            case GET_SERVER_CURRENT_TIME_STAMP_AGAIN_COMPLETE:
                name = "getServerCurrentTimeStamp_Again_Complete";
                break;
            case GET_SERVER_CURRENT_TIME_STAMP_AGAIN:
                name = "getServerCurrentTimeStamp_Again";
                break;
            case BOUNDARY_ENDED:
                name = "BoundaryEnded";
                break;
            case HANGUP_DUE_TO_BOUNDARY_ENDED:
                name = "hangupDueToBoundaryEnded";
                break;
            case COMPENSATE_HANGUP_CALL_WORK_COMPLETE:
                name = "compensateHangupCallWorkComplete";
                break;
            case RTC_KICK_HANGUP_CALL_INTERNAL_COMPLETE:
                name = "rtcKickHangupCallInternalComplete";
                break;
            case INVITE_CALL2:
                name = "inviteCall2";
                break;
            case INVITE_CALL_SUCCESS2:
                name = "inviteCallSuccess2";
                break;
            case CALL_DURATION:
                name = "callDuration";
                break;
            case ACCEPT_CALL_SUCCESS_WITH_CALL_SESSION:
                name = "acceptCallSuccessWithCallSession";
                break;
            // The four sequence-error cases return labels with the numeric suffix unchanged,
            // matching the constant names.
            case GET_CALL_STATUS_FATAL_41010:
                name = "getCallStatusFatal41010";
                break;
            case GET_DOWN_DATA_BY_SEQ_ID_FATAL_41010:
                name = "getDownDataBySeqIdFatal41010";
                break;
            case HANG_UP_DUE_TO_GET_CALL_STATUS_FATAL_41010:
                name = "hangUpDueToGetCallStatusFatal41010";
                break;
            case HANG_UP_DUE_TO_GET_DOWN_DATA_BY_SEQ_ID_FATAL_41010:
                name = "hangUpDueToGetDownDataBySeqIdFatal41010";
                break;
            case RECEIVE_CALL_MESSAGE:
                name = "receiveCallMessage";
                break;
            // This is the last case. A new constant must be given a case here with a non-empty
            // label; otherwise it prints as its digits, and an empty label would also trigger the
            // digit fallback.
            case CALL_LIB_SDK_PERMISSION_DENIED:
                name = "callLibSDKPermissionDenied";
                break;
        }
        // An unmatched code leaves name empty, so the result is the decimal code itself, e.g. 99999
        // becomes "99999"; a known code always returns its name. Because the empty string is
        // appended after the int, the result is never empty and never null.
        return TextUtils.isEmpty(name) ? event + name : name;
    }
}
