/*
 * Holds whether a call is encrypted plus an optional encrypted message string. Both values are
 * fixed at construction and read through getters and toString.
 */
package cn.rongcloud.callplus.api;

public final class RCCallPlusEncryption {
    private final boolean mIsEncrypted;
    private final String mEncryptedMessage;

    /// @exclude SHOULD never create instance
    public RCCallPlusEncryption(boolean isEncrypted) {
        this.mIsEncrypted = isEncrypted;
        // The one-argument form leaves the message null, so getEncryptedMessage returns null and
        // toString prints EncryptedMessage='null'.
        this.mEncryptedMessage = null;
    }

    /// @exclude SHOULD never create instance
    public RCCallPlusEncryption(boolean isEncrypted, String encryptedMessage) {
        this.mIsEncrypted = isEncrypted;
        this.mEncryptedMessage = encryptedMessage;
    }

    /// API
/// 是否加密
    public boolean isEncrypted() {
        return mIsEncrypted;
    }

    /// API
/// 获取加密消息
    public String getEncryptedMessage() {
        return mEncryptedMessage;
    }

    @Override
    public String toString() {
        return "RCCallPlusEncryption{" +
                "IsEncrypted='" + mIsEncrypted + '\'' +
                ", EncryptedMessage='" + mEncryptedMessage + '\'' +
                '}';
    }
}
