// Stand-in for the missing IM client SDK: a plain message (target, content and the sender/receiver bookkeeping
// the call SDK sets on it). No storage and no sending: it is a value object. Only its id and content are read
// back; the rest shows in its toString (the call SDK logs it). Sent and received status are not kept.
package io.rong.imlib.model;

import io.rong.imlib.MessageTag;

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
    private String targetId;
    private Conversation.ConversationType conversationType;
    private MessageContent content;
    private String objectName;
    private String senderUserId;
    private long sentTime;
    private long receivedTime;
    private MessageDirection messageDirection;
    private boolean offline;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.content = content;
        if (content != null) {
            MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
            if (tag != null) {
                message.objectName = tag.value();
            }
        }
        return message;
    }

    public String getUId() {
        return uId;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    /**
     * The SDK's Message keeps this status for its getter; this stub drops it.
     */
    public void setSentStatus(SentStatus sentStatus) {
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    /**
     * Dropped here too, unlike the SDK's Message.
     */
    public void setReceivedStatus(ReceivedStatus receivedStatus) {
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    @Override
    public String toString() {
        return "Message{uId='" + uId + '\''
                + ", targetId='" + targetId + '\''
                + ", conversationType=" + conversationType
                + ", objectName='" + objectName + '\''
                + ", senderUserId='" + senderUserId + '\''
                + ", sentTime=" + sentTime
                + ", receivedTime=" + receivedTime
                + ", messageDirection=" + messageDirection
                + ", offline=" + offline
                + ", content=" + content
                + '}';
    }
}
