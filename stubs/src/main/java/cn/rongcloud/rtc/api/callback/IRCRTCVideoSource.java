// Stand-in for the missing RTC engine SDK: a custom video source for a video output stream. The engine
// calls onInit with the consumer the frames go to when the source is attached, and onDispose when it is released.
package cn.rongcloud.rtc.api.callback;

public interface IRCRTCVideoSource {

    void onInit(IRCVideoConsumer consumer);

    void onStart();

    void onStop();

    void onDispose();

    interface IRCVideoConsumer {
        void writeTexture(int width, int height, int oesTextureId, float[] transformMatrix, int rotation, long timestampNs);

        void writeYuvData(byte[] data, int width, int height, int rotation);
    }
}
