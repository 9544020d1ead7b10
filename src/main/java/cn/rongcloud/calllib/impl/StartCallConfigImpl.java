/*
 * Carries the options for starting a call: the target, and the room id of an old-version call.
 * Callers fill a nested Builder, whose build copies the builder's current values into a new config
 * object.
 */
package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCStartCallConfig;
import cn.rongcloud.calllib.api.RCTargetInfo;

public class StartCallConfigImpl implements RCStartCallConfig {

    private RCTargetInfo mTargetInfo;
    private String mOldVersionRoomId;

    @Override
    public RCTargetInfo getTargetInfo() {
        return mTargetInfo;
    }

    /**
     * Public setters leave a built config changeable afterwards.
     */
    public void setTargetInfo(RCTargetInfo targetInfo) {
        this.mTargetInfo = targetInfo;
    }

    @Override
    public String getOldVersionRoomId() {
        return mOldVersionRoomId;
    }

    public void setOldVersionRoomId(String oldVersionRoomId) {
        this.mOldVersionRoomId = oldVersionRoomId;
    }

    /**
     * The builder keeps its own copies of the values. Each build returns a new instance, so one
     * builder can produce several configs, and any value left unset stays null.
     */
    public static class Builder extends RCStartCallConfig.Builder {

        private RCTargetInfo mTargetInfo;
        private String mOldVersionRoomId;

        @Override
        public RCStartCallConfig build() {
            StartCallConfigImpl startCallConfig = new StartCallConfigImpl();
            startCallConfig.setTargetInfo(mTargetInfo);
            startCallConfig.setOldVersionRoomId(mOldVersionRoomId);
            return startCallConfig;
        }

        @Override
        public RCStartCallConfig.Builder setTargetInfo(RCTargetInfo targetInfo) {
            mTargetInfo = targetInfo;
            return this;
        }

        @Override
        public RCStartCallConfig.Builder setOldVersionRoomId(String oldVersionRoomId) {
            mOldVersionRoomId = oldVersionRoomId;
            return this;
        }
    }

    @Override
    public String toString() {
        return "StartCallConfigImpl{" +
                "TargetInfo=" + ((mTargetInfo == null) ? "null" : mTargetInfo.toString()) +
                ", OldVersionRoomId='" + mOldVersionRoomId + '\'' +
                '}';
    }
}
