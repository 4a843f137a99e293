package com.zenvaza.baseadpter;

/**
 * The band link's state, shared by the whole app: 0 disconnected, 1 connecting, 2 lost and
 * reconnecting, 3 connected (notifications on, frames can flow), 6 notifications failed.
 */
public class XwConnection {

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_LOST = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_NOTIFICATION_FAILED = 6;

    private static volatile int mConnectionState = STATE_DISCONNECTED;

    public static boolean isConnected() {
        return mConnectionState == STATE_CONNECTED;
    }

    public static int getConnectionState() {
        return mConnectionState;
    }

    public static void setConnectionState(int state) {
        mConnectionState = state;
    }
}
