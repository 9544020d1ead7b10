// Stand-in for the missing IM client SDK: only the conversation types a message can carry.
package io.rong.imlib.model;

public class Conversation {
    /**
     * The SDK's enum has more types, such as CHATROOM and SYSTEM.
     */
    public enum ConversationType {
        PRIVATE,
        GROUP
    }
}
