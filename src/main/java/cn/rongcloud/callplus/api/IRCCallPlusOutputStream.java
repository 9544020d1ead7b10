/*
 * Adds two ways to push frames: an OES texture with its transform matrix, or a YUV byte buffer.
 */
package cn.rongcloud.callplus.api;

/**
 * 本地自定义视频输出流，返回 0 表示成功，-3 表示没有消费者。
 */
public interface IRCCallPlusOutputStream extends IRCCallPlusStream {

    int writeTexture(int width, int height, int oesTextureId, float[] transformMatrix, int rotation, long timestampNs);

    int writeYuvData(byte[] data, int width, int height, int rotation);
}
