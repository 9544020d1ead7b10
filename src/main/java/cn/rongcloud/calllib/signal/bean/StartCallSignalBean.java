/*
 * Mutable bean carrying the parameters of a start-call signal: call and media type codes, call id,
 * the invited users' data, secret-chat settings and an extra string. Each field has a plain getter
 * and setter, and toString renders all of them.
 */
package cn.rongcloud.calllib.signal.bean;

import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RCUserData;

import java.util.ArrayList;
import java.util.List;

public class StartCallSignalBean {

        private int callType;
        private String callId;
        /**
         * Declared as List so the setter accepts any list, while the constructor requires an
         * ArrayList; the reference is stored as given, so later changes to the caller's list show
         * up here.
         */
        private List<RCUserData> userDataArrayList;
        private int mediaType;
        private RCSecretChat secretChat;
        private String extra;


        /**
         * Arguments come in a different order from the fields: callId precedes callType, and the
         * user list comes last.
         */
        public StartCallSignalBean(
                String callId,
                int callType,
                int mediaType,
                RCSecretChat secretChat,
                String extra,//扩展字段
                ArrayList<RCUserData> userDataArrayList) {
                this.callType = callType;
                this.callId = callId;
                this.userDataArrayList = userDataArrayList;
                this.mediaType = mediaType;
                this.secretChat = secretChat;
                this.extra = extra;
        }

        public int getCallType() {
                return callType;
        }

        public void setCallType(int callType) {
                this.callType = callType;
        }

        public String getCallId() {
                return callId;
        }

        public void setCallId(String callId) {
                this.callId = callId;
        }

        public List<RCUserData> getUserDataArrayList() {
                return userDataArrayList;
        }

        public void setUserDataArrayList(List<RCUserData> userDataArrayList) {
                this.userDataArrayList = userDataArrayList;
        }

        public int getMediaType() {
                return mediaType;
        }

        public void setMediaType(int mediaType) {
                this.mediaType = mediaType;
        }

        public RCSecretChat getSecretChat() {
                return secretChat;
        }

        public void setSecretChat(RCSecretChat secretChat) {
                this.secretChat = secretChat;
        }

        public String getExtra() {
                return extra;
        }

        public void setExtra(String extra) {
                this.extra = extra;
        }


        /**
         * A null user list or null secretChat prints as the text null; otherwise their own
         * toString output is used.
         */
        @Override
        public String toString() {
                return "StartCallSignalBean{" +
                        ", callType=" + callType +
                        ", callId='" + callId + '\'' +
                        ", userDataArrayList=" + (userDataArrayList != null ? userDataArrayList : "null") +
                        ", mediaType=" + mediaType +
                        ", secretChat=" + (secretChat != null ? secretChat : "null") +
                        ", extra='" + extra + '\'' +
                        '}';
        }
}
