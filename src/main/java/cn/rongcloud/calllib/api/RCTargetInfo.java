/*
 * Immutable pair of a call target's id and its type (person, group or department), fixed once by
 * the constructor.
 */
package cn.rongcloud.calllib.api;

/**
 * 通话目标的信息体：用户 id，群组 id 或部门 id
 */
public class RCTargetInfo {
    private final String mTargetId;
    private final RCTargetType mTargetType;

    public RCTargetInfo(String targetId, RCTargetType targetType) {
        this.mTargetId = targetId;
        this.mTargetType = targetType;
    }

    /**
     * 目标 ID
     */
    public String getTargetId() {
        return mTargetId;
    }

    /**
     * 获取目标类型
     */
    public RCTargetType getTargetType() {
        return mTargetType;
    }

    @Override
    public String toString() {
        // A null type prints as the text "null", because name() is called only when the type is
        // non-null.
        return "RCTargetInfo{" +
                "mTargetId='" + mTargetId + '\'' +
                ", mTargetType=" + (mTargetType == null ? "null" : mTargetType.name()) +
                '}';
    }
}
