package cn.rongcloud.calllib.api;

/**
 * RCUserVersionSupportInfo 用于描述用户对新版通话的支持情况
 */
public abstract class RCUserVersionSupportInfo {

    /**
     * 获取用户 Id
     *
     * @return 用户 ID
     */
    public abstract String getUserId();


    /**
     * 检测到用户是否支持新版本的通话
     *
     * @return true 表示用户支持，false 表示不支持
     */
    public abstract boolean isSupport();

}
