/*
 * Lets callers push video frames they produce themselves into an RTC video output stream. When the
 * wrapped stream is a video output stream, the constructor installs a video source. That source's
 * init callback stores the consumer handed over by the RTC side, and its dispose callback clears
 * it. Both write methods forward a frame to whichever consumer is stored at that moment, returning
 * -3 when none is present and 0 otherwise.
 */
package cn.rongcloud.callplus.impl.stream;

import cn.rongcloud.callplus.api.IRCCallPlusOutputStream;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoSource;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.base.RCRTCStream;

public class CPOutputStreamImpl extends CPStreamImpl implements IRCCallPlusOutputStream {

    /**
     * Consumer received through onInit. It is null before init, after dispose, and for any stream
     * that is not a video output stream.
     */
    private IRCRTCVideoSource.IRCVideoConsumer observer;

    public CPOutputStreamImpl(RCRTCStream stream) {
        super(stream);
        if (stream instanceof RCRTCVideoOutputStream) {
            RCRTCVideoOutputStream outputStream = (RCRTCVideoOutputStream) stream;
            // Other stream types get no source, so observer stays null and every write returns -3.
            outputStream.setSource(new IRCRTCVideoSource() {
                @Override
                public void onInit(IRCVideoConsumer observer) {
                    CPOutputStreamImpl.this.observer = observer;
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {

                }

                @Override
                public void onDispose() {
                    CPOutputStreamImpl.this.observer = null;
                }
            });
        }
    }

    @Override
    public int writeTexture(int width, int height, int oesTextureId, float[] transformMatrix, int rotation, long timestampNs) {
        // Reading the field once into a local makes the null check and the call use the same
        // reference, even if onDispose clears the field in between.
        IRCRTCVideoSource.IRCVideoConsumer consumer = observer;
        if (consumer == null) {
            return -3;
        }
        consumer.writeTexture(width, height, oesTextureId, transformMatrix, rotation, timestampNs);
        return 0;
    }

    @Override
    public int writeYuvData(byte[] data, int width, int height,int rotation) {
        IRCRTCVideoSource.IRCVideoConsumer consumer = observer;
        if (consumer == null) {
            return -3;
        }
        consumer.writeYuvData(data, width, height,rotation);
        return 0;
    }
}
