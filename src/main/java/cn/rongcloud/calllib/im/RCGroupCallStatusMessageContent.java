/*
 * Carries a group call's status as an IM message content: call ID, group ID, starting user, media
 * and event type, and start, sync and end timestamps. The byte[] constructor and encode() convert
 * it to and from UTF-8 JSON using the same eight keys. The Parcel constructor and writeToParcel
 * move it across an Android Parcel, and CREATOR lets Android rebuild it from one. Errors on the
 * JSON path are logged through CallReportUtil instead of thrown, so a payload that cannot be
 * parsed yields an object whose fields keep their Java defaults.
 */
package cn.rongcloud.calllib.im;

import android.os.Parcel;

import cn.rongcloud.calllib.utils.CallReportUtil;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag string names this message type, so encode() and the byte[] constructor must keep
 * matching JSON keys for the content to round-trip.
 */
@MessageTag(value = "RC:CallGroupStatusMsg", flag = MessageTag.NONE)
public class RCGroupCallStatusMessageContent extends MessageContent {
  private static final String TAG = "RCGroupCallStatusMessageContent";
  /** 通话 ID */
  private String callId;
  /** 发起用户 ID */
  private String startUserId;
  /** 通话类型 */
  private int mediaType;
  /** 通话事件 */
  private int eventType;
  /** 开始时间戳 */
  private long startTime;
  /** 同步时间戳 */
  private long syncTime;
  /** 结束时间戳 */
  private long endTime;
  /** 会话 ID */
  private String groupId;

  public RCGroupCallStatusMessageContent(byte[] data) {
    String jsonStr = null;
    try {
      // Decodes with UTF-8, the same charset encode() uses.
      jsonStr = new String(data, "UTF-8");
    } catch (UnsupportedEncodingException e1) {
      CallReportUtil.libError("CallProcessLog","desc","RCGroupCallStatusMessageContent->UnsupportedEncodingException-byte[]: " + e1.getMessage());
    }

    // The opt* reads never throw on a missing key: a missing string becomes "" and a missing
    // number becomes 0. Any JSONException here therefore comes from parsing jsonStr itself, and on
    // that path every field stays null or 0.
    try {
      JSONObject jsonObj = new JSONObject(jsonStr);
      callId = jsonObj.optString("callId");
      eventType = jsonObj.optInt("eventType");
      groupId = jsonObj.optString("groupId");
      mediaType = jsonObj.optInt("mediaType");
      startUserId = jsonObj.optString("startUserId");
      startTime = jsonObj.optLong("startTime");
      syncTime = jsonObj.optLong("syncTime");
      endTime = jsonObj.optLong("endTime");
    } catch (JSONException e) {
      CallReportUtil.libError("CallProcessLog","desc","RCGroupCallStatusMessageContent->JSONException-byte[]: " + e.getMessage());
    }
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them. Parcel data is positional, so
   * reordering either side shifts every later value into the wrong field.
   */
  public RCGroupCallStatusMessageContent(Parcel in) {
    callId = ParcelUtils.readFromParcel(in);
    eventType = ParcelUtils.readIntFromParcel(in);
    groupId = ParcelUtils.readFromParcel(in);
    mediaType = ParcelUtils.readIntFromParcel(in);
    startUserId = ParcelUtils.readFromParcel(in);
    startTime = ParcelUtils.readLongFromParcel(in);
    syncTime = ParcelUtils.readLongFromParcel(in);
    endTime = ParcelUtils.readLongFromParcel(in);
  }

  @Override
  public byte[] encode() {
    JSONObject jsonObj = new JSONObject();
    try {
      // putOpt skips null values, so a null callId, groupId or startUserId is left out of the JSON
      // and comes back as "" from the byte[] constructor. The int and long fields are boxed and so
      // are always written.
      jsonObj.putOpt("callId", callId);
      jsonObj.putOpt("eventType", eventType);
      jsonObj.putOpt("groupId", groupId);
      jsonObj.putOpt("mediaType", mediaType);
      jsonObj.putOpt("startUserId", startUserId);
      jsonObj.putOpt("startTime", startTime);
      jsonObj.putOpt("syncTime", syncTime);
      jsonObj.putOpt("endTime", endTime);
    } catch (JSONException e) {
      CallReportUtil.libError("CallProcessLog","desc","RCGroupCallStatusMessageContent->encode: " + e.getMessage());
    }
    try {
      return jsonObj.toString().getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      CallReportUtil.libError("CallProcessLog","desc","RCGroupCallStatusMessageContent->encode->UnsupportedEncodingException: " + e.getMessage());
      // Returns null only after logging, when UTF-8 encoding is unavailable.
      return null;
    }
  }

  @Override
  public int describeContents() {
    // No file descriptors are written into the parcel, so no special content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    ParcelUtils.writeToParcel(dest, callId);
    ParcelUtils.writeToParcel(dest, eventType);
    ParcelUtils.writeToParcel(dest, groupId);
    ParcelUtils.writeToParcel(dest, mediaType);
    ParcelUtils.writeToParcel(dest, startUserId);
    ParcelUtils.writeToParcel(dest,startTime);
    ParcelUtils.writeToParcel(dest,syncTime);
    ParcelUtils.writeToParcel(dest,endTime);
  }

  /**
   * Android looks up this static field by the name CREATOR to rebuild instances through the Parcel
   * constructor; newArray only allocates the typed array.
   */
  public static final Creator<RCGroupCallStatusMessageContent> CREATOR = new Creator<RCGroupCallStatusMessageContent>() {
    @Override
    public RCGroupCallStatusMessageContent createFromParcel(Parcel in) {
      return new RCGroupCallStatusMessageContent(in);
    }

    @Override
    public RCGroupCallStatusMessageContent[] newArray(int size) {
      return new RCGroupCallStatusMessageContent[size];
    }
  };

  /**
   * 返回通话 ID
   */
  public String getCallId() {
    return callId;
  }

  /**
   * 返回通话事件
   */
  public int getEventType() {
    return eventType;
  }

  /**
   * 返回会话 ID
   */
  public String getGroupId() {
    return groupId;
  }

  /**
   * 返回通话类型
   */
  public int getMediaType() {
    return mediaType;
  }

  /**
   * 返回发起者用户 ID
   */
  public String getStartUserId() {
    return startUserId;
  }

  /**
   * 返回发起时间戳
   *
   * @return 毫秒时间戳
   */
  public long getStartTime() {
    return startTime;
  }

  /**
   * 返回同步时间戳
   *
   * @return 毫秒时间戳
   */
  public long getSyncTime() {
    return syncTime;
  }

  /**
   * 返回结束时间戳
   *
   * @return 毫秒时间戳
   */
  public long getEndTime() {
    return endTime;
  }

  @Override
  public String toString() {
    return "RCGroupCallStatusMessageContent{" +
            "callId='" + callId + '\'' +
            ", eventType=" + eventType +
            ", groupId='" + groupId + '\'' +
            ", mediaType=" + mediaType +
            ", startUserId='" + startUserId + '\'' +
            ", startTime=" + startTime +
            ", syncTime=" + syncTime +
            ", endTime=" + endTime +
            '}';
  }
}
