/*
 * RCRTCBaseView subclass whose one addition is a protected hook that forwards tiny-stream switches
 * to the client implementation.
 */
package cn.rongcloud.callplus.api;

import android.content.Context;

import cn.rongcloud.callplus.impl.CallPlusClientImpl;
import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;

/**
 * 本地与远端 TextureView 视图的基类，可直接交给相机流和远端流渲染。
 */
public class RCCallPlusVideoTextureView extends RCRTCBaseView {

    public RCCallPlusVideoTextureView(Context context) {
        super(context);
    }

    /**
     * 切换订阅该用户的小流或大流，在工作线程上执行。
     */
    protected void enableTinyStream(String userId, boolean enable) {
        // Subclasses call this with a user id; the switch is done by CallPlusClientImpl, not by
        // the view.
        CallPlusClientImpl.getInstance().enableTinyStream(userId, enable);
    }
}
