// Stand-in for the missing RTC engine SDK: the base of the views a video stream renders into; a
// plain FrameLayout (nothing is drawn).
package cn.rongcloud.rtc.api.stream.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RCRTCBaseView extends FrameLayout {

    public RCRTCBaseView(Context context) {
        super(context);
    }

    public RCRTCBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
