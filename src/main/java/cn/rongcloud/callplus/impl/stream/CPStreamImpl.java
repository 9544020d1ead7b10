/*
 * Wraps one RTC stream behind the CallPlus stream interface and converts RTC enums to CallPlus
 * enums through their numeric values. Identity queries delegate straight to the wrapped stream.
 * Stream type can be read and set only when the stream is a video input stream; other streams
 * report NORMAL and ignore the setter. Equality is decided by user id, stream id and media type,
 * and toString builds a one-line description used in call reports.
 */
package cn.rongcloud.callplus.impl.stream;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.rongcloud.callplus.api.IRCCallPlusStream;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusResourceState;
import cn.rongcloud.callplus.api.RCCallPlusStreamType;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.base.RCRTCStreamType;

/**
 * 多人通话中支持的流信息
 * Stream 信息
 */
public class CPStreamImpl implements IRCCallPlusStream {

    /**
     * Wrapped stream, guaranteed non-null by the constructor and never replaced.
     */
    private final RCRTCStream stream;

    public CPStreamImpl(RCRTCStream stream) {
        if (stream == null) {
            throw new NullPointerException("RCRTCStream is null!");
        }
        this.stream = stream;
    }

    public String getUserId() {
        return stream.getUserId();
    }

    public String getStreamId() {
        return stream.getStreamId();
    }

    public String getTag() {
        return stream.getTag();
    }

    @Override
    public RCCallPlusMediaType getMediaType() {
        return RCCallPlusMediaType.getMediaType(stream.getMediaType().getValue());
    }

    public RCCallPlusResourceState getResourceState() {
        // A missing RTC state is reported as DISABLED instead of being passed on as null.
        RCRTCResourceState resourceState = stream.getResourceState();
        if (resourceState == null) {
            return RCCallPlusResourceState.DISABLED;
        }
        return RCCallPlusResourceState.valueOf(resourceState.getValue());
    }

    @Override
    public void setStreamType(RCCallPlusStreamType streamType) {
        // A null argument is ignored, so the current stream type stays as it was.
        if (streamType == null) {
            return;
        }
        // Only video input streams have a selectable type. For audio or output streams the call
        // has no effect.
        if (stream instanceof RCRTCVideoInputStream) {
            // The mapping relies on both enums sharing the same values.
            RCRTCStreamType type = RCRTCStreamType.valueOf(streamType.getValue());
            ((RCRTCVideoInputStream) stream).setStreamType(type);
        }
    }

    @Override
    public RCCallPlusStreamType getStreamType() {
        // NORMAL is the fallback both for streams without a selectable type and when the RTC
        // stream reports no type.
        RCCallPlusStreamType type = RCCallPlusStreamType.NORMAL;
        if (stream instanceof RCRTCVideoInputStream) {
            RCRTCStreamType streamType = ((RCRTCVideoInputStream) stream).getStreamType();
            if (streamType == null) {
                return type;
            }
            type = RCCallPlusStreamType.valueOf(streamType.getValue());
        }
        return type;
    }

    /**
     * The parameter is IRCCallPlusStream rather than Object, so this overloads Object.equals. A
     * call through an Object-typed reference uses Object.equals instead.
     */
    public boolean equals(@Nullable IRCCallPlusStream obj) {
        // Object.equals is an identity check here, so the same instance matches at once.
        boolean equals = super.equals(obj);
        if (equals) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Tag and resource state are not compared. For example, two wrappers around different RTC
        // objects, both for user "u1", stream "s1" and AUDIO, are equal; the same ids with one
        // VIDEO stream are not.
        return TextUtils.equals(stream.getUserId(), obj.getUserId())
                && TextUtils.equals(getStreamId(), obj.getStreamId())
                && getMediaType() == obj.getMediaType();
    }

    /**
     * Exposes the wrapped RTC stream for callers that need engine-level operations.
     */
    public RCRTCStream getStream() {
        return stream;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        builder.append("StreamId:").append(stream.getStreamId()).append(", ");
        builder.append("UserId:").append(stream.getUserId()).append(", ");
        builder.append("MediaType:").append(stream.getMediaType().name()).append(", ");
        builder.append("Tag:").append(stream.getTag()).append(", ");
        // A null resource state is written as the text "null" instead of throwing.
        builder.append("ResourceState:").append(stream.getResourceState() == null ? "null" : stream.getResourceState().name());
        // Uses getStreamType, so streams without a selectable type print NORMAL.
        builder.append("StreamType:").append(getStreamType().name());
        builder.append("}");
        return builder.toString();
    }
}
