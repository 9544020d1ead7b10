// Stand-in for the missing RTC engine SDK: the engine, in memory and without media. init makes the default camera
// and microphone streams (tag "RongCloudRTC"); joinRoom makes the room (an RCRoomImpl) that getRoom returns until
// leaveRoom or unInit. Answers and room events come on the engine's daemon thread "RTCEngineThread", each
// asynchronous call answered once. Every 100 ms that thread also makes a small video frame while the camera
// captures (through the camera's frame listener) and a 100 ms PCM frame of a 440 Hz tone while in a room (through
// the microphone's audio data listener; silence when the microphone is disabled); every 500 ms in a room it sends a
// StatusReport (published and subscribed streams, bitrates from the frames, audio levels, packet loss set through
// RTCRemotePeers.setPacketLostRate) to the status report listener.
package cn.rongcloud.rtc.engine;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCRoomConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCAudioDataListener;
import cn.rongcloud.rtc.api.callback.IRCRTCEngineEventListener;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoOutputFrameListener;
import cn.rongcloud.rtc.api.report.StatusBean;
import cn.rongcloud.rtc.api.report.StatusReport;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCScreenShareOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCAudioFrame;
import cn.rongcloud.rtc.base.RCRTCJoinedRoomInfo;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.base.RCRTCVideoFrame;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.RCRoomImpl;
import io.rong.imlib.RongCoreClient;

public class RTCEngineImpl extends RCRTCEngine {
    private static final String TAG = "RTCEngineImpl";
    private static final RTCEngineImpl INSTANCE = new RTCEngineImpl();

    private static final long TICK_MS = 100;
    private static final int TICKS_PER_REPORT = 5;
    private static final int FRAME_WIDTH = 32;
    private static final int FRAME_HEIGHT = 24;
    private static final int SAMPLE_RATE = 16000;
    private static final int SAMPLES_PER_TICK = (int) (SAMPLE_RATE * TICK_MS / 1000);
    private static final int TONE_AMPLITUDE = 8000;
    /** A remote user's tone has the same level at every report. */
    private static final int REMOTE_AUDIO_LEVEL = audioLevel(tone(TONE_AMPLITUDE));

