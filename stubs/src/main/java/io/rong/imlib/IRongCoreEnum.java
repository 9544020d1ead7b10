// Stand-in for the missing IM client SDK: the IM client's transport error codes. The first six are the network
// failures the call SDK retries on (CallUtils.needRetry); RC_NOT_CONNECTED is what this stand-in answers when a
// signal is sent while no user is connected (not retried).
package io.rong.imlib;

public interface IRongCoreEnum {

    /**
     * The SDK's CoreErrorCode holds many more codes; only these few exist here.
     */
    enum CoreErrorCode {
        RC_NET_CHANNEL_INVALID(33001),
        RC_NET_UNAVAILABLE(33002),
        RC_MSG_RESP_TIMEOUT(33003),
        RC_SOCKET_DISCONNECTED(33004),
        RC_MSG_SEND_FAIL(33005),
        RC_NETWORK_IS_DOWN_OR_UNREACHABLE(33006),
        RC_NOT_CONNECTED(33010);

        private final int value;

        CoreErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
