package cn.rongcloud.calllib.utils;

import cn.rongcloud.rtc.api.stream.RCRTCInputStream;

import java.util.List;

public class RCCallLifeCycle {

    /**
     * Holder is loaded only on the first getInstance call, so the single instance is created
     * lazily, and JVM class initialization makes that creation thread-safe without locks.
     */
    public static class Holder {
        static RCCallLifeCycle callLifeCycle = new RCCallLifeCycle();
    }

    private RCCallLifeCycle() {
    }

    public static RCCallLifeCycle getInstance() {
        return Holder.callLifeCycle;
    }

    /**
     * Holds one listener at a time; setting replaces the previous one, and it stays null until
     * set.
     */
    private ICallLifeCycleEventListener mCallLifeCycleEventListener;

    public interface ICallLifeCycleEventListener {

        /**
         * 远端用户发布资源
         *
         * @param userId    用户id
         * @param streamint 流
         */
        boolean onRemoteUserPublish(String userId, List<RCRTCInputStream> streamint);

    }

    public ICallLifeCycleEventListener getCallLifeCycleEventListener() {
        return mCallLifeCycleEventListener;
    }

    public void setCallLifeCycleEventListener(ICallLifeCycleEventListener callLifeCycleEventListener) {
        mCallLifeCycleEventListener = callLifeCycleEventListener;
    }



}
