package cn.rongcloud.callplus.api.callback;

import cn.rongcloud.rtc.base.RCRTCVideoFrame;

/**
 * 对采集到的视频帧 RCRTCVideoFrame 的监听
 */
public interface IRCCallPlusVideoFrameListener {

    /**
     * 返回视频帧
     * <p>
     * - 在将视频帧返回给 SDK 进行后续的 clone 操作时，如果视频帧存在变换，需要正确设置
     * {@link RCRTCVideoFrame#setRotation(int)} 和 {@link RCRTCVideoFrame#setVideoSize(int, int)} 的值：
     * <ol>
     * <li>如果进行了缩放操作，调用 {@link RCRTCVideoFrame#setVideoSize(int, int)} 将视频帧宽高设置为缩放之后的值。
     * <li>如果进行反转操作，SDK 认为上下、左右反转不影响视频帧的宽高；如果进行 90 度或者 270 度旋转操作，SDK 会交换宽高。
     * </ol>
     *
     * @param frame 视频帧
     * @return 视频帧
     */
    RCRTCVideoFrame onCaptureFrame(RCRTCVideoFrame frame);
}
