package cn.rongcloud.callplus.api;

/**
 * 渲染远端数据和本地数据 VideoView 的渲染模式。
 * RCCallPlusLocalVideoView & RCCallPlusRemoteVideoView
 */
public enum RCCallPlusRenderMode {
    /**
     * 适应模式，在这种模式下，视频尺寸保持不变，但较短的边会适配到RTCVideoView的边界。
     * 另一边较长，因此会有一些空隙在这边。
     */
    FIT,

    /**
     * 填充模式，在这种模式下，视频尺寸保持不变，较短的边将适合RTCVideoView的边界。
     * 另一边较长，因此当视频流的边长超过RTCVideoView的尺寸时，会将其裁剪掉。
     */
    FILL,

    /**
     * 自适应模式，在这种模式下，如果自适应的远端画面的显示比例，和VideoView显示比例一致，则填充显示，
     * 如果显示比例不一致，再改为适应模式显示
     */
    BALANCED,
}
