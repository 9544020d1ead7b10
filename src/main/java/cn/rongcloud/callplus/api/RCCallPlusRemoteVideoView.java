/*
 * Shows one remote user's video on the surface-based view base, binding a user ID and tiny-stream
 * flag at construction. Unlike the texture variant, its constructor takes the user ID before the
 * context.
 */
package cn.rongcloud.callplus.api;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.rongcloud.calllib.utils.CallReportUtil;

/**
 * 远端视频流显示视图
 * 调用 RCCallPlusClient.getInstance().setVideoView(List<RCCallPlusRemoteVideoView>)
 * 设置当前实例为远端用户视频显示视图。
 */
@SuppressLint("ViewConstructor")
public class RCCallPlusRemoteVideoView extends RCCallPlusVideoView implements IRCCallPlusRemoteVideoView {

    private final String userId;
    private final boolean isTiny;

    /**
     * Lacking the (Context, AttributeSet) form, the view cannot be inflated from layout XML and is
     * built in code, which is why the ViewConstructor lint is suppressed.
     */
    public RCCallPlusRemoteVideoView(String userId, Context context, boolean isTiny) {
        super(context);
        this.userId = userId;
        this.isTiny = isTiny;
    }

    @Override
    public boolean isTiny() {
        return isTiny;
    }


    @Override
    public String getUserId() {
        return userId;
    }

///    设置是否接收此用户的小流
///
///    @param enable true: 接收小流、false:接收大流
    @Override
    public void enableTinyStream(boolean enable) {
        // The report is logged before forwarding to the base class with this view's user ID, and
        // isTiny is not changed by whatever enable is passed.
        CallReportUtil.appTask("(CallPlus)enableTinyStream", "userId|enable", userId, enable);
        super.enableTinyStream(userId, enable);
    }
}
