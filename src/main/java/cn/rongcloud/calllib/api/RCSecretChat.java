/*
 * Immutable holder for a secret-chat flag and its key, built either from plain values or from a
 * JSON object.
 */
package cn.rongcloud.calllib.api;

import org.json.JSONObject;

/**
 * 保密聊天
 */
public class RCSecretChat {
    private final boolean mSecretChat;
    private final String mSecretChatKey;

    public RCSecretChat(boolean secretChat, String securityKey) {
        this.mSecretChat = secretChat;
        this.mSecretChatKey = securityKey;
    }

    public RCSecretChat(JSONObject jsonObject) {
        // The flag is true only when "secretChat" is the integer 1, so a missing field (default 0)
        // or a value such as 2 gives false.
        this.mSecretChat = jsonObject.optInt("secretChat", 0) == 1;
        // A missing key yields an empty string rather than null.
        this.mSecretChatKey = jsonObject.optString("secretChatKey");
    }

    public boolean isSecretChat() {
        return mSecretChat;
    }

    public String getSecretChatKey() {
        return mSecretChatKey;
    }

    @Override
    public String toString() {
        return "RCSecretChat{" +
                "SecretChat=" + mSecretChat +
                ", SecretChatKey=" + mSecretChatKey +
                '}';
    }
}