    /** A room event, delivered to the room listener on the engine's thread. */
    interface RoomEvent {
        void deliver(IRCRTCRoomEventsListener listener);
    }

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "RTCEngineThread");
            thread.setDaemon(true);
            return thread;
        }
    });

    private volatile RTCStreams.Camera camera;
    private volatile RTCStreams.Mic mic;
    private volatile RTCStreams.VideoOutput screenShare;
    private volatile RCRoomImpl room;
    private volatile IRCRTCStatusReportListener statusReportListener;
    private volatile boolean speakerphoneEnabled;
    private boolean tickerStarted;

    // Used on the engine thread only.
    private int tickCount;
    private long frameCount;
    private RCRoomImpl firstLocalFrameRoom;
    private long audioBytesSent;
    private long videoBytesSent;
    private int localAudioLevel;

    private RTCEngineImpl() {}

    public static RTCEngineImpl getInstance() {
        return INSTANCE;
    }

    /** The logged-in user of the IM client, whose the local streams are. */
    static String localUserId() {
        return RongCoreClient.getInstance().getCurrentUserId();
    }

    void post(Runnable runnable) {
        executor.execute(runnable);
    }

    void dispatchRoomEvent(final String roomId, final RoomEvent event) {
        post(new Runnable() {
            @Override
            public void run() {
                RCRoomImpl current = room;
                IRCRTCRoomEventsListener listener = current == null ? null : current.getRoomListener();
                if (listener != null && current.getRoomId().equals(roomId)) {
                    event.deliver(listener);
                }
            }
        });
    }

    /** Makes the default streams if there are none yet. */
    @Override
    public synchronized void init(Context context, RCRTCConfig config) {
        if (camera == null) {
            camera = new RTCStreams.Camera(this);
            mic = new RTCStreams.Mic();
            screenShare = new RTCStreams.VideoOutput("screenshare", RCRTCStream.RCRTCType.SCREEN_SHARE);
        }
        if (!tickerStarted) {
            tickerStarted = true;
            executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    tick();
                }
            }, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Drops the streams (a custom camera source is disposed), the room (without telling anyone) and the status
     * report listener.
     */
    @Override
    public synchronized void unInit() {
        if (camera != null) {
            camera.stopCamera();
            camera.setSource(null);
        }
        camera = null;
        mic = null;
        screenShare = null;
        room = null;
        statusReportListener = null;
    }

    @Override
    public void joinRoom(final String roomId, final RCRTCRoomConfig config, final IRCRTCResultDataCallback<RCRTCRoom> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                RCRoomImpl joined = null;
                RTCErrorCode error = null;
                synchronized (RTCEngineImpl.this) {
                    if (camera == null) {
                        error = RTCErrorCode.RongRTCCodeEngineNotInit;
                    } else if (roomId == null || roomId.isEmpty()) {
                        error = RTCErrorCode.RongRTCCodeParameterError;
                    } else if (room != null && room.getRoomId().equals(roomId)) {
                        joined = room;
                    } else {
                        joined = new RCRoomImpl(roomId, config, executor);
                        room = joined;
                    }
                }
                if (callback == null) {
                    return;
                }
                if (error != null) {
                    callback.onFailed(error);
                } else {
                    callback.onSuccess(joined);
                }
            }
        });
    }

    /** Answers success also when there is no room to leave. */
    @Override
    public void leaveRoom(final IRCRTCResultCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                room = null;
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public RCRTCRoom getRoom() {
        return room;
    }

    @Override
    public RCRTCCameraOutputStream getDefaultVideoStream() {
        return camera;
    }

    @Override
    public RCRTCMicOutputStream getDefaultAudioStream() {
        return mic;
    }

    @Override
    public RCRTCScreenShareOutputStream getScreenShareVideoStream() {
        return screenShare;
    }

    /**
     * path, replace, playback and config are ignored, and the stream gives no frames from the
     * file, unlike the SDK, which publishes the file's video.
     */
    @Override
    public RCRTCFileVideoOutputStream createFileVideoOutputStream(String path, boolean replace, boolean playback,
            String tag, RCRTCVideoStreamConfig config) {
        return new RTCStreams.VideoOutput(tag, RCRTCStream.RCRTCType.FILE);
    }

    /**
     * config is ignored here, unlike the SDK, which applies it to the new stream.
     */
    @Override
    public RCRTCVideoOutputStream createVideoStream(String tag, RCRTCVideoStreamConfig config) {
        return new RTCStreams.VideoOutput(tag, RCRTCStream.RCRTCType.CUSTOM);
    }

    /**
     * Only a flag changes here, and no audio output is rerouted, unlike the SDK, which switches
     * playback between the speaker and the earpiece.
     */
    @Override
    public void enableSpeaker(boolean enable) {
        boolean changed = speakerphoneEnabled != enable;
        speakerphoneEnabled = enable;
        if (changed) {
            notifyAudioRouteChanged();
        }
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphoneEnabled;
    }

    /** There is no media server to reach: answers success at once. */
    public void preconnectMediaServer(final IRCRTCResultCallback callback) {
        answerSuccess(callback);
    }

    /** There is no media server to reach: answers success at once. */
    public void preheatQUICProtocol(final IRCRTCResultCallback callback) {
        answerSuccess(callback);
    }

    /** No engine-wide events are raised here: the listener is not kept. */
    @Override
    public void registerEventListener(IRCRTCEngineEventListener listener) {
    }

    @Override
    public void unregisterEventListener() {
    }

    @Override
    public void registerStatusReportListener(IRCRTCStatusReportListener listener) {
        statusReportListener = listener;
    }

    @Override
    public void unregisterStatusReportListener() {
        statusReportListener = null;
    }

    /** The room this user is in, with this device's id; empty when in none. */
    @Override
    public void queryJoinedRoom(final IRCRTCResultDataCallback<RCRTCJoinedRoomInfo[]> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                RCRoomImpl current = room;
                RCRTCJoinedRoomInfo[] rooms = current == null ? new RCRTCJoinedRoomInfo[0] : new RCRTCJoinedRoomInfo[]{
                        new RCRTCJoinedRoomInfo(current.getRoomId())};
                if (callback != null) {
                    callback.onSuccess(rooms);
                }
            }
        });
    }

    private void answerSuccess(final IRCRTCResultCallback callback) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    private void tick() {
        try {
            RTCStreams.Camera cam = camera;
            RTCStreams.Mic microphone = mic;
            RCRoomImpl current = room;
            if (cam != null && cam.capturing) {
                captureVideo(cam, current);
            }
            if (microphone != null && current != null) {
                recordAudio(microphone, current);
            }
            tickCount++;
            IRCRTCStatusReportListener listener = statusReportListener;
            if (tickCount % TICKS_PER_REPORT == 0) {
                if (current != null && listener != null) {
                    listener.onConnectionStats(makeReport(current));
                }
                audioBytesSent = 0;
                videoBytesSent = 0;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "tick", e);
        }
    }

    private void captureVideo(RTCStreams.Camera cam, RCRoomImpl current) {
        frameCount++;
        byte[] nv21 = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3 / 2];
        for (int i = 0; i < FRAME_WIDTH * FRAME_HEIGHT; i++) {
            nv21[i] = (byte) (i % FRAME_WIDTH + frameCount);
        }
        for (int i = FRAME_WIDTH * FRAME_HEIGHT; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
        RCRTCVideoFrame frame = new RCRTCVideoFrame(nv21, FRAME_WIDTH, FRAME_HEIGHT);
        IRCRTCVideoOutputFrameListener frameListener = cam.frameListener;
        if (frameListener != null) {
            frame = frameListener.processVideoFrame(frame);
        }
        if (current == null || frame == null) {
            return;
        }
        if (!cam.isMute() && current.getLocalUser().getStreams().contains(cam) && frame.getData() != null) {
            videoBytesSent += frame.getData().length;
        }
        IRCRTCRoomEventsListener roomListener = current.getRoomListener();
        if (firstLocalFrameRoom != current && roomListener != null) {
            firstLocalFrameRoom = current;
            roomListener.onFirstLocalVideoFrame(cam.getTag(), frame.getWidth(), frame.getHeight());
        }
    }

    private void recordAudio(RTCStreams.Mic microphone, RCRoomImpl current) {
        byte[] pcm = microphone.isMicrophoneDisable() ? new byte[SAMPLES_PER_TICK * 2]
                : tone(TONE_AMPLITUDE * microphone.getRecordingVolume() / 100);
        IRCRTCAudioDataListener listener = microphone.audioDataListener;
        if (listener != null) {
            byte[] processed = listener.onAudioFrame(new RCRTCAudioFrame(pcm, 1, SAMPLE_RATE, 2));
            if (processed != null) {
                pcm = processed;
            }
        }
        localAudioLevel = audioLevel(pcm);
        if (!microphone.isMute() && current.getLocalUser().getStreams().contains(microphone)) {
            audioBytesSent += pcm.length;
        }
    }

    private StatusReport makeReport(RCRoomImpl current) {
        StatusReport report = new StatusReport();
        int loss = RTCRemotePeers.getPacketLostRate();
        long reportMs = TICK_MS * TICKS_PER_REPORT;
        for (RCRTCOutputStream stream : current.getLocalUser().getStreams()) {
            StatusBean bean = bean(stream, loss);
            if (stream.getMediaType() == RCRTCMediaType.AUDIO) {
                bean.audioLevel = stream == mic ? localAudioLevel : 0;
                bean.bitRate = stream == mic ? audioBytesSent * 8 / reportMs : 0;
                report.statusAudioSends.put(stream.getStreamId(), bean);
            } else {
                bean.bitRate = stream == camera ? videoBytesSent * 8 / reportMs : 0;
                report.statusVideoSends.put(stream.getStreamId(), bean);
            }
        }
        List<RCRTCInputStream> subscribed = ((RCRoomImpl.LocalUser) current.getLocalUser()).getSubscribedStreams();
        for (RCRTCInputStream stream : subscribed) {
            StatusBean bean = bean(stream, loss);
            if (stream.getMediaType() == RCRTCMediaType.AUDIO) {
                boolean silent = stream.isMute() || current.isMuteAllRemoteAudio();
                bean.audioLevel = silent ? 0 : REMOTE_AUDIO_LEVEL;
                bean.bitRate = stream.isMute() ? 0 : SAMPLES_PER_TICK * 2 * 8 / TICK_MS;
                report.statusAudioRcvs.put(stream.getStreamId(), bean);
            } else {
                bean.bitRate = stream.isMute() ? 0 : FRAME_WIDTH * FRAME_HEIGHT * 3 / 2 * 8 / TICK_MS;
                report.statusVideoRcvs.put(stream.getStreamId(), bean);
            }
        }
        return report;
    }

    private static StatusBean bean(RCRTCStream stream, int loss) {
        StatusBean bean = new StatusBean();
        bean.uid = stream.getUserId();
        bean.tag = stream.getTag();
        bean.packetLostRate = loss;
        return bean;
    }

    /** 100 ms of a 440 Hz tone, 16-bit little-endian mono PCM. */
    private static byte[] tone(int amplitude) {
        int peak = Math.min(Short.MAX_VALUE, amplitude);
        byte[] pcm = new byte[SAMPLES_PER_TICK * 2];
        for (int i = 0; i < SAMPLES_PER_TICK; i++) {
            short sample = (short) (peak * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    /** The peak of 16-bit little-endian PCM on a 0..9 scale. */
    private static int audioLevel(byte[] pcm) {
        int peak = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            peak = Math.max(peak, Math.abs(sample));
        }
        return Math.min(9, peak * 10 / (Short.MAX_VALUE + 1));
    }
}
