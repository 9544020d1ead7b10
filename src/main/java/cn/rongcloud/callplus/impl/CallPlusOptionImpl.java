/*
 * Carries the options for starting a call, built through the nested Builder. The setters on
 * Builder only store values and return the same builder for chaining. build then copies the four
 * stored references into a new instance, so calling a setter after build does not change an option
 * already built. Unset values stay null.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.callplus.api.RCCallPlusEncryption;
import cn.rongcloud.callplus.api.RCCallPlusOption;
import cn.rongcloud.callplus.api.RCCallPlusPushConfig;

/**
 * 发起通话的选项：推送配置、附加信息、目标会话 id 与加密设置（null 表示不加密）。
 */
public final class CallPlusOptionImpl implements RCCallPlusOption {

    /**
     * These fields are not final but are assigned only in Builder.build, which can reach them
     * because Builder is nested. Callers can only read them.
     */
    private RCCallPlusPushConfig pushConfig;
    private String extra;
    private String targetId;
    private RCCallPlusEncryption callPlusEncryption;

    public RCCallPlusPushConfig getPushConfig() {
        return pushConfig;
    }

    public String getExtra() {
        return extra;
    }

    public String getTargetId() {
        return targetId;
    }

    public RCCallPlusEncryption getCallPlusEncryption() {
        return callPlusEncryption;
    }

    public static class Builder extends RCCallPlusOption.Builder {
        private RCCallPlusPushConfig pushConfig;
        private String extra;
        private String targetId;
        private RCCallPlusEncryption encryption;

        @Override
        public RCCallPlusOption.Builder setPushConfig(RCCallPlusPushConfig pushConfig) {
            this.pushConfig = pushConfig;
            return this;
        }

        @Override
        public RCCallPlusOption.Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        @Override
        public RCCallPlusOption.Builder setTargetId(String targetId) {
            this.targetId = targetId;
            return this;
        }

        /**
         * 设置通话加密，传 null 表示不加密
         */
        public RCCallPlusOption.Builder setEncryption(RCCallPlusEncryption encryption) {
            this.encryption = encryption;
            return this;
        }

        @Override
        public RCCallPlusOption build() {
            CallPlusOptionImpl option = new CallPlusOptionImpl();
            option.pushConfig = pushConfig;
            option.extra = extra;
            option.targetId = targetId;
            option.callPlusEncryption = encryption;
            return option;
        }
    }

    @Override
    public String toString() {
        // extra and targetId are wrapped in quotes but the other two fields are not. For example,
        // an unset target id prints as targetId='null' and an unset encryption prints as
        // encryption=null.
        return "RCCallPlusOption{" +
                "pushConfig=" + pushConfig +
                ", extra='" + extra + '\'' +
                ", targetId='" + targetId + '\'' +
                ", encryption=" + callPlusEncryption +
                '}';
    }
}
