// Stand-in for the missing IM client SDK: a plain message, a value object (no storage and no sending). It keeps
// what is read back from it, its unique id and its content; the sender/receiver bookkeeping the call SDK sets on a
// summary message for the app is taken and not kept (nothing reads it back).
package io.rong.imlib.model;

import java.util.UUID;

public class Message {

    public enum SentStatus {
        SENT
    }

    public enum MessageDirection {
        SEND,
        RECEIVE
    }

    public static class ReceivedStatus {
        public ReceivedStatus(int flag) {
        }
    }

    private final String uId = UUID.randomUUID().toString();
    private MessageContent content;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.content = content;
        return message;
    }

    public String getUId() {
        return uId;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
    }

    public void setObjectName(String objectName) {
    }

    public void setSenderUserId(String senderUserId) {
    }

    public void setSentTime(long sentTime) {
    }

    public void setReceivedTime(long receivedTime) {
    }

    public void setSentStatus(SentStatus sentStatus) {
    }

    public void setMessageDirection(MessageDirection messageDirection) {
    }

    public void setReceivedStatus(ReceivedStatus receivedStatus) {
    }

    public void setOffline(boolean offline) {
    }
}
