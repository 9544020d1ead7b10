package cn.rongcloud.callplus.api;

/**
 * vivo 推送消息分类，以名称传给推送配置。
 */
public enum RCCallPlusVivoType {
    ///    运营消息
    OPERATE,
    ///    系统消息
    SYSTEM
}
