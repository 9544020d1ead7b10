// Stand-in for the missing RTC engine SDK: a state of the hierarchical StateMachine. Its methods
// run on the machine's thread; processMessage returns true if the state handled the message.
package cn.rongcloud.rtc.stateMachine;

import android.os.Message;

public class State {

    public State() {}

    public void enter() {}

    public void exit() {}

    public boolean processMessage(Message msg) {
        return false;
    }

    public String getName() {
        return getClass().getSimpleName();
    }
}
