/*
 * Texture-based local video view that adds only the local-view marker interface to the shared
 * texture view base.
 */
package cn.rongcloud.callplus.api;

import android.content.Context;

public class RCCallPlusLocalVideoTextureView extends RCCallPlusVideoTextureView implements IRCCallPlusLocalVideoView {

    public RCCallPlusLocalVideoTextureView(Context context) {
        super(context);
    }
}
