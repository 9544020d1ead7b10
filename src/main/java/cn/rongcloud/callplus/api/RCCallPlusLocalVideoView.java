/*
 * Marks the shared video view base as a local view and adds no state or behavior beyond its
 * constructor.
 */
package cn.rongcloud.callplus.api;

import android.content.Context;

/**
 * 本地视频流显示视图
 * 调用 RCCallPlusClient.getInstance().setVideoView(RCCallPlusLocalVideoView)
 * 设置当前实例为本地视频显示视图。
 */
public class RCCallPlusLocalVideoView extends RCCallPlusVideoView implements IRCCallPlusLocalVideoView {

    public RCCallPlusLocalVideoView(Context context) {
        super(context);
    }
}
