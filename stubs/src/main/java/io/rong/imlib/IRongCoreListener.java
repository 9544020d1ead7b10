// Stand-in for the missing IM client SDK: the app-facing listeners of the IM client (connection status and
// received messages).
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCoreListener {

    interface ConnectionStatusListener {

        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            NETWORK_UNAVAILABLE(-1),
            CONNECTED(0),
            CONNECTING(1),
            DISCONNECTED(2),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3),
            CONN_USER_BLOCKED(4),
            SIGN_OUT(5),
            SUSPEND(6),
            TIMEOUT(7),
            CONNECTION_STATUS_PROXY_UNAVAILABLE(8),
            USER_ABANDON(9);

            private final int value;

            ConnectionStatus(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }

    interface OnReceiveMessageListener {
        void onReceived(Message message);
    }
}
