/*
 * Keeps one process-wide receiver for the phone state broadcast and turns each change of state
 * into one of four callbacks on the registered MessageCallBack. initMessageReceiver first releases
 * any earlier registration, then stores the context and callback and resets the last state to
 * idle. The receiver compares each broadcast's state with mLastState to tell which transition
 * happened. releaseMessageReceiver unregisters the receiver and drops the callback.
 */
package com.zenvaza.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Hears the phone's call state (the system's phone state broadcast) and reports its changes:
 * idle to ringing, ringing to idle (missed or rejected), ringing to off-hook (answered), off-hook
 * to idle (hung up).
 */
public class MessageReceiverManager {

    private static MessageReceiverManager mInstance;

    private Context mContext;
    private MessageCallBack mCallBack;
    /**
     * Starts at idle, so a first broadcast of ringing counts as idle to ringing.
     */
    private String mLastState = TelephonyManager.EXTRA_STATE_IDLE;

    private MessageReceiverManager() {
    }

    public static synchronized MessageReceiverManager getInstance() {
        if (mInstance == null) {
            mInstance = new MessageReceiverManager();
        }
        return mInstance;
    }

    public void initMessageReceiver(Context context, MessageCallBack callBack) {
        releaseMessageReceiver();
        mContext = context;
        mCallBack = callBack;
        mLastState = TelephonyManager.EXTRA_STATE_IDLE;
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // From API level 33 a runtime receiver must be registered with an exported or not-exported
        // flag; older levels take the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(mPhoneStateReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(mPhoneStateReceiver, filter);
        }
    }

    public void releaseMessageReceiver() {
        // Guarded by mContext, so a release without an init, or a second release, does not
        // unregister a receiver that is not registered, which would throw.
        if (mContext != null) {
            mContext.unregisterReceiver(mPhoneStateReceiver);
            mContext = null;
        }
        mCallBack = null;
    }

    private final BroadcastReceiver mPhoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // A broadcast with no state, or with the state already held, is ignored and leaves
            // mLastState unchanged.
            if (state == null || state.equals(mLastState)) {
                return;
            }
            String last = mLastState;
            // mLastState is updated before the callback is checked, so transitions are still
            // tracked while no callback is set.
            mLastState = state;
            MessageCallBack callBack = mCallBack;
            if (callBack == null) {
                return;
            }
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                if (TelephonyManager.EXTRA_STATE_IDLE.equals(last)) {
                    callBack.onIdleToRing();
                }
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(last)) {
                    callBack.onRingToOffhook();
                }
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(last)) {
                    callBack.onRingToIdle();
                } else {
                    callBack.onOffhookToIdle();
                }
            }
        }
    };

    public interface MessageCallBack {

        void onIdleToRing();

        void onRingToIdle();

        void onRingToOffhook();

        void onOffhookToIdle();
    }
}
