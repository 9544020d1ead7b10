// Stand-in for the missing RTC engine SDK: told of a message that no state of the machine handled.
package cn.rongcloud.rtc.stateMachine;

import android.os.Message;

public interface IUnhandledMessageListener {
    void unhandledMessage(Message msg);
}
