/*
 * Holds the settings for starting a call: media type, call type, callee ids and an option object.
 * BuilderImpl collects the settings in its own fields, and build() copies them into a new config,
 * so each build() result is independent of later setter calls. The config's toString produces a
 * log-friendly summary.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusOption;
import cn.rongcloud.callplus.api.RCCallPlusStartConfig;
import cn.rongcloud.callplus.api.RCCallPlusType;

import java.util.List;

public final class CallPlusStartConfigImpl implements RCCallPlusStartConfig {

    private RCCallPlusMediaType mediaType;
    private RCCallPlusType callType;
    private List<String> callUsers;
    private RCCallPlusOption callPlusOption;

    @Override
    public RCCallPlusMediaType getMediaType() {
        return mediaType;
    }

    @Override
    public RCCallPlusType getCallType() {
        return callType;
    }

    @Override
    public List<String> getCallUsers() {
        return callUsers;
    }

    @Override
    public RCCallPlusOption getCallPlusOption(){
        return callPlusOption;
    }

    /**
     * The setters do no validation; any unset field stays null in the built config.
     */
    public static class BuilderImpl extends RCCallPlusStartConfig.Builder {

        private RCCallPlusMediaType mediaType;
        private RCCallPlusType callType;
        private List<String> callUsers;
        private RCCallPlusOption callPlusOption;

        @Override
        public RCCallPlusStartConfig build() {
            // Each call creates a new config, so one builder can produce several configs. The
            // callUsers list, however, is shared by reference, not copied.
            CallPlusStartConfigImpl config = new CallPlusStartConfigImpl();
            config.mediaType = this.mediaType;
            config.callType = this.callType;
            // Changes made later to the list passed to setCallUsers are visible through every
            // config built from it.
            config.callUsers = this.callUsers;
            config.callPlusOption = this.callPlusOption;
            return config;
        }

        @Override
        public RCCallPlusStartConfig.Builder setCallUsers(List<String> userIds) {
            callUsers = userIds;
            return this;
        }

        @Override
        public RCCallPlusStartConfig.Builder setMediaType(RCCallPlusMediaType rtcCallPlusMediaType) {
            mediaType = rtcCallPlusMediaType;
            return this;
        }

        @Override
        public RCCallPlusStartConfig.Builder setCallType(RCCallPlusType rtcCallPlusType) {
            callType = rtcCallPlusType;
            return this;
        }

        @Override
        public RCCallPlusStartConfig.Builder setCallPlusOption(RCCallPlusOption callPlusOption) {
            this.callPlusOption = callPlusOption;
            return this;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        // Null enums print as "null" instead of throwing, so toString works on a partly filled
        // config.
        builder.append("mediaType :").append(mediaType == null ? "null" : mediaType.name()).append(" ,");
        builder.append("callType :").append(callType == null ? "null" : callType.name()).append(" ,");
        // Both a null list and an empty list print "callUsers [null]". For ["a", "b"] the output
        // is "callUsers [a, b, ]", with a trailing separator. callPlusOption is not included in
        // the text.
        if (callUsers == null || callUsers.size() == 0){
            builder.append("callUsers [").append("null").append("]");

        }else{
            builder.append("callUsers [");
            for (String uid: callUsers){
                builder.append(uid).append(", ");
            }
            builder.append("]");
        }
        builder.append("}");
        return builder.toString();
    }
}
