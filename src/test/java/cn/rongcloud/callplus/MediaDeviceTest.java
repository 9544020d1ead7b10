/*
 * Tests the facade's media controls: video views, camera, microphone, speaker and audio route,
 * muting all remote audio, and video and audio configuration. The assertions look past the facade
 * into `RCRTCEngine`, its room and the call client's session to confirm that each request was
 * applied. They poll with `waitUntil` wherever the facade applies a request on its worker thread
 * or only once a call is connected. Several controls, such as the remote audio mute and the remote
 * view, are set before a call and checked after it connects.
 */
package cn.rongcloud.callplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.callplus.api.RCCallPlusAudioConfig;
import cn.rongcloud.callplus.api.RCCallPlusAudioRouteClient;
import cn.rongcloud.callplus.api.RCCallPlusAudioRouteType;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusLocalVideoView;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusNSLevel;
import cn.rongcloud.callplus.api.RCCallPlusRemoteVideoView;
import cn.rongcloud.callplus.api.RCCallPlusResultCode;
import cn.rongcloud.callplus.api.RCCallPlusVideoConfig;
import cn.rongcloud.callplus.api.callback.IRCCallPlusAudioRouteListener;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.base.RCRTCStreamType;
import cn.rongcloud.rtc.center.RCRoomImpl;

