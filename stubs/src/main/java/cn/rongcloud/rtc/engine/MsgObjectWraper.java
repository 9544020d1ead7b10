// Stand-in for the missing RTC engine SDK: reads a state-machine message's payload (msg.obj).
package cn.rongcloud.rtc.engine;

public class MsgObjectWraper {
    private final Object data;

    public MsgObjectWraper(Object obj) {
        this.data = obj;
    }

    /** The raw payload: a single object, an Object[], a Map or null. */
    public Object getData() {
        return data;
    }

    /** Element index of an Object[] payload (null past its end); a single object counts as index 0. */
    public Object getData(int index) {
        if (data instanceof Object[]) {
            Object[] array = (Object[]) data;
            return index >= 0 && index < array.length ? array[index] : null;
        }
        return index == 0 ? data : null;
    }
}