import io.rong.imlib.RongCoreClient;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 8 (video views), 9 (camera, microphone, speaker, audio route) and 10 (video and audio configuration). */
public class MediaDeviceTest extends CallTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void viewsAreBoundToTheStreams() {
        RCCallPlusLocalVideoView local = new RCCallPlusLocalVideoView(app);
        // The local view is set while the facade is uninitialised, and `awaitWorker` lets the
        // worker take it before `init`. The engine's default stream must still hold it once
        // connected, so a view given before `init` survives it.
        client.unInit();
        client.setVideoView(local);
        awaitWorker();
        initFacade();
        RCCallPlusRemoteVideoView remote = new RCCallPlusRemoteVideoView("bob", app, false);
        client.setVideoView(Collections.singletonList(remote));
        connectedCall(RCCallPlusMediaType.VIDEO, "bob");
        assertEquals(local, RCRTCEngine.getInstance().getDefaultVideoStream().getVideoView());
        RCRTCRongCallSession session = RCRTCCallClient.getInstance().getCurrentCallSession();
        // The remote view is bound and bob's video is subscribed only after connection, both
        // asynchronously. The subscription starts as `NORMAL`.
        waitUntil(() -> session.getVideoView("bob") == remote && subscribedVideo() != null);
        assertEquals(RCRTCStreamType.NORMAL, subscribedVideo().getStreamType());
        // Enabling the tiny stream on the view alone is enough to switch the subscription to
        // `TINY`; no facade call is involved.
        remote.enableTinyStream(true);
        waitUntil(() -> subscribedVideo().getStreamType() == RCRTCStreamType.TINY);
        client.removeVideoView(Collections.singletonList("bob"));
        waitUntil(() -> session.getVideoView("bob") == null);
        hangup();
    }

    /**
     * This returns bob's subscribed video stream from the engine room's local user, or null while
     * nothing of bob's is subscribed yet.
     */
    private RCRTCVideoInputStream subscribedVideo() {
        RCRoomImpl room = (RCRoomImpl) RCRTCEngine.getInstance().getRoom();
        for (RCRTCInputStream stream : ((RCRoomImpl.LocalUser) room.getLocalUser()).getSubscribedStreams()) {
            if (stream instanceof RCRTCVideoInputStream && stream.getUserId().equals("bob")) {
                return (RCRTCVideoInputStream) stream;
            }
        }
        return null;
    }

    @Test
    public void cameraAndMicrophone() {
        RCRTCCameraOutputStream camera = RCRTCEngine.getInstance().getDefaultVideoStream();
        client.startCamera();
        assertEquals(RCCallPlusCode.SUCCESS, events.await("onStartCamera")[0]);
        assertTrue(camera.isCapturing());
        client.switchCamera();
        Object[] switched = events.await("onSwitchCamera");
        assertEquals(RCCallPlusCode.SUCCESS, switched[0]);
        // While capturing, the switch succeeds and reports `false` as its second argument.
        assertEquals(false, switched[1]);
        client.stopCamera();
        assertEquals(RCCallPlusCode.SUCCESS, events.await("onStopCamera")[0]);
        assertFalse(camera.isCapturing());
        client.switchCamera();
        // Once the camera is stopped, switching fails with `CAMERA_SWITCH_ERROR`.
        assertEquals(RCCallPlusCode.CAMERA_SWITCH_ERROR, events.await("onSwitchCamera")[0]);
        assertEquals(RCCallPlusResultCode.SUCCESS, client.enableMicrophone(false));
        assertFalse(client.isMicrophoneEnabled());
        client.enableMicrophone(true);
        assertTrue(client.isMicrophoneEnabled());
        // The microphone is disabled directly on `RTCManager`, bypassing the facade, and
        // `isMicrophoneEnabled` still reports it.
        RTCManager.getInstance().enableMicrophone(false, null);
        assertFalse(client.isMicrophoneEnabled());
    }

    @Test
    public void speakerAudioRouteAndRemoteAudio() {
        RCCallPlusAudioRouteClient route = RCCallPlusAudioRouteClient.getInstance();
        route.init(app);
        client.enableSpeaker(false);
        waitUntil(() -> route.getCurrentRouteType() == RCCallPlusAudioRouteType.EARPIECE);
        // The route listener is attached only after the earpiece is reached, so the setup's own
        // change is not recorded. Each `onRouteChanged` taken afterwards belongs to one
        // `enableSpeaker` call.
        route.setOnAudioRouteChangedListener(events.of(IRCCallPlusAudioRouteListener.class));
        try {
            client.enableSpeaker(true);
            assertEquals(RCCallPlusAudioRouteType.SPEAKER_PHONE, events.await("onRouteChanged")[0]);
            assertTrue(client.isSpeakerphoneEnabled());
            assertEquals(RCCallPlusAudioRouteType.SPEAKER_PHONE, route.getCurrentRouteType());
            client.enableSpeaker(false);
            assertEquals(RCCallPlusAudioRouteType.EARPIECE, events.await("onRouteChanged")[0]);
            assertFalse(client.isSpeakerphoneEnabled());
        } finally {
            route.unInit();
        }
        // The remote audio mute is requested before any call exists and must reach the engine room
        // once the call connects.
        client.muteAllRemoteAudio(true);
        connectedCall(RCCallPlusMediaType.AUDIO, "bob");
        RCRoomImpl room = (RCRoomImpl) RCRTCEngine.getInstance().getRoom();
        waitUntil(room::isMuteAllRemoteAudio);
        client.muteAllRemoteAudio(false);
        waitUntil(() -> !room.isMuteAllRemoteAudio());
        hangup();
    }

    @Test
    public void configurationNeedsInitAndIm() {
        assertEquals(RCCallPlusResultCode.SUCCESS, client.setVideoConfig(RCCallPlusVideoConfig.Builder.create().build()));
        assertEquals(RCCallPlusResultCode.SUCCESS, client.setAudioConfig(RCCallPlusAudioConfig.Builder.create().build()));
        // A noise-suppression level converted to its value and parsed back gives the same level.
        assertEquals(RCCallPlusNSLevel.NS_MUSIC, RCCallPlusNSLevel.parseValue(RCCallPlusNSLevel.NS_MUSIC.getValue()));
        client.unInit();
        // After `unInit`, configuration returns `UNKNOWN`. With IM also disconnected it returns
        // `IM_NOT_CONNECTED`, so the IM check comes first.
        assertEquals(RCCallPlusResultCode.UNKNOWN, client.setVideoConfig(RCCallPlusVideoConfig.Builder.create().build()));
        RongCoreClient.getInstance().disconnect();
        assertEquals(RCCallPlusResultCode.IM_NOT_CONNECTED, client.setAudioConfig(RCCallPlusAudioConfig.Builder.create().build()));
        RongCoreClient.getInstance().connect(ME);
    }
}
